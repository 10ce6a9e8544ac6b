/*
 * Reads and writes per-user data in a remote key-value store through a UserApi bound to one base
 * path, keying each value by the user-data key of a network id plus "." plus an attribute name.
 * Reads are wrapped in StorageKeyValueModel and yield a value only when the store reports
 * STORE_READ_OK, while writes are checked for STORE_WRITE_OK. Bulk canonical-id lookup walks the
 * nid list in batches of ten for a fixed ten-key multi get, padding the last batch with nulls.
 * Alias association goes through a UserStorageAliases helper created against the same base path as
 * the api, so both talk to one store.
 */
package com.dalsavia.games.social.userstorage;

import static com.dalsavia.games.social.SocialUserAttribute.USER_ALIASES;
import static com.dalsavia.games.social.SocialUserAttribute.USER_BIRTHDATE;
import static com.dalsavia.games.social.SocialUserAttribute.USER_EMAIL;
import static com.dalsavia.games.social.SocialUserAttribute.USER_FNAME;
import static com.dalsavia.games.social.SocialUserAttribute.USER_FRIENDS;
import static com.dalsavia.games.social.SocialUserAttribute.USER_GENDER;
import static com.dalsavia.games.social.SocialUserAttribute.USER_IMAGE_URL;
import static com.dalsavia.games.social.SocialUserAttribute.USER_LNAME;
import static com.dalsavia.games.social.SocialUserAttribute.USER_MNAME;
import static com.dalsavia.games.social.SocialUserAttribute.USER_NICK;
import static com.dalsavia.games.social.SocialUserAttribute.USER_TOKEN;
import static com.dalsavia.games.social.util.UserKey.getCanonicalIdsFromAliases;

