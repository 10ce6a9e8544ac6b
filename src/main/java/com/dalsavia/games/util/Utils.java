package com.dalsavia.games.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dalsavia.games.social.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Utils {

	private static final String TAG = "Utils";
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Looks a resource up by type ("layout", "id", "drawable", ...) and name in the app's package.
	 * Returns 0 when there is no such resource.
	 */
	public static int getResourceIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * PNG-compresses the bitmap and returns the bytes as Base64 text.
	 */
	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * GETs the url, sending the given headers (may be null). Returns the body of a 2xx answer as
	 * UTF-8 text, or null on any other status or on a network error.
	 */
	public static String getHttpResponse(String url, Map<String, String> headers) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, headers);
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				Logger.loge(TAG, "GET " + url + " answered " + status);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			in.close();
			return new String(body.toByteArray(), "UTF-8");
		} catch (IOException e) {
			Logger.loge(TAG, "GET " + url + " failed: " + e.getMessage());
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Downloads the url into the file at path, replacing it. Throws when the server does not answer
	 * 2xx or the file can't be written.
	 */
	public static void downloadFromUrl(String url, String path) throws IOException {
		HttpURLConnection connection = open(url, null);
		try {
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300)
				throw new IOException("GET " + url + " answered " + status);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(new File(path));
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
		}
		return connection;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
	}
}
