/*
 * Checks how UserStorageUtil turns an attribute map into a user object and back. The user class is
 * chosen by the network prefix before the | in the nid. Malformed nids are rejected both by
 * isValidNid and by building a user, which throws ApiException.
 */
package com.dalsavia.games.social.userstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.impl.facebook.FBUser;
import com.dalsavia.games.social.impl.gplus.GPlusUser;
import com.dalsavia.games.social.impl.phone.PhoneUser;
import com.wordnik.swagger.ApiException;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class UserStorageUtilTest {

	/**
	 * Builds the attribute map from positional values, nid first, and then the user from it, so a
	 * bad nid ends in ApiException.
	 */
	private static SocialUser userOf(String nid) throws ApiException {
		return UserStorageUtil.createUserFromAttributes(UserStorageUtil.createMapFromValues(nid, "Ada", null, "Lee",
				"ada", "a@x", null, null, null, Arrays.asList("t"), null, null));
	}

	@Test
	public void userClassFollowsTheNidsNetwork() throws Exception {
		assertTrue(userOf("BSB|1") instanceof BSBProfileUser);
		assertTrue(userOf("FB|1") instanceof FBUser);
		assertTrue(userOf("G+|1") instanceof GPlusUser);
		assertTrue(userOf("PHONE|+15550100") instanceof PhoneUser);

		SocialUser user = userOf("FB|1");
		// Round trip: the map made from a user keeps the email, and a user rebuilt from it keeps
		// the tokens.
		Map<SocialUserAttribute, Object> map = UserStorageUtil.createMapFromUser(user);
		assertEquals("a@x", map.get(SocialUserAttribute.USER_EMAIL));
		assertEquals(Arrays.asList("t"), UserStorageUtil.createUserFromAttributes(map).getTokens());
	}

	@Test
	public void invalidNidsAreRejected() {
		// Null, empty, a prefix with no separator, an empty id, an empty prefix and a prefix the
		// code does not accept.
		for (String nid : new String[] { null, "", "BSB", "BSB|", "|1", "XX|1" }) {
			assertFalse(nid, UserStorageUtil.isValidNid(nid));
			try {
				userOf(nid);
				fail("user made for " + nid);
			} catch (ApiException expected) {
			}
		}
	}
}
