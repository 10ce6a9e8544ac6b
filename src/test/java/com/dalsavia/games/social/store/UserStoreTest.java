/*
 * Checks that UserStore caches a profile and finds users by network and by nid. A store made
 * before the user is written still sees later writes, and a second UserStore on the same context
 * reads back the same data, so the data outlives any one store object.
 */
package com.dalsavia.games.social.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// Clears the process-wide singletons so no user is stored at the start.
		StoreTestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void profileIsCachedAndFoundByNetwork() throws Exception {
		UserStore store = new UserStore(ctx);
		assertNull(store.getNid("BSB"));

		BSBProfileUser user = new BSBProfileUser("BSB|42", "Ada", "B", "Lee", "ada", null, "female", "ada@example.com",
				null, Arrays.asList("t1", "t2"), "http://127.0.0.1/a.png", Arrays.asList("BSB|42", "FB|7"));
		// set stores the user; store(ctx) then writes it again with the new nickname, and the read
		// back sees ada2, so the later write replaces the earlier one.
		assertTrue(store.set(user));
		user.setNickName("ada2");
		user.store(ctx);

		assertEquals("BSB|42", store.getNid("BSB"));
		// getNid goes by the stored user's own nid, not its aliases: the FB|7 alias does not make
		// an FB nid.
		assertNull(store.getNid("FB"));
		SocialUser back = new UserStore(ctx).get("BSB|42");
		assertTrue(back instanceof BSBProfileUser);
		assertEquals("ada2", back.getNickName());
		assertEquals("ada@example.com", back.getEmail());
		assertEquals(Arrays.asList("t1", "t2"), back.getTokens());
		assertEquals(Arrays.asList("BSB|42", "FB|7"), back.getAliases());
		assertNull(store.get("BSB|43"));
	}
}
