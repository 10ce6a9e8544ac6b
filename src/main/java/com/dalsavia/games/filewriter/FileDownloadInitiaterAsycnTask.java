/*
 * Refreshes four game data files on a background thread. For each file it first has LeanPlumFiles
 * put the current copy in place, then sends a conditional GET carrying the date stored for that
 * file in the "LastModified" preferences. A 200 reply is saved under the file's "Local" name, and
 * its Last-Modified value replaces that file's slot in lastModifiedFinal, which LeanPlumFiles
 * writes back to the preferences.
 */
package com.dalsavia.games.filewriter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalsavia.games.jellies.Jellies;
import com.dalsavia.games.jellies.utils.Configuration;
import com.dalsavia.games.jellies.utils.DebugLogger;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloadInitiaterAsycnTask extends AsyncTask<String, Void, Void> {

	/**
	 * Dates by file index, in the order of the names in loadMedia: stages, game config, quest,
	 * daily bonus. LeanPlumFiles.saveLastModified reads indices 0 to 3 from it.
	 */
	public static ArrayList<String> lastModifiedFinal = null;

	@Override
	protected Void doInBackground(String... params) {
		loadMedia();
		return null;
	}

	void loadMedia() {
		// A new list on every run, so dates from an earlier run are dropped before this run fills
		// the slots again.
		lastModifiedFinal = new ArrayList<String>();
		ArrayList<String> fileNames = new ArrayList<String>();
		fileNames.add(Configuration.getInstance().getStagesFileName());
		fileNames.add(Configuration.getInstance().getGameConfigName());
		fileNames.add(Configuration.getInstance().getQuestFileName());
		fileNames.add(Configuration.getInstance().getDailyBonusFileName());

		ArrayList<String> fileUrl = new ArrayList<String>();
		fileUrl.add(Configuration.getInstance().getStagesFileUrl());
		fileUrl.add(Configuration.getInstance().getGameConfigUrl());
		fileUrl.add(Configuration.getInstance().getQuestFilePath());
		fileUrl.add(Configuration.getInstance().getDailyBonusFilePath());
		// The two lists run in parallel: index i pairs a name with its URL and with slot i of
		// lastModifiedFinal.
		for (int i = 0; i < fileNames.size(); i++) {
			// Runs before the request, so a download saved by an earlier run is installed before
			// this run asks for a newer one.
			LeanPlumFiles.giveLocalIfReady(fileNames.get(i));
			DebugLogger.LogEvents("FileDownloader url:", fileUrl.get(i));
			HttpGet httpGet = new HttpGet(fileUrl.get(i));

			SharedPreferences pref = Jellies.jellyInstance.getSharedPreferences("LastModified", Context.MODE_PRIVATE);
			// A file with no stored date sends "0" as If-Modified-Since. The slot starts as the
			// stored date, so each index is filled even when the request fails.
			String lastmodifed = pref.getString(fileNames.get(i), "0");
			lastModifiedFinal.add(i, lastmodifed);
			httpGet.setHeader("If-Modified-Since", lastmodifed);

			HttpParams httpParameters = new BasicHttpParams();
			// Both the connect timeout and the read timeout are 3000 ms, so a stalled server costs
			// each file at most a few seconds.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 3000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			DebugLogger.LogEvents("FileDownloader", "till the try block");

			try {
				HttpResponse response = httpClient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				DebugLogger.LogEvents("FileDownloader", "status code " + statusCode);

				// Only a 200 counts as new content; a 304 and every other status keep the stored
				// date.
				if (statusCode == 200) {
					DebugLogger.LogEvents("FileDownloader", "status:200 Ok");

					Header[] headers = response.getHeaders("last-modified");
					if (headers == null || headers.length == 0) {
						DebugLogger.LogEvents("header is null!!");
					}
					// Without a Last-Modified header the slot keeps the stored date, so the next
					// run asks with the old date again.
					String lastModifieddate = (headers != null && headers.length > 0) ? headers[0].getValue() : null;
					DebugLogger.LogEvents("1");
					if (lastModifieddate != null) {
						lastModifiedFinal.set(i, lastModifieddate);
						DebugLogger.LogEvents("FileDownloader", "the headers :" + lastModifieddate);
					}
					DebugLogger.LogEvents("2");

					HttpEntity entity = response.getEntity();
					DebugLogger.LogEvents("3");
					InputStream content = entity.getContent();
					DebugLogger.LogEvents("4");
					// With "Stages.plist", parts is ["Stages", "plist"] and the download goes to
					// "StagesLocal.plist".
					String[] parts = fileNames.get(i).split("\\.");
					String localFileName = parts[0] + "Local" + "." + parts[1];
					// The download goes under the "Local" name. The next run's giveLocalIfReady
					// copies it over the plain name. A download that fails keeps the file's old date.
					if (!LeanPlumFiles.writeToLocalFromS3(content, localFileName)) {
						lastModifiedFinal.set(i, lastmodifed);
					}
				} else {
					DebugLogger.LogEvents("FileDownLoader", "Files Not Modified");
				}

			} catch (Exception e) {
				e.printStackTrace();
				DebugLogger.LogEvents("FileDownloader", "in catch block");
			}
			// Reached after success, a non-200 reply or a caught exception, so each file's client
			// is shut down before the next loop pass creates another.
			httpClient.getConnectionManager().shutdown();
		}

	}
}
