/*
 * Copies an image stream into PromoIcon.png in the app data directory on a background thread, then
 * tells the game the promo is ready. setStream must be called before execute, since doInBackground
 * ignores its parameters and reads only the stored stream.
 */
package com.dalsavia.games.jellies.utils;

import android.os.AsyncTask;

import com.dalsavia.games.jellies.Jellies;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WritePromImage extends AsyncTask<String,Void,Void> {

    InputStream stream;
    public void setStream(InputStream input)
    {
        stream = input;
    }

    void writeToFile() {
        DebugLogger.LogEvents("write to file");
        String filepath = Configuration.cocosFilePath + "PromoIcon.png";
        int count;
        byte data[] = new byte[8192];
        InputStream input = stream;
        OutputStream output = null;
        try {
            output = new FileOutputStream(filepath);
            // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);

            }
            output.close();
           // Reached only after a full copy; any exception skips this notification and is only
           // logged, with a null stream logged as exception 3.
           Jellies.doneWithPromo();
           return;

        } catch (FileNotFoundException e) {
            DebugLogger.LogEvents("exception 1");
            e.printStackTrace();
        } catch (IOException e) {
            DebugLogger.LogEvents("exception 2");
          e.printStackTrace();
        }catch (NullPointerException e){
            DebugLogger.LogEvents("exception 3");
            e.printStackTrace();
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        writeToFile();
        return null;

    }
}
