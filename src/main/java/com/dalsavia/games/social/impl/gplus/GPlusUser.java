/*
 * Google+ user on top of AbstractSocialUser: the constructor hands every field to the superclass,
 * birth dates get '-' swapped for '/', and the user serializes to a flat JSON object with its
 * lists as arrays.
 */
package com.dalsavia.games.social.impl.gplus;

import com.dalsavia.games.social.AbstractSocialUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google+ specific user model
 */
public class GPlusUser extends AbstractSocialUser {

	public GPlusUser(String nid, String fname, String mname, String lname,
			String nickname, String birthday, String gender, String email,
			List<String> friendIds, List<String> tokens, String imageUrl,
			List<String> aliases) {
		super(nid, fname, mname, lname, nickname, birthday, gender, email,
				friendIds, tokens, imageUrl, aliases);
	}

	/**
	 * Google+ gives "1990-07-15"; this keeps the order and writes "1990/07/15", the form FBUser
	 * gives, so a converted date converts to itself.
	 */
	@Override
	protected String toISOBirthDate(String birthdate) {
		// A null date stays null, and one already using '/' passes through unchanged.
		return birthdate == null ? null : birthdate.replace('-', '/');
	}

	/**
	 * Writes the keys GPlusNew.getUser reads back.
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = new JSONObject();
		try {
			// org.json drops a key that is put with a null value, so unset fields are absent from
			// the output.
			jobj.put("nid", this.getNid());
			jobj.put("fname", this.getFirstName());
			jobj.put("mname", this.getMiddleName());
			jobj.put("lname", this.getLastName());
			jobj.put("email", this.getEmail());
			jobj.put("birthdate", this.getBirthdate());
			jobj.put("gender", this.getGender());
			jobj.put("imageUrl", this.getImageUrl());
			jobj.put("nickName", this.getNickName());
			jobj.put("aliases", new JSONArray(this.getAliases()));
			jobj.put("friendIds", new JSONArray(this.getFriendIds()));
			jobj.put("token", new JSONArray(this.getTokens()));
		} catch (JSONException e) {
			// The exception is only printed, and the object is returned holding the keys put
			// before it.
			e.printStackTrace();
		}
		return jobj;
	}
}
