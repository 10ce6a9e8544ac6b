package com.dalsavia.games.abtesting;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files shipped in the app's assets to the app's external files folder, keeping their
 * paths, so that ABTesting finds the shipped files where it later writes downloaded ones.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	private Context context;

	public FileUtils(Context context) {
		this.context = context;
	}

	/**
	 * Copies the asset file or folder at path (relative to the assets root). A file that is already
	 * in place is kept, so a file downloaded for an experiment is not replaced by the shipped one.
	 */
	public void copyFileOrDir(String path) {
		File baseFolder = context.getExternalFilesDir(null);
		if (baseFolder == null) {
			Log.d(TAG, "No external files folder");
			return;
		}
		AssetManager assetManager = context.getAssets();
		try {
			String[] assets = assetManager.list(path);
			if (assets == null || assets.length == 0) {
				copyFile(assetManager, path, new File(baseFolder, path));
			} else {
				File dir = new File(baseFolder, path);
				if (!dir.exists() && !dir.mkdirs()) {
					Log.d(TAG, "Could not create " + dir.getAbsolutePath());
					return;
				}
				for (String asset : assets) {
					copyFileOrDir(path + "/" + asset);
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "Asset not copied: " + path + " : " + e.getMessage());
		}
	}

	private void copyFile(AssetManager assetManager, String path, File target) throws IOException {
		if (target.exists()) {
			return;
		}
		InputStream in = assetManager.open(path);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
