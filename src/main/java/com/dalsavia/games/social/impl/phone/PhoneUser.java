/*
 * Phone-login user on top of AbstractSocialUser: all fields go to the superclass unchanged, a
 * birth date is kept exactly as given, and the user serializes to the same JSON keys as GPlusUser,
 * with each list copied element by element into a JSON array.
 */
package com.dalsavia.games.social.impl.phone;

import com.dalsavia.games.social.AbstractSocialUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone specific user model: the nid is built from the verified phone number.
 * 
 */
public class PhoneUser extends AbstractSocialUser {

	public PhoneUser(String nid, String fname, String mname, String lname,
			String nickname, String birthday, String gender, String email,
			List<String> friendIds, List<String> tokens, String imageUrl,
			List<String> aliases) {

		super(nid, fname, mname, lname, nickname, birthday, gender, email,
				friendIds, tokens, imageUrl, aliases);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalsavia.games.social.AbstractSocialUser#toISOBirthDate(java.lang.String)
	 */
	@Override
	protected String toISOBirthDate(String birthdate) {
		// A phone login carries no birthday of its own; a stored one is kept as it was written.
		return birthdate;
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
			// A field whose value is null removes its key instead of storing null.
			jobj.put("nid", this.getNid());
			jobj.put("fname", this.getFirstName());
			jobj.put("mname", this.getMiddleName());
			jobj.put("lname", this.getLastName());
			jobj.put("email", this.getEmail());
			jobj.put("birthdate", this.getBirthdate());
			jobj.put("gender", this.getGender());
			jobj.put("imageUrl", this.getImageUrl());
			jobj.put("nickName", this.getNickName());

			// The for-each loops need aliases, friend ids and tokens to be non-null lists, and the
			// elements keep their list order.
			JSONArray aliases = new JSONArray();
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
			// Tokens go under the singular key token, matching GPlusUser.
			jobj.put("token", token);

		} catch (JSONException e) {
			// A JSONException is printed, and the partly filled object is still returned.
			e.printStackTrace();
		}
		return jobj;
	}
}
