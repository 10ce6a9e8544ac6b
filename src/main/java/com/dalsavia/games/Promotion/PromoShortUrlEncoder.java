/*
 * Shortens a URL off the UI thread and reports the result to a PromoSingleton notifier. Calling
 * execute with the long URL runs doInBackground on a worker thread. That method asks the
 * shortening endpoint through getTinyUrl and keeps the answer in encodedUrl. onPostExecute then
 * runs on the UI thread and passes on either that short URL or, if it is empty, the original
 * longUrl. getGoogleUrl is a second lookup path: it posts the URL and reads the id field of a JSON
 * reply into GShortResponse. Both lookup methods catch their failures and return an empty string.
 */
package com.dalsavia.games.Promotion;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.coupons.CouponsUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//http://tinyurl.com/api-create.php?url=www.example.com
//https://www.googleapis.com/urlshortener/v1/url
public class PromoShortUrlEncoder extends AsyncTask<String, Void, Boolean>  {

	static String G_URL="https://www.googleapis.com/urlshortener/v1/url";
	/**
	 * Base address for the GET lookup. The encoded long URL is appended directly, so the base must
	 * end with the query parameter name and '='.
	 */
	static String T_URL="http://tinyurl.com/api-create.php?url=";
	/** Setting (SDK shared preferences or string resource) that points the shortener elsewhere. */
	static final String URL_SHORTENER_NAME="BGS_url_shortener";
	PromoSingleton.PromoShortUrlNotifier notifier;
	/**
	 * Written on the worker thread and read in onPostExecute. AsyncTask runs the two in sequence,
	 * so no extra locking is used.
	 */
	private String encodedUrl="";
	private String longUrl="";
	public PromoShortUrlEncoder (PromoSingleton.PromoShortUrlNotifier shareHandler)
	{
		notifier=shareHandler;
	}
	@Override 
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Boolean doInBackground(String... params) {

		// Only the first argument is used and any others are ignored.
		longUrl=params[0];
		if(longUrl !=null)
		{
			encodedUrl=getTinyUrl(longUrl);
			Log.d("PromoShortUrlEncoder","encodedUrl:"+encodedUrl);
			if(encodedUrl !=null && !encodedUrl.isEmpty())
				return true;	
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);	
		if(notifier !=null){
			// The choice rests on the encodedUrl field, not on result. On failure the caller still
			// gets a usable link, the unshortened one, together with false.
			if(encodedUrl !=null && !encodedUrl.isEmpty())
				notifier.OnShortCodeDone(true, encodedUrl);
			else
				notifier.OnShortCodeDone(false, longUrl);
		}
	}

	public String getGoogleUrl(String longUrl) {
		String gUrl = "";
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("longUrl", longUrl));					
			Log.e("PromoShortUrlEncoder","Long URL:"+longUrl);					
			// executePostCall returns null for any non-200 reply or error, so a failed call leaves
			// gUrl empty.
			String gShortUrl=PromoUtils.executePostCall(G_URL, nameValuePairs,"application/json");
			if (gShortUrl != null ) {
				JsonReader reader = new JsonReader(new StringReader(gShortUrl));
				// Lenient mode lets Gson accept a reply that is not strictly well-formed JSON.
				reader.setLenient(true);
				Gson gson = new Gson();
				GShortResponse shortResponse = gson.fromJson(reader, GShortResponse.class);
				if(shortResponse !=null && shortResponse.getId()!=null && !shortResponse.getId().isEmpty()){
					gUrl=shortResponse.getId();
					Log.e("PromoShortUrlEncoder","Shorted URL:"+gUrl);
				}
			}					
		} catch (Exception e) {
			Log.e("PromoUtils", "Can not create an google link", e);

		}
		// A null reply, or a body of "Error" in any letter case, is turned into an empty string
		// meaning failure.
		if(gUrl==null||gUrl.compareToIgnoreCase("Error")==0)
			gUrl="";
		return gUrl;

	}


	public String getTinyUrl(String longUrl) {
		String tinyUrl = "";
		try {
			if (longUrl != null && !longUrl.isEmpty()) {
				// Construct data
				String urlString=CouponsUtils.getAddressSetting(PromoSingleton.getInstance().context, URL_SHORTENER_NAME, T_URL) + URLEncoder.encode(longUrl, PromoTokens.UTF8);				
				// The base comes from the shortener setting and falls back to T_URL. The long URL
				// is percent-encoded in UTF-8 so that its own ? and & stay inside the parameter.
				URL url = new URL(urlString);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						url.openStream()));
				try {
					String str;
					while ((str = in.readLine()) != null) {				
						// All lines are joined without line breaks, so a one-line plain-text reply
						// becomes the short URL unchanged.
						tinyUrl+=str;
					}
				} finally {
					// Closing in finally releases the stream even when reading fails partway
					// through.
					in.close();
				}
			}				

		} catch (Exception e) {
			Log.e("PromoUtils", "Can not create an tinyurl link", e);

		}
		if(tinyUrl==null||tinyUrl.compareToIgnoreCase("Error")==0)
			tinyUrl="";
		return tinyUrl;

	}


	/**
	 * Gson target for the JSON reply. Only id is read, and each field's JSON name is bound through
	 * SerializedName.
	 */
	class GShortResponse
	{
		@SerializedName("kind")
		String kind;
		@SerializedName("id")
		String id;
		@SerializedName("longUrl")
		String longUrl;
		String getKind() {
			return kind;
		}
		void setKind(String kind) {
			this.kind = kind;
		}
		String getId() {
			return id;
		}
		void setId(String id) {
			this.id = id;
		}
		String getLongUrl() {
			return longUrl;
		}
		void setLongUrl(String longUrl) {
			this.longUrl = longUrl;
		}
	}
}
