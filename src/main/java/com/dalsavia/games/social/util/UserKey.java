/*
 * Builds and parses string keys for users across networks. A user nid joins a network id and a
 * user id with "|", a data key prefixes the nid with "U_", and an attribute key appends "." and
 * the attribute. For network "N" and user "42" these give "N|42", "U_N|42" and
 * "U_N|42.<attribute>". Parsing methods split on the same separators, and alias lookups match on a
 * network-id prefix.
 */
package com.dalsavia.games.social.util;

import com.dalsavia.games.social.SocialUserAttribute;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * BSB Games SDK uses a unique naming convention to provide consistent
 * key to access various user attributes and information from 3rd party
 * Social Network providers.
 *
 */
public class UserKey {

    private static final String USER_STORAGE_KEY_PREFIX = "U_";
    private static final String NETWORK_KEY_SEPARATOR = "|";
    private static final String NETWORK_KEY_SEPARATOR_REGEX = "\\|";
    private static final String SUBKEY_SEPARATOR = ".";
    private static final String SUBKEY_SEPARATOR_REGEX = "\\.";
    private static final String CANONICAL_NETWORK_ID = "BSB";
    
    /**
     * Gets the User Id part from the composite "nid"
     */
    public static String getUserIdFromUserNid(String userNid) {
        // Expects a "|" in the input; without one, the index 1 access throws
        // ArrayIndexOutOfBoundsException.
        return userNid.split(NETWORK_KEY_SEPARATOR_REGEX)[1];
    }
    
    public static String getNetworkIdFromUserNid(String userNid) {
        return userNid.split(NETWORK_KEY_SEPARATOR_REGEX)[0];
    }
    
    public static String getUserNidFromUserId(String userId, String userNetworkId) {
        return userNetworkId + NETWORK_KEY_SEPARATOR + userId;
    }
    
    public static String getUserDataKeyFromUserNid(String userNid) {
        return USER_STORAGE_KEY_PREFIX + userNid;
    }
    
    /**
     * Prefix test only, so network id "N" also matches "NX|7".
     */
    public static boolean isUserKeyBelongsTo(String userNid, String networkId) {
        return userNid != null && userNid.startsWith(networkId);
    }
    
    /**
     * Keeps scanning after a match, so when several aliases start with networkId the last one
     * wins; returns null when none match or the list is null or empty.
     */
    public static String getUserNidFromAliases(List<String> aliases, String networkId) {
        String userNid = null;
        if(aliases != null && !aliases.isEmpty()) {
            for(String nid : aliases) {
                if(nid != null && nid.startsWith(networkId)) {
                    userNid = nid;
                }
            }
        }
        return userNid;
    }
    
    public static List<String> getCanonicalIdsFromAliases(List<String> aliases) {
        List<String> canonicalIds = new ArrayList<String>();
        if(aliases != null && !aliases.isEmpty()) {
            for(String nid : aliases) {
                if(nid != null && nid.startsWith(CANONICAL_NETWORK_ID)) {
                    canonicalIds.add(nid);
                }
            }
        }
        return canonicalIds;
    }
    
    /**
     * Drops the first two characters without checking the prefix, then keeps the text before the
     * first "."; "U_N|42.f" gives "N|42".
     */
    public static String getUserNidFromUserDataKey(String userDataKey) {
        return (!StringUtils.isBlank(userDataKey)) ? userDataKey.substring(USER_STORAGE_KEY_PREFIX.length()).split(SUBKEY_SEPARATOR_REGEX)[0] : null;
    }
    
    public static String keyOf(String nid, SocialUserAttribute field) {
        return (!StringUtils.isBlank(nid) && field != null) ? USER_STORAGE_KEY_PREFIX + nid + SUBKEY_SEPARATOR + field.toString() : null;
    }
    
    public static boolean isUserStorageKey(String key) {
        return (key != null && !"".equals(key) && key.startsWith(USER_STORAGE_KEY_PREFIX));
    }
    
    /**
     * Returns the part before the dot only when the remainder splits into exactly two parts, so
     * "U_N|42.f" gives "N|42", while keys with no dot or with several dots give null.
     */
    public static String userIdOf(String key) {
        String userId = null;
        if(isUserStorageKey(key)) {
            String[] parts = key.substring(USER_STORAGE_KEY_PREFIX.length()).split(SUBKEY_SEPARATOR_REGEX);
            if(parts != null && parts.length == 2) {
                userId = parts[0];
            }
        }
        return userId;
    }
}
