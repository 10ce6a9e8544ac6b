/*
 * Puts the game's data files into the writable folder Configuration.cocosFilePath and signals the
 * game once four files are in place. For each name, a pending "Local" download is copied over the
 * plain name. If there is none, an existing plain file is just counted. Otherwise the bundled
 * asset is copied. Each counted file raises the shared currentCount, and the call that brings it
 * to MaxCount posts a task to the GL thread that calls Jellies.FilesReadyCallback. Downloads come
 * in through writeToLocalFromS3, which saves only the Local file and the dates and leaves the
 * counting to a later giveLocalIfReady.
 */
package com.dalsavia.games.filewriter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.dalsavia.games.jellies.Jellies;
import com.dalsavia.games.jellies.utils.Configuration;
import com.dalsavia.games.jellies.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LeanPlumFiles {
	/**
	 * Shared by every path that copies or finds a file. It is compared to MaxCount with ==, so
	 * only the call that makes it exactly 4 posts the ready task.
	 */
	public static int currentCount = 0;
	public static final int MaxCount = 4;
	public static final String TAG = "LeanplumFiles";

	/**
	 * Copies the whole stream to the plain name. The count goes up only when the copy and the
	 * first close both succeed, so a failed copy does not count toward MaxCount.
	 */
	public static void writeFilesFromS3(InputStream content,String fileName) {
		DebugLogger.LogEvents(TAG, " writeFilesFromS3");
		OutputStream output = null;

		try {
			// Reads 8 KB chunks until read returns -1, and writes only the bytesRead bytes of each
			// chunk.
			byte[] buffer = new byte[8192];
			int bytesRead;
			output = new FileOutputStream(Configuration.cocosFilePath + fileName);
			while ((bytesRead = content.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
			output.close();
			currentCount++;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
				// The caller's stream is closed here too, so passing it in gives up ownership of
				// it.
				content.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The posted task runs later on the GL thread. It saves the dates in lastModifiedFinal
		// before the callback, drops readFile's result and only prints its errors.
		if (currentCount == MaxCount) {
			Jellies.jellyInstance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					saveLastModified();
					Jellies.FilesReadyCallback();
					try {
						readFile(Configuration.cocosFilePath + "Stages.plist");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Writes slots 0 to 3 of lastModifiedFinal under the four file names and skips slots the list
	 * doesn't have yet. With 2 entries, only the stages and game config dates are written.
	 */
	private static void saveLastModified(){
		SharedPreferences pref = Jellies.jellyInstance.getSharedPreferences("LastModified",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		if(FileDownloadInitiaterAsycnTask.lastModifiedFinal!=null && FileDownloadInitiaterAsycnTask.lastModifiedFinal.size()>0) {
			editor.putString(Configuration.getInstance().getStagesFileName(),
					FileDownloadInitiaterAsycnTask.lastModifiedFinal.get(0));
		}

		if(FileDownloadInitiaterAsycnTask.lastModifiedFinal!=null && FileDownloadInitiaterAsycnTask.lastModifiedFinal.size()>1) {
			editor.putString(Configuration.getInstance().getGameConfigName(),
					FileDownloadInitiaterAsycnTask.lastModifiedFinal.get(1));
		}

		if(FileDownloadInitiaterAsycnTask.lastModifiedFinal!=null && FileDownloadInitiaterAsycnTask.lastModifiedFinal.size()>2) {
			editor.putString(Configuration.getInstance().getQuestFileName(),
					FileDownloadInitiaterAsycnTask.lastModifiedFinal.get(2));
		}

		if(FileDownloadInitiaterAsycnTask.lastModifiedFinal!=null && FileDownloadInitiaterAsycnTask.lastModifiedFinal.size()>3) {
			editor.putString(Configuration.getInstance().getDailyBonusFileName(),
					FileDownloadInitiaterAsycnTask.lastModifiedFinal.get(3));
		}
		editor.commit();
	}

	/**
	 * Joins lines with "\n", so a file without a final newline gains one. The reader is closed
	 * even when reading throws.
	 */
	public static String readFile(String fileName) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();

			while (line != null) {
				sb.append(line);
				sb.append("\n");
				line = br.readLine();
			}
			return sb.toString();
		} finally {
			br.close();
		}
	}

	/**
	 * Returns null when the asset can't be opened; the error is only printed.
	 */
	public static InputStream fileToStream(String filename) {
		InputStream is = null;
		AssetManager mngr = Jellies.jellyInstance.getAssets();
		try {
			is = mngr.open(filename);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	public static boolean isFilePresentInWriteablePath(String fileName) {
		File file = new File(Configuration.cocosFilePath + fileName);
		return file.exists();
	}

	public static InputStream fromWritablePathToStream(String filePath) {
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Builds the Local name by splitting on dots: "Stages.plist" becomes "StagesLocal.plist". The
	 * name needs at least one dot, and only the first two parts are kept.
	 */
	public static void giveLocalIfReady(String FileName) {
		Log.d("localfile name",FileName);
		String localFileName = "";
		String[] parts = FileName.split("\\.");
		localFileName = parts[0] + "Local"+"."+ parts[1];
		if (isFilePresentInWriteablePath(localFileName)) {
			try {
				InputStream fis = fromWritablePathToStream(Configuration.cocosFilePath + localFileName);
				StringBuilder sb = new StringBuilder();
				int ch;
				while ((ch = fis.read()) != -1) {
					sb.append((char) ch);
				}
				fis.close();

			}catch (Exception e){
				e.printStackTrace();
			}
			// Copies the Local file over the plain name and counts it; this code leaves the Local
			// file itself in place.
			writeFilesFromS3(fromWritablePathToStream(Configuration.cocosFilePath + localFileName), FileName);
		}
		else if (isFilePresentInWriteablePath(FileName)) {
			// A plain file already on disk counts as ready without any copy.
			currentCount++;
			if (currentCount == MaxCount) {

				Jellies.jellyInstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Jellies.FilesReadyCallback();
						try {
							readFile(Configuration.cocosFilePath + "Stages.json");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			// No copy on disk yet, so the bundled asset with the same name is the source.
			writeFilesFromS3(fileToStream(FileName), FileName);
		}

	}

	/**
	 * Saves a download under the "Local" name without touching currentCount, then stores all dates
	 * collected so far. A failed download leaves no "Local" file and stores no date; it returns false.
	 */
	public static boolean writeToLocalFromS3(InputStream content,String fileName) {
		OutputStream output = null;

		try {
			byte[] buffer = new byte[8192];
			int bytesRead;
			output = new FileOutputStream(Configuration.cocosFilePath + fileName);
			while ((bytesRead = content.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			// Deletes the partial file so a later giveLocalIfReady won't install a truncated
			// download.
			new File(Configuration.cocosFilePath + fileName).delete();
			return false;
		} finally {
			try {
				if (output != null)
					output.close();
				content.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		saveLastModified();
		return true;
	}

	/**
	 * Chooses a source in the same order as giveLocalIfReady: the Local copy, then an existing
	 * plain file, then the asset. It skips the extra read of the Local file.
	 */
	public static void initateFileWrite(String FileName) {
		String localFileName = "";
		String[] parts = FileName.split("\\.");
		localFileName = parts[0] + "Local"+"."+ parts[1];
		if (isFilePresentInWriteablePath(localFileName)) {
			writeFilesFromS3(fromWritablePathToStream(Configuration.cocosFilePath + localFileName), FileName);
		}
		else if (isFilePresentInWriteablePath(FileName)) {
			currentCount++;
			if (currentCount == MaxCount) {

				Jellies.jellyInstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Jellies.FilesReadyCallback();
						try {
							readFile(Configuration.cocosFilePath + "Stages.json");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			writeFilesFromS3(fileToStream(FileName), FileName);
		}

	}
}