import android.content.Context;
import android.util.Log;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.dalsavia.games.social.MutableSocialUser;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UserStorageClient {
    private UserApi userApi = null;

    /**
     * Error code thrown by storeFriendIds when the store does not confirm the write; associate
     * uses 701 and the other failures use 500.
     */
    private static final int STORE_WRITE_FAILED = 700;
    /**
     * Batch size for getCanonicalIds; it must stay equal to the ten parameters of
     * getCanonicalIdsMulti, because both branches index slots 0 to 9 directly.
     */
    private final int MULTI_GET_KEY_SIZE = 10;
    private Context mContext = null;
    private String mBasePath = null;
    private UserStorageAliases mUserStorageAliases = null;
    public static final String TAG = "USERSTORECLIENT";

    /**
     * Takes the base path from the configuration and also keeps the context; both constructors
     * point the UserApi and the aliases helper at the same path before any call is made.
     */
    public UserStorageClient(Context ctx) throws IncompleteConfigException {
        this.mContext = ctx;
        mBasePath = ConfigManager.getString(mContext, ConfigVariable.STORE_BASEPATH);
        userApi = new UserApi();
        userApi.setBasePath(mBasePath);
        mUserStorageAliases = new UserStorageAliases(mBasePath);
    }

    /**
     * Takes the base path directly and leaves mContext null, since nothing else in the class reads
     * the context.
     */
    public UserStorageClient(String apiBasePath) {
        mBasePath = apiBasePath;
        userApi = new UserApi();
        userApi.setBasePath(mBasePath);
        mUserStorageAliases = new UserStorageAliases(mBasePath);
    }

    /**
     * Returns the stored string only for a non-null model whose result is STORE_READ_OK; a null
     * model, any other result or a missing value all give null, so callers cannot tell an absent
     * key from a failed read.
     */
    private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {
        String retValue = null;
        if (keyValue != null) {
            if ("STORE_READ_OK".equals(keyValue.getResult())) {
                if (keyValue.getBytevalue() != null) {
                    retValue = keyValue.getBytevalue();
                }
            }
        }
        return retValue;
    }

    /*
     * Associates the given network id as an alias of the given user and stores the aliases
     */
    public SocialUser associate(SocialUser prevSocialUser, String nid) throws ApiException {
        // Check whether the nid is valid
        if (!UserStorageUtil.isValidNid(nid)) {
            // An invalid nid is rejected with code 701 before the store is touched, so no alias
            // list is read or written.
            throw new ApiException(701, "Given network nid to be associated is not valid :  " + nid);
        }

        // The helper builds the user whose alias list includes nid; those aliases are then written
        // under the returned user's nid, and the user is returned only if that write raises no
        // exception.
        SocialUser retUser = mUserStorageAliases.getUserWithAliases(prevSocialUser, nid);
        mUserStorageAliases.setUserAliasesValue(retUser.getNid(), retUser.getAliases());

        return retUser;
    }

    @Deprecated
    public boolean storeUserAttribute(MutableSocialUser user, SocialUserAttribute attribute) throws ApiException {
        // Looks up the attribute's value through the matching getter and writes it with a single
        // set under the key built by UserKey.keyOf; an attribute with no branch below (for example
        // friends or token) returns false with no store call.
        String nid = user.getNid();
        String userDataKey = UserKey.keyOf(nid, attribute);
        try {
            String value = null;
            if (attribute.equals(SocialUserAttribute.USER_FNAME)) {
                value = user.getFirstName();
            } else if (attribute.equals(SocialUserAttribute.USER_MNAME)) {
                value = user.getMiddleName();
            } else if (attribute.equals(SocialUserAttribute.USER_LNAME)) {
                value = user.getLastName();
            } else if (attribute.equals(SocialUserAttribute.USER_NICK)) {
                value = user.getNickName();
            } else if (attribute.equals(SocialUserAttribute.USER_EMAIL)) {
                value = user.getEmail();
            } else if (attribute.equals(SocialUserAttribute.USER_BIRTHDATE)) {
                value = user.getBirthdate();
            } else if (attribute.equals(SocialUserAttribute.USER_GENDER)) {
                value = user.getGender();
            } else if (attribute.equals(SocialUserAttribute.USER_IMAGE_URL)) {
                value = user.getImageUrl();
            } else
                return false;

            // The value goes to the store as the getter returned it, including null when the user
            // field is unset.
            StoreResultModel storeResult = userApi.set(userDataKey, value);
            if (storeResult != null) {
                if ("STORE_WRITE_OK".equals(storeResult.getResult())) {
                    return true;
                }
            }
            // Reached for a null result or any result other than STORE_WRITE_OK; the catch below
            // rewraps this and every other exception as code 500 with only the message kept.
            throw new ApiException(500, "Problem in storing users scope : " + storeResult);
        } catch (Exception e) {
            throw new ApiException(500, e.getMessage());
        }

    }

    /*
     * Returns list of canonical ids for each of the given network ids
     */
    public Map<String, List<String>> getCanonicalIds(List<String> nids) throws ApiException {
        // Result maps each input nid to its canonical ids; an empty input skips the loop and
        // returns an empty map, and a repeated nid ends up as a single key.
        Map<String, List<String>> userCanonicalIds = new HashMap<String, List<String>>();
        // Copy the nids so that the caller's list is left unchanged while values are removed
        List<String> nidListCopy = new CopyOnWriteArrayList<String>();
        // Each pass consumes up to ten entries, so 23 nids take three passes: two full batches of
        // ten, then three nids padded with seven nulls.
        nidListCopy.addAll(nids);
        while (!nidListCopy.isEmpty()) {
            int nSize = nidListCopy.size();
            // CASE 1: check if the list has >= MULTI_GET_KEY_SIZE elements in it
            if (nSize >= MULTI_GET_KEY_SIZE) {
                // list limited to MULTI_GET_KEY_SIZE elements -- subList returns elements from range [ 0,
                // MULTI_GET_KEY_SIZE )
                List<String> nidList = nidListCopy.subList(0, MULTI_GET_KEY_SIZE);
                // fetch aliases for given network ids and add it to the map along with the corresponding network id
                userCanonicalIds.putAll(getCanonicalIdsMulti(nidList.get(0), nidList.get(1), nidList.get(2), nidList.get(3),
                        nidList.get(4), nidList.get(5), nidList.get(6), nidList.get(7), nidList.get(8), nidList.get(9)));
                // remove already fetched network ids
                nidListCopy.removeAll(nidList);
            }
            // CASE 2: List has less than MULTI_GET_KEY_SIZE elements
            else {
                // fill null values to fill MULTI_GET_KEY_SIZE elements in nidListCopy
                int numNullElem = MULTI_GET_KEY_SIZE - nSize;
                // Pads to exactly ten slots; with 4 nids left, 6 nulls are added, and each null
                // slot becomes an empty key that gets no entry in the result.
                for (int listIndCount = 0; listIndCount < numNullElem; listIndCount++) {
                    nidListCopy.add(null);
                }
                Log.d(TAG, nidListCopy.toString());
                // fetch aliases for given network ids and add it to the map along with the corresponding network id
                userCanonicalIds.putAll(getCanonicalIdsMulti(nidListCopy.get(0), nidListCopy.get(1), nidListCopy.get(2),
                        nidListCopy.get(3), nidListCopy.get(4), nidListCopy.get(5), nidListCopy.get(6), nidListCopy.get(7),
                        nidListCopy.get(8), nidListCopy.get(9)));
                // Clearing after the padded batch ends the loop, since that branch only runs when
                // fewer than ten nids remain.
                nidListCopy.clear();
            }
        }
        return userCanonicalIds;
    }

    // Returns the result (value) found for a given key from a multi key value model
    private String getKeyValueFromMultiKeyValueModel(MultiKeyValueModel mKeyValue, String key) throws ApiException {
        // Returns null when the model is null, when the key is absent from its values, or when the
        // read for that key did not succeed.
        String retValue = null;
        if (mKeyValue != null) {
            // gets <key, keyvaluemodel> mapping
            Map<?, ?> valuesMap = mKeyValue.getValues();
            // checks if map contains given key (if it doesn't then null is returned)
            if (valuesMap.containsKey(key)) {

                // gets keyvaluemodel mapping (to be found from <key, keyvaluemodel>) of given key
                Map<?, ?> mValue = (Map<?, ?>) valuesMap.get(key);
                // converts the keyvaluemodel mapping into a StorageKeyValueModel
                StorageKeyValueModel keyValue = new StorageKeyValueModel((KeyValueModel) ApiInvoker.deserialize(new JSONObject(mValue).toString(),
                        "", KeyValueModel.class));
                // gets the stored value from the StorageKeyValueModel object if the read succeeded
                retValue = getValueFromKeyValueModel(keyValue);
                // Logs the per-key value, which is null for a key that was absent or not read
                // successfully.
                Log.d(TAG, "Multi get Result : " + retValue);
            }
        }
        return retValue;
    }

    /**
     * Fetches the stored alias lists of up to ten nids in one mget and maps each non-null nid to
     * the canonical ids derived from its aliases; null slots send an empty key and are left out of
     * the result.
     */
    private Map<String, List<String>> getCanonicalIdsMulti(String nid1, String nid2, String nid3, String nid4, String nid5, String nid6,
            String nid7, String nid8, String nid9, String nid10) throws ApiException {
        Map<String, List<String>> userCanonicalIds = new HashMap<String, List<String>>();
        // gets alias key for a particular network id if network id is not null, otherwise alias key is empty string
        String userDataAlias1 = (nid1 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid1) + "." + USER_ALIASES.getName();
        String userDataAlias2 = (nid2 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid2) + "." + USER_ALIASES.getName();
        String userDataAlias3 = (nid3 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid3) + "." + USER_ALIASES.getName();
        String userDataAlias4 = (nid4 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid4) + "." + USER_ALIASES.getName();
        String userDataAlias5 = (nid5 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid5) + "." + USER_ALIASES.getName();
        String userDataAlias6 = (nid6 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid6) + "." + USER_ALIASES.getName();
        String userDataAlias7 = (nid7 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid7) + "." + USER_ALIASES.getName();
        String userDataAlias8 = (nid8 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid8) + "." + USER_ALIASES.getName();
        String userDataAlias9 = (nid9 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid9) + "." + USER_ALIASES.getName();
        String userDataAlias10 = (nid10 == null) ? "" : UserKey.getUserDataKeyFromUserNid(nid10) + "." + USER_ALIASES.getName();
        // Gets the result for mget call with the stored aliases for given nids (alias keys)
        MultiKeyValueModel mgetResult = userApi.mget(userDataAlias1, userDataAlias2, userDataAlias3, userDataAlias4, userDataAlias5,
                userDataAlias6, userDataAlias7, userDataAlias8, userDataAlias9, userDataAlias10);

        // fetches user aliases from the multi get result (using the key) and sets mapping of network id and its aliases
        if (nid1 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias1);
            // The alias value is stored as a string that DuckTypeConvertor turns back into a list,
            // the same convertor storeFriendIds uses to turn a list into a string.
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            // Canonical ids are derived from the alias list by UserKey, so a nid stored under
            // several aliases resolves through that helper rather than through the store.
            userCanonicalIds.put(nid1, getCanonicalIdsFromAliases(listValues));
        }
        if (nid2 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias2);
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            userCanonicalIds.put(nid2, getCanonicalIdsFromAliases(listValues));
        }
        if (nid3 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias3);
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            userCanonicalIds.put(nid3, getCanonicalIdsFromAliases(listValues));
        }
        if (nid4 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias4);
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            userCanonicalIds.put(nid4, getCanonicalIdsFromAliases(listValues));
        }
        if (nid5 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias5);
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            userCanonicalIds.put(nid5, getCanonicalIdsFromAliases(listValues));
        }

        if (nid6 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias6);
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            userCanonicalIds.put(nid6, getCanonicalIdsFromAliases(listValues));
        }
        if (nid7 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias7);
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            userCanonicalIds.put(nid7, getCanonicalIdsFromAliases(listValues));
        }
        if (nid8 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias8);
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            userCanonicalIds.put(nid8, getCanonicalIdsFromAliases(listValues));
        }
        if (nid9 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias9);
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            userCanonicalIds.put(nid9, getCanonicalIdsFromAliases(listValues));
        }
        if (nid10 != null) {
            String value = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAlias10);
            List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);

            userCanonicalIds.put(nid10, getCanonicalIdsFromAliases(listValues));
        }
        // Logs only the entries added for non-null slots of this batch.
        Log.d(TAG, userCanonicalIds.toString());
        return userCanonicalIds;
    }

    @Deprecated
    public List<String> getCanonicalIds(String nid) throws ApiException {
        // Single-nid form of the batch lookup: one nid fills one slot and the other nine are
        // padded with nulls.
        List<String> nidAsList = new ArrayList<String>();
        nidAsList.add(nid);
        Map<String, List<String>> mappedCanonicalIds = getCanonicalIds(nidAsList);
        // A null nid is skipped inside the batch, so the map has no entry for it and null is
        // returned.
        return mappedCanonicalIds.get(nid);
    }

    // Stores set of network ids in the store
    @Deprecated
    public void storeFriendIds(String nid, List<String> friendIds) throws ApiException {
        // Obtain the key to access UserData for the current user
        String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
        // Convert list to string
        String strFriendList = DuckTypeConvertor.valueOf(friendIds);
        // Store friends list
        StoreResultModel storeResult = userApi.set(userDatakey + "." + USER_FRIENDS.toString(), strFriendList);
        // Check for failure in storing friends
        if (!storeResult.getResult().equals("STORE_WRITE_OK")) {
            // Thrown for any result other than STORE_WRITE_OK.
            throw new ApiException(STORE_WRITE_FAILED, "Store Write failed");
        }
    }

    @Deprecated
    public List<String> getFriendIds(String nid) throws ApiException {
        // Obtain the key to access UserData for the current user
        String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
        // One get on the friends key; a failed read or missing value reaches the convertor as
        // null.
        StorageKeyValueModel keyValue = new StorageKeyValueModel(userApi.get(userDatakey + "." + USER_FRIENDS.getName()));
        // Get Friend String
        String strFriends = getValueFromKeyValueModel(keyValue);
        // Convert to list
        return (List<String>) DuckTypeConvertor.valueOf(strFriends);
    }

    @Deprecated
    private String getAttributeValueFromUserStore(String nid, SocialUserAttribute attribute, List<SocialUserAttribute> listAttribute) throws ApiException {
        // Returns null without calling the store when the attribute was not requested, so each
        // unrequested attribute costs no request.
        String strAttributeValue = null;
        if (listAttribute.contains(attribute)) {
            String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
            // One get per requested attribute, using the key user-data key of nid plus "." plus
            // the attribute name.
            StorageKeyValueModel keyValue = new StorageKeyValueModel(userApi.get(userDatakey + "." + attribute.getName()));
            strAttributeValue = getValueFromKeyValueModel(keyValue);
        }
        return strAttributeValue;
    }

    // Returns User with requested attribute fields populated
    @Deprecated
    public SocialUser getUserWithAttributes(String nid, List<SocialUserAttribute> attributes) throws ApiException {
        // Fetch all attribute values for given user id
        String fname = getAttributeValueFromUserStore(nid, USER_FNAME, attributes);
        String lname = getAttributeValueFromUserStore(nid, USER_LNAME, attributes);
        String mname = getAttributeValueFromUserStore(nid, USER_MNAME, attributes);
        String nickName = getAttributeValueFromUserStore(nid, USER_NICK, attributes);
        String email = getAttributeValueFromUserStore(nid, USER_EMAIL, attributes);
        String gender = getAttributeValueFromUserStore(nid, USER_GENDER, attributes);
        String strFriends = getAttributeValueFromUserStore(nid, USER_FRIENDS, attributes);
        String strToken = getAttributeValueFromUserStore(nid, USER_TOKEN, attributes);
        String birthdate = getAttributeValueFromUserStore(nid, USER_BIRTHDATE, attributes);
        String imageUrl = getAttributeValueFromUserStore(nid, USER_IMAGE_URL, attributes);
        // Convert string values of list type to respective data structures
        List<String> listFriends = (List<String>) DuckTypeConvertor.valueOf(strFriends);
        List<String> listTokens = (List<String>) DuckTypeConvertor.valueOf(strToken);

        // The values are handed over positionally, so this argument order has to match what
        // createMapFromValues expects.
        Map<SocialUserAttribute, Object> userAttributes = UserStorageUtil.createMapFromValues(nid, fname, mname, lname, nickName, email,
                listFriends, birthdate, gender, listTokens, imageUrl, null);
        // The user is built from the attribute map rather than field by field, so which fields end
        // up set is decided inside UserStorageUtil.
        return UserStorageUtil.createUserFromAttributes(userAttributes);
    }

}
