/*
 * Checks the string formats of UserKey and UserTokens. User data keys are U_ plus the nid, a dot
 * and the field. Aliases are filtered by the network prefix, and a formatted token gives back the
 * raw token.
 */
package com.dalsavia.games.social.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import com.dalsavia.games.social.SocialUserAttribute;

public class UserKeyTest {

    @Test
    public void storageKeyCarriesNidAndField() {
        String key = UserKey.keyOf("FB|42", SocialUserAttribute.USER_EMAIL);
        assertEquals("U_FB|42.email", key);
        assertEquals("FB|42", UserKey.userIdOf(key));
        assertEquals("FB|42", UserKey.getUserNidFromUserDataKey(key));
        // A blank nid gives no key, and a key with another prefix (G_ rather than U_) gives no
        // user id.
        assertNull(UserKey.keyOf(" ", SocialUserAttribute.USER_EMAIL));
        assertNull(UserKey.userIdOf("G_FB|42.email"));
    }

    @Test
    public void aliasesAreFilteredByNetwork() {
        // Null entries in the list are skipped, and a null list gives null.
        assertEquals("G+|7", UserKey.getUserNidFromAliases(Arrays.asList("BSB|1", null, "G+|7"), "G+"));
        assertNull(UserKey.getUserNidFromAliases(null, "FB"));
        assertEquals(Arrays.asList("BSB|1", "BSB|2"),
                UserKey.getCanonicalIdsFromAliases(Arrays.asList("BSB|1", "FB|9", "BSB|2")));
        // Round trip: id 9 on FB becomes a nid and back to 9.
        assertEquals("9", UserKey.getUserIdFromUserNid(UserKey.getUserNidFromUserId("9", "FB")));
    }

    @Test
    public void formattedTokenGivesBackTheRawToken() {
        String formatted = UserTokens.getFormattedToken("ab|cd", "FB", "app1");
        // getToken picks the FB entry for app1 from a list mixing networks, and returns the raw
        // token even though it contains the | separator.
        assertEquals("ab|cd", UserTokens.getToken(Arrays.asList("G+|app1|x", formatted), "FB", "app1"));
    }
}
