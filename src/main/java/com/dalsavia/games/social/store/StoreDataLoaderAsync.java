/*
 * Fetches the values for a list of store keys from one of three remote stores, in groups of ten,
 * as an Android background task. doInBackground pads the key list to a multiple of ten, sends one
 * request per group and unpacks each reply into mKeyValueMap, stopping at the first ApiException.
 * onPostExecute then runs on the main thread: if every group succeeded it caches common and user
 * store values in the database, otherwise it drops them. In both cases it then reports through the
 * callback. The fields are written by the background step and read by onPostExecute, so the object
 * serves a single execution.
 */
package com.dalsavia.games.social.store;

import android.os.AsyncTask;

import com.dalsavia.games.client.GamecommonApi;
import com.dalsavia.games.client.GametournamentApi;
import com.dalsavia.games.client.GameuserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.MobiusResponseCode;
import com.dalsavia.games.social.impl.MobiusResponseType;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.util.Logger;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class StoreDataLoaderAsync extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "StoreDataLoaderAsunc";
    enum StoreType{
        GAME_USER_STORE, GAME_COMMON_STORE, GAME_TOURNAMENT_STORE
    }
    /**
     * Matches the ten key parameters of each store's mget, so one group is exactly one request.
     */
    private static final int KEYS_BATCH_SIZE = 10;
    /**
     * This list is padded in place with nulls by doInBackground, so the caller must pass a list
     * that can grow.
     */
    private List<String> mStoreKeys = null;
    private MobiusResponseCallback mStoreCallback = null;
    private StoreType mStoreType = null;
    private String mBasePath = null;
    private DBController mDBController = null;
    /**
     * Filled across all groups, keyed by the store key asked for; onPostExecute either caches it
     * or clears it before runCallback reads it.
     */
    private Map<String, String> mKeyValueMap = new HashMap<>();
    /**
     * Holds the first ApiException raised; a non-null value sends runCallback down the failure
     * branch.
     */
    private Exception mException = null;

    /**
     * Set by doInBackground and read in onPostExecute to choose between caching and discarding.
     */
    boolean fetchedAllKeys = false;

    StoreDataLoaderAsync(List<String> storeKeys, MobiusResponseCallback storeListener, StoreType storeType, String basePath, DBController dbController) {
        this.mStoreKeys = storeKeys;
        this.mStoreCallback = storeListener;
        this.mStoreType = storeType;
        this.mBasePath = basePath;
        this.mDBController = dbController;
    }

    /**
     * Builds a fresh client pointed at mBasePath for each group and fetches up to ten keys in one
     * call; null arguments come from padding.
     */
    private MultiKeyValueModel fetchValuesFromGameUserStore(String key1, String key2, String key3, String key4, String key5, String key6, String key7, String key8, String key9, String key10) throws ApiException {
        GameuserApi gameuserApi = new GameuserApi();
        gameuserApi.setBasePath(mBasePath);
        return gameuserApi.mget(key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);
    }

    private MultiKeyValueModel fetchValuesFromGameCommonStore(String key1, String key2, String key3, String key4, String key5, String key6, String key7, String key8, String key9, String key10) throws ApiException {
        GamecommonApi gamecommonApi = new GamecommonApi();
        gamecommonApi.setBasePath(mBasePath);
        return gamecommonApi.mget(key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);
    }

    private MultiKeyValueModel fetchValuesFromGameTournamentStore(String key1, String key2, String key3, String key4, String key5, String key6, String key7, String key8, String key9, String key10) throws ApiException{
        GametournamentApi gametournamentApi = new GametournamentApi();
        gametournamentApi.setBasePath(mBasePath);
        return gametournamentApi.mget(key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);
    }

    /**
     * Requires at least ten entries, since it reads indexes 0 to 9 without a size check;
     * padKeysList guarantees this for every group doInBackground builds.
     */
    private MultiKeyValueModel fetchValues(List<String> keysList) throws ApiException {
        String key1 = null;
        String key2 = null;
        String key3 = null;
        String key4 = null;
        String key5 = null;
        String key6 = null;
        String key7 = null;
        String key8 = null;
        String key9 = null;
        String key10 = null;

        Logger.logd(TAG, "fetching 10 ley list : " + keysList);
        if (keysList.get(0) != null) {
            key1 = keysList.get(0);
        }
        if (keysList.get(1) != null) {
            key2 = keysList.get(1);
        }
        if (keysList.get(2) != null) {
            key3 = keysList.get(2);
        }
        if (keysList.get(3) != null) {
            key4 = keysList.get(3);
        }
        if (keysList.get(4) != null) {
            key5 = keysList.get(4);
        }
        if (keysList.get(5) != null) {
            key6 = keysList.get(5);
        }
        if (keysList.get(6) != null) {
            key7 = keysList.get(6);
        }
        if (keysList.get(7) != null) {
            key8 = keysList.get(7);
        }
        if (keysList.get(8) != null) {
            key9 = keysList.get(8);
        }
        if (keysList.get(9) != null) {
            key10 = keysList.get(9);
        }
        MultiKeyValueModel result = null;
        // Tournament keys are fetched here and reported by runCallback, but onPostExecute caches
        // only the common and user stores.
        switch (mStoreType) {
            case GAME_COMMON_STORE:
                result = fetchValuesFromGameCommonStore(key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);
                break;
            case GAME_TOURNAMENT_STORE:
                result = fetchValuesFromGameTournamentStore(key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);
                break;
            case GAME_USER_STORE:
                result = fetchValuesFromGameUserStore(key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);
                break;
            default:
                // Reached only if mStoreType is null or a value not handled above; the
                // ApiException is caught in doInBackground like a server failure.
                throw new ApiException(1001, "Invalid Store Type");
        }
        return result;
    }

    /**
     * Yields a value only when the store reports the read as "STORE_READ_OK" and a byte value is
     * present; any other result gives null, which extractKeyValue treats as missing.
     */
    private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {
        String value = null;
        if (keyValue != null && "STORE_READ_OK".equals(keyValue.getResult())) {
            if (keyValue.getBytevalue() != null) {
                value = keyValue.getBytevalue();
            }
        }
        return value;
    }

    /**
     * Each entry in the reply's values map is itself a map, so it is turned back into JSON and
     * deserialized as a KeyValueModel before the value is read; a key absent from the reply gives
     * null.
     */
    private String getKeyValueFromMultiKeyValueModel(MultiKeyValueModel mKeyValue, String key) throws ApiException{
        String value = null;
        if (mKeyValue != null) {
            Map values = mKeyValue.getValues();
            if (values.containsKey(key)) {
                Map mValue = (Map) values.get(key);
                StorageKeyValueModel keyValue = new StorageKeyValueModel((KeyValueModel)ApiInvoker.deserialize(new JSONObject(mValue).toString(), "", KeyValueModel.class));
                value = getValueFromKeyValueModel(keyValue);
            }
        }
        return value;
    }

    /**
     * Appends nulls until the size is a multiple of ten. For 23 keys, 23 % 10 = 3, so 7 nulls are
     * added, giving 30. For 20 keys nothing is added. For an empty list the size stays 0.
     */
    private List<String> padKeysList(List<String> keysList){
        int numKeys = keysList.size();
        int numOutBatchKeys = numKeys % KEYS_BATCH_SIZE;
        if(numOutBatchKeys != 0){
            int numRemianingKeys = KEYS_BATCH_SIZE - numOutBatchKeys;
            for(int i = 0; i < numRemianingKeys; i++){
                keysList.add(null);
            }
        }
        return keysList;
    }

    /**
     * A missing value for any real key fails the whole group with code 700, so a partial reply
     * never counts as success.
     */
    private void extractKeyValue(MultiKeyValueModel keyValueModel, List<String> keys) throws ApiException{
        if (keyValueModel == null || keys == null || keys.isEmpty()) {
            return;
        }
        for (String key : keys) {
            // Probably it is a padded key. Hence skip it.
            if (key == null) {
                continue;
            }
            String value = getKeyValueFromMultiKeyValueModel(keyValueModel, key);
            if(value == null){
                throw new ApiException(700, "The value for key "+ key + " is not found on the server");
            }
            // A key asked for twice just overwrites its own entry.
            mKeyValueMap.put(key, value);
        }
    }

    /**
     * Wraps the outcome in a JSON object under "data" and hands it to the callback once; nothing
     * is sent when no callback was given.
     */
    private void runCallback(){
        if(mStoreCallback != null) {
            MobiusResponse response = null;
            Map<String, String> result = new HashMap<>();
            // An empty map counts as failure even without an exception. For example, an empty key
            // list gives zero groups and reaches here with mException null.
            if (mKeyValueMap.isEmpty() || mException != null) {
                switch (mStoreType) {
                    case GAME_COMMON_STORE:
                        JSONObject jobj1 = new JSONObject();
                        try {
                            jobj1.put("data", StoreUtil.getJSONObjectFromMap(result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        response = Mobius.cretaeSocialResoponse(MobiusResponseType.GC_GET_ASYNC, MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.GC_GET_FAIL, jobj1, mException);
                        mStoreCallback.onCompleted(response);
                        break;
                    case GAME_USER_STORE:
                        JSONObject jobj2 = new JSONObject();
                        try {
                            jobj2.put("data", StoreUtil.getJSONObjectFromMap(result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        response = Mobius.cretaeSocialResoponse(MobiusResponseType.GU_GET_ASYNC, MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.GU_GET_FAIL, jobj2, mException);
                        mStoreCallback.onCompleted(response);
                        break;
                    case GAME_TOURNAMENT_STORE:
                        JSONObject jobj3 = new JSONObject();
                        try {
                            jobj3.put("data", StoreUtil.getJSONObjectFromMap(result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        response = Mobius.cretaeSocialResoponse(MobiusResponseType.GT_GET_ASYNC, MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.GT_GET_FAIL, jobj3, mException);
                        mStoreCallback.onCompleted(response);
                        break;
                }
            } else {
                // Common and user store keys are mapped back to their field names with fieldOf
                // before being reported, so the caller sees field names rather than full store
                // keys.
                switch (mStoreType) {
                    case GAME_COMMON_STORE:

                        for (String storeKey : mKeyValueMap.keySet()) {
                            result.put(GameCommonStore.fieldOf(storeKey), mKeyValueMap.get(storeKey));
                        }
                        JSONObject jobj1 = new JSONObject();
                        try {
                            jobj1.put("data", StoreUtil.getJSONObjectFromMap(result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        response = Mobius.cretaeSocialResoponse(MobiusResponseType.GC_GET_ASYNC, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.GC_GET_SUCCESS, jobj1, null);
                        mStoreCallback.onCompleted(response);
                        break;
                    case GAME_USER_STORE:
                        for (String storeKey : mKeyValueMap.keySet()) {
                            result.put(GameUserStore.fieldOf(storeKey), mKeyValueMap.get(storeKey));
                        }
                        JSONObject jobj2 = new JSONObject();
                        try {
                            jobj2.put("data", StoreUtil.getJSONObjectFromMap(result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        response = Mobius.cretaeSocialResoponse(MobiusResponseType.GU_GET_ASYNC, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.GU_GET_SUCCESS, jobj2, null);
                        mStoreCallback.onCompleted(response);
                        break;
                    case GAME_TOURNAMENT_STORE:
                        // Tournament values are reported under the keys asked for.
                        result.putAll(mKeyValueMap);
                        JSONObject jobj3 = new JSONObject();
                        try {
                            jobj3.put("data", StoreUtil.getJSONObjectFromMap(result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        response = Mobius.cretaeSocialResoponse(MobiusResponseType.GT_GET_ASYNC, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.GT_GET_SUCCESS, jobj3, null);
                        mStoreCallback.onCompleted(response);
                        break;
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Values are written to the database only when every group succeeded, so the cache never
        // holds half of a request.
        if(fetchedAllKeys){
            // Cache every value fetched in DB
            switch (mStoreType) {
                case GAME_COMMON_STORE:
                    mDBController.insertBulk(mKeyValueMap, DataTable.GAME_COMMON, true);
                    break;
                case GAME_USER_STORE:
                    mDBController.insertBulk(mKeyValueMap, DataTable.USER_GAME, false);
                    break;
            }
        }
        else{
            // Discard the partially fetched values
            mKeyValueMap.clear();
        }
        // Runs after the cache write or clear, so a partial fetch is always reported as a failure
        // with an empty "data" object.
        runCallback();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Pads mStoreKeys itself, so the nulls stay in the caller's list after the task.
        List<String> paddedListOfKeys = padKeysList(mStoreKeys);
        // After padding this division is exact. For 23 keys, 30 / 10 = 3 groups covering [0,10),
        // [10,20) and [20,30).
        int numBatches = paddedListOfKeys.size()/KEYS_BATCH_SIZE;
        int startIndex = 0;
        int endIndex = startIndex + KEYS_BATCH_SIZE;
        for (int i = 0; i < numBatches; i++) {
            // subList is a view of the padded list, so that list must not change while the groups
            // are being fetched.
            List<String> batchList =  paddedListOfKeys.subList(startIndex, endIndex);
            try {
                MultiKeyValueModel batchKeyValue = fetchValues(batchList);
                extractKeyValue(batchKeyValue, batchList);
            } catch (ApiException e) {
                // Stops at the first failing group; values from earlier groups stay in the map
                // until onPostExecute clears them.
                mException = e;
                fetchedAllKeys = false;
                return null;
            }
            startIndex += KEYS_BATCH_SIZE;
            endIndex += KEYS_BATCH_SIZE;
        }
        // Reached only when no group threw. With zero groups this is still true, but runCallback
        // reports failure because the map is empty.
        fetchedAllKeys = true;
        mException = null;
        return null;
    }
}
