package com.dalsavia.games.social.impl.bsbprofile;

import android.content.Context;

import com.dalsavia.games.social.AbstractSocialUser;
import com.dalsavia.games.social.MutableSocialUser;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.store.StorageException;
import com.dalsavia.games.social.store.StorageSpaceException;
import com.dalsavia.games.social.store.UserStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BSB network specific user model.
 *
 */
public class BSBProfileUser extends AbstractSocialUser implements MutableSocialUser {

	/**
	 * Instantiates a new BSB profile user.
	 * 
	 * @param nid
	 *            the nid
	 * @param firstName
	 *            the first name
	 * @param middleName
	 *            the middle name
	 * @param lastName
	 *            the last name
	 * @param nickName
	 *            the nick name
	 * @param birthdate
	 *            the birthdate
	 * @param gender
	 *            the gender
	 * @param email
	 *            the email
	 * @param friendIds
	 *            the friend ids
	 * @param token
	 *            the token
	 * @param imageUrl
	 *            the image url
	 * @param aliases
	 *            the aliases
	 */
	public BSBProfileUser(String nid, String firstName, String middleName,
			String lastName, String nickName, String birthdate, String gender,
			String email, List<String> friendIds, List<String> token,
			String imageUrl, List<String> aliases) {
		// All profile fields live in the superclass; this class adds setters, storage and its own
		// JSON layout.
		super(nid, firstName, middleName, lastName, nickName, birthdate, gender,
				email, friendIds, token, imageUrl, aliases);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalsavia.games.social.AbstractSocialUser#toISOBirthDate(java.lang.String
	 * ) no implementation
	 */
	@Override
	protected String toISOBirthDate(String birthdate) {
		// Every birthdate passed here comes back as null, whatever its format.
		return null;
	}

	/**
	 * Sets the email.
	 * 
	 * @param email
	 *            the new email
	 */
	@Override
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Sets the gender.
	 * 
	 * @param gender
	 *            the new gender
	 */
	@Override
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Sets the nick name.
	 * 
	 * @param nickName
	 *            the new nick name
	 */
	@Override
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Sets the first name.
	 * 
	 * @param firstName
	 *            the new first name
	 */
	@Override
	public void setFirstName(String firstName) {
		this.fname = firstName;
	}

	/**
	 * Sets the middle name.
	 * 
	 * @param middleName
	 *            the new middle name
	 */
	@Override
	public void setMiddleName(String middleName) {
		this.mname = middleName;
	}

	/**
	 * Sets the last name.
	 * 
	 * @param lastName
	 *            the new last name
	 */
	@Override
	public void setLastName(String lastName) {
		this.lname = lastName;
	}

	/**
	 * Sets the birthdate.
	 * 
	 * @param birthdate
	 *            the new birthdate
	 */
	@Override
	public void setBirthdate(String birthdate) {
		this.birthday = birthdate;
	}

	/**
	 * Sets the image url.
	 * 
	 * @param imageUrl
	 *            the new image url
	 */
	@Override
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalsavia.games.social.MutableSocialUser#store(android.content.Context)
	 */
	public void store(Context context) throws IncompleteConfigException,
			StorageException, StorageSpaceException {
		UserStore localUserStore = new UserStore(context);
		try {
			// A new UserStore is created for each call, so no store instance is kept on the user.
			localUserStore.set(this);
		} catch (StorageException e) {
			// Each storage failure is logged and then rethrown unchanged, so callers still see
			// which of the two errors occurred.
			e.printStackTrace();
			throw e;
		} catch (StorageSpaceException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.AbstractSocialUser#toJsonObject()
	 */
	@Override
	public JSONObject toJsonObject() {
		// org.json drops a key when put is given a null value, so unset profile fields are left
		// out of the output rather than written as JSON null.
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("nid", this.getNid());
			jobj.put("fname", this.getFirstName());
			jobj.put("mname", this.getMiddleName());
			jobj.put("lname", this.getLastName());
			jobj.put("email", this.getEmail());
			jobj.put("birthdate", this.getBirthdate());
			jobj.put("gender", this.getGender());
			jobj.put("imageUrl", this.getImageUrl());

			JSONArray aliases = new JSONArray();
			// The three lists are copied element by element into new arrays in list order. An
			// empty list gives an empty array, so these keys are always present.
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
			// On a JSONException the object built so far is returned, holding only the keys put
			// before the failure.
			e.printStackTrace();
		}
		return jobj;
	}
}
