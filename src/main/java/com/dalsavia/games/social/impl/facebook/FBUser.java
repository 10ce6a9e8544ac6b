package com.dalsavia.games.social.impl.facebook;

import android.util.Log;

import com.dalsavia.games.social.AbstractSocialUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FB specific user model
 * 
 */
public class FBUser extends AbstractSocialUser {
	
	/** The fb request token. */
	private String fbRequestToken = null;
	
	/** The is silhoutte. */
	private boolean isSilhoutte = false;

	/**
	 * Instantiates a new fB user.
	 * 
	 * @param nid
	 *            the nid
	 * @param fname
	 *            the fname
	 * @param mname
	 *            the mname
	 * @param lname
	 *            the lname
	 * @param nickname
	 *            the nickname
	 * @param birthday
	 *            the birthday
	 * @param gender
	 *            the gender
	 * @param email
	 *            the email
	 * @param friendIds
	 *            the friend ids
	 * @param tokens
	 *            the tokens
	 * @param imageUrl
	 *            the image url
	 * @param aliases
	 *            the aliases
	 * @param mFbRequestToken
	 *            the m fb request token
	 */
	public FBUser(String nid, String fname, String mname, String lname,
			String nickname, String birthday, String gender, String email,
			List<String> friendIds, List<String> tokens, String imageUrl,
			List<String> aliases, String mFbRequestToken) {

		super(nid, fname, mname, lname, nickname, birthday, gender, email,
				friendIds, tokens, imageUrl, aliases);
		// This form leaves isSilhoutte at its default of false.
		this.fbRequestToken = mFbRequestToken;
	}

	/**
	 * Instantiates a new fB user.
	 * 
	 * @param nid
	 *            the nid
	 * @param fname
	 *            the fname
	 * @param mname
	 *            the mname
	 * @param lname
	 *            the lname
	 * @param nickname
	 *            the nickname
	 * @param birthday
	 *            the birthday
	 * @param gender
	 *            the gender
	 * @param email
	 *            the email
	 * @param friendIds
	 *            the friend ids
	 * @param tokens
	 *            the tokens
	 * @param imageUrl
	 *            the image url
	 * @param aliases
	 *            the aliases
	 * @param mFbRequestToken
	 *            the m fb request token
	 * @param mIsSilhouette
	 *            the m is silhouette
	 */
	public FBUser(String nid, String fname, String mname, String lname,
			String nickname, String birthday, String gender, String email,
			List<String> friendIds, List<String> tokens, String imageUrl,
			List<String> aliases, String mFbRequestToken, boolean mIsSilhouette) {

		super(nid, fname, mname, lname, nickname, birthday, gender, email,
				friendIds, tokens, imageUrl, aliases);
		this.isSilhoutte = mIsSilhouette;
		this.fbRequestToken = mFbRequestToken;
	}

	/**
	 * Instantiates a new fB user.
	 * 
	 * @param nid
	 *            the nid
	 * @param fname
	 *            the fname
	 * @param mname
	 *            the mname
	 * @param lname
	 *            the lname
	 * @param nickname
	 *            the nickname
	 * @param birthday
	 *            the birthday
	 * @param gender
	 *            the gender
	 * @param email
	 *            the email
	 * @param friendIds
	 *            the friend ids
	 * @param tokens
	 *            the tokens
	 * @param imageUrl
	 *            the image url
	 * @param aliases
	 *            the aliases
	 * @param isSilhoutte
	 *            the is silhoutte
	 */
	public FBUser(String nid, String fname, String mname, String lname,
			String nickname, String birthday, String gender, String email,
			List<String> friendIds, List<String> tokens, String imageUrl,
			List<String> aliases, boolean isSilhoutte) {

		super(nid, fname, mname, lname, nickname, birthday, gender, email,
				friendIds, tokens, imageUrl, aliases);
		// This form leaves fbRequestToken null, so toJsonObject omits that key.
		this.isSilhoutte = isSilhoutte;
	}

	/**
	 * Instantiates a new fB user.
	 * 
	 * @param nid
	 *            the nid
	 * @param fname
	 *            the fname
	 * @param mname
	 *            the mname
	 * @param lname
	 *            the lname
	 * @param nickname
	 *            the nickname
	 * @param birthday
	 *            the birthday
	 * @param gender
	 *            the gender
	 * @param email
	 *            the email
	 * @param friendIds
	 *            the friend ids
	 * @param tokens
	 *            the tokens
	 * @param imageUrl
	 *            the image url
	 * @param aliases
	 *            the aliases
	 */
	public FBUser(String nid, String fname, String mname, String lname,
			String nickname, String birthday, String gender, String email,
			List<String> friendIds, List<String> tokens, String imageUrl,
			List<String> aliases) {

		// Both extra fields keep their defaults: no request token, and isSilhoutte false.
		super(nid, fname, mname, lname, nickname, birthday, gender, email,
				friendIds, tokens, imageUrl, aliases);

	}

	/**
	 * Checks if is silhoutte.
	 * 
	 * @return boolean whether the image URL associated with the user is the
	 *         default (silhouette) image.
	 */
	public boolean isSilhoutte() {
		return isSilhoutte;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalsavia.games.social.AbstractSocialUser#toISOBirthDate(java.lang.String)
	 */
	@Override
	protected String toISOBirthDate(String birthdate) {
		if (birthdate != null) {
			Log.d("FBUser", "BD : " + birthdate);
			// The input is split on "/" and its parts are reordered third/first/second. For
			// example, "07/15/1990" becomes "1990/07/15". Any parts after the third are dropped.
			String[] bd_split = birthdate.split("\\/");
			if (bd_split.length > 2) {
				birthdate = bd_split[2] + "/" + bd_split[0] + "/"
						+ bd_split[1];
			} else {
				// Fewer than three parts, such as "07/15", gives null. A null input is returned as
				// null.
				birthdate = null;
			}
		}
		return birthdate;
	}

	/**
	 * Gets the fB request token.
	 * 
	 * @return the fB request token
	 */
	public String getFBRequestToken() {
		return this.fbRequestToken;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.AbstractSocialUser#toJsonObject()
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = new JSONObject();
		try {
			// fbRequestToken is written first. org.json drops the key when the token is null, as
			// it is after the constructors that do not take one.
			jobj.put("fbRequestToken", this.fbRequestToken);
			jobj.put("nid", this.getNid());
			jobj.put("fname", this.getFirstName());
			jobj.put("mname", this.getMiddleName());
			jobj.put("lname", this.getLastName());
			jobj.put("email", this.getEmail());
			jobj.put("birthdate", this.getBirthdate());
			jobj.put("gender", this.getGender());
			jobj.put("imageUrl", this.getImageUrl());
			jobj.put("nickName", this.getNickName());
			// is_silhouette is a primitive boolean, so this key is always present, false when
			// never set.
			jobj.put("is_silhouette", this.isSilhoutte());

			JSONArray aliases = new JSONArray();
			// The lists are copied in order into fresh arrays. An empty list gives an empty array,
			// so the key is still written.
			for (String alias : this.getAliases()) {
				aliases.put(alias);
			}
			jobj.put("aliases", aliases);

			JSONArray friendIds = new JSONArray();
			for (String friendId : this.getFriendIds()) {
				friendIds.put(friendId);
			}
			jobj.put("friendIds", friendIds);

			JSONArray token = new JSONArray();
			for (String aToken : this.getTokens()) {
				token.put(aToken);
			}
			jobj.put("token", token);

		} catch (JSONException e) {
			// On a JSONException the partly filled object is still returned instead of failing the
			// call.
			e.printStackTrace();
		}
		return jobj;
	}
}
