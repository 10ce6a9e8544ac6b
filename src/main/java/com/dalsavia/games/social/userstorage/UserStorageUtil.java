/*
 * Converts between SocialUser objects and attribute maps keyed by SocialUserAttribute, and checks
 * "network|id" nids. createMapFromUser flattens a user's twelve fields through
 * createMapFromValues. createUserFromAttributes reverses that: it first validates the nid with
 * isValidNid, then lets networkOf pick the concrete user class. Validation and class choice both
 * go through networkOf, so they always agree on a nid's network.
 */
package com.dalsavia.games.social.userstorage;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.impl.facebook.FBUser;
import com.dalsavia.games.social.impl.gplus.GPlusUser;
import com.dalsavia.games.social.impl.phone.PhoneUser;
import com.dalsavia.games.social.util.UserKey;
import com.wordnik.swagger.ApiException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UserStorageUtil {

	/**
	 * Code carried by every ApiException this class throws.
	 */
	private static final int INVALID_USER_NID = 701;
	private static final String NETWORK_KEY_SEPARATOR = "|";

	/**
	 * A nid is "&lt;network&gt;|&lt;id&gt;" with a known network name and a non-blank id.
	 */
	public static boolean isValidNid(String nid) {
		if (StringUtils.isBlank(nid))
			return false;
		// Only the first separator is located. "|42" (index 0) and "42" (index -1) are rejected
		// for having no network part, and "x|" for having a blank id.
		int separator = nid.indexOf(NETWORK_KEY_SEPARATOR);
		if (separator <= 0 || StringUtils.isBlank(nid.substring(separator + 1)))
			return false;
		// The network part, as UserKey extracts it, must also name a known SocialNetworkID.
		return networkOf(nid) != null;
	}

	private static SocialNetworkID networkOf(String nid) {
		String network = UserKey.getNetworkIdFromUserNid(nid);
		// Linear scan of the enum. A null network from UserKey matches no constant, so the result
		// is null.
		for (SocialNetworkID snid : SocialNetworkID.values()) {
			if (snid.getName().equals(network))
				return snid;
		}
		return null;
	}

	public static Map<SocialUserAttribute, Object> createMapFromUser(SocialUser user) {
		return createMapFromValues(user.getNid(), user.getFirstName(), user.getMiddleName(), user.getLastName(),
				user.getNickName(), user.getEmail(), user.getFriendIds(), user.getBirthdate(), user.getGender(),
				user.getTokens(), user.getImageUrl(), user.getAliases());
	}

	public static Map<SocialUserAttribute, Object> createMapFromValues(String nid, String fname, String mname,
			String lname, String nickName, String email, List<String> friendIds, String birthdate, String gender,
			List<String> tokens, String imageUrl, List<String> aliases) {
		// All twelve keys are always put, null values included, since HashMap accepts nulls. A
		// reader using get can't tell a missing key from a null field.
		Map<SocialUserAttribute, Object> attributes = new HashMap<SocialUserAttribute, Object>();
		attributes.put(SocialUserAttribute.USER_NID, nid);
		attributes.put(SocialUserAttribute.USER_FNAME, fname);
		attributes.put(SocialUserAttribute.USER_MNAME, mname);
		attributes.put(SocialUserAttribute.USER_LNAME, lname);
		attributes.put(SocialUserAttribute.USER_NICK, nickName);
		attributes.put(SocialUserAttribute.USER_EMAIL, email);
		attributes.put(SocialUserAttribute.USER_FRIENDS, friendIds);
		attributes.put(SocialUserAttribute.USER_BIRTHDATE, birthdate);
		attributes.put(SocialUserAttribute.USER_GENDER, gender);
		attributes.put(SocialUserAttribute.USER_TOKEN, tokens);
		attributes.put(SocialUserAttribute.USER_IMAGE_URL, imageUrl);
		attributes.put(SocialUserAttribute.USER_ALIASES, aliases);
		return attributes;
	}

	/**
	 * Builds the user class of the nid's network: BSBProfileUser, FBUser, GPlusUser or PhoneUser.
	 * Throws ApiException for a nid that is invalid or of a network that has no user class.
	 */
	@SuppressWarnings("unchecked")
	public static SocialUser createUserFromAttributes(Map<SocialUserAttribute, Object> attributes) throws ApiException {
		// A value of the wrong type, here or below, throws ClassCastException rather than
		// ApiException.
		String nid = (String) attributes.get(SocialUserAttribute.USER_NID);
		if (!isValidNid(nid))
			throw new ApiException(INVALID_USER_NID, "Not a valid user nid : " + nid);

		String fname = (String) attributes.get(SocialUserAttribute.USER_FNAME);
		String mname = (String) attributes.get(SocialUserAttribute.USER_MNAME);
		String lname = (String) attributes.get(SocialUserAttribute.USER_LNAME);
		String nickName = (String) attributes.get(SocialUserAttribute.USER_NICK);
		String email = (String) attributes.get(SocialUserAttribute.USER_EMAIL);
		// Unchecked cast: the element types of these lists are not checked until the elements are
		// read.
		List<String> friendIds = (List<String>) attributes.get(SocialUserAttribute.USER_FRIENDS);
		String birthdate = (String) attributes.get(SocialUserAttribute.USER_BIRTHDATE);
		String gender = (String) attributes.get(SocialUserAttribute.USER_GENDER);
		List<String> tokens = (List<String>) attributes.get(SocialUserAttribute.USER_TOKEN);
		String imageUrl = (String) attributes.get(SocialUserAttribute.USER_IMAGE_URL);
		List<String> aliases = (List<String>) attributes.get(SocialUserAttribute.USER_ALIASES);

		// networkOf can't return null here because isValidNid has just required a match. Switching
		// on a null enum would throw NullPointerException.
		switch (networkOf(nid)) {
		case SNID_BSB:
			// The user constructors take birthdate and gender before email, unlike the parameter
			// order of createMapFromValues.
			return new BSBProfileUser(nid, fname, mname, lname, nickName, birthdate, gender, email, friendIds, tokens,
					imageUrl, aliases);
		case SNID_FACEBOOK:
			return new FBUser(nid, fname, mname, lname, nickName, birthdate, gender, email, friendIds, tokens,
					imageUrl, aliases);
		case SNID_GPLUS:
			return new GPlusUser(nid, fname, mname, lname, nickName, birthdate, gender, email, friendIds, tokens,
					imageUrl, aliases);
		case SNID_PHONE:
			return new PhoneUser(nid, fname, mname, lname, nickName, birthdate, gender, email, friendIds, tokens,
					imageUrl, aliases);
		default:
			// Reached for any SocialNetworkID constant other than these four.
			throw new ApiException(INVALID_USER_NID, "No user type for the network of nid : " + nid);
		}
	}
}
