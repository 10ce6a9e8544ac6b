/*
 * Handles a Mobius response whose data object maps keys to arrays of GCM ids. It collects the
 * first id of each array and sends the stored message to all of them through
 * Jellies.mobius.sendGCMMessage, whose own response is only logged. A non-SUCCESS status only logs
 * the data. A JSONException, such as from a missing data object or an empty array, prints its
 * trace and stops the send.
 */
package com.dalsavia.games.jellies;

import android.util.Log;

import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GcmSendCallback implements MobiusResponseCallback {
    /**
     * Message payload fixed at construction and passed unchanged to sendGCMMessage.
     */
    private final Map message;

    GcmSendCallback(Map message) {
        this.message = message;
    }

    @Override
    public void onCompleted(MobiusResponse mobiusResponse) {
        if (mobiusResponse.getStatus() == MobiusResponse.ResponseStatus.SUCCESS) {
            try {
                Log.d("Mobius", "Response : " + mobiusResponse.getData().toString());
                List<String> gcmIdsList = new ArrayList<String>();
                JSONObject dataObj = mobiusResponse.getData().getJSONObject("data");
                Iterator<String> keysItr = dataObj.keys();
                // One id, the first of its array, is added per key, so the list holds as many ids as
                // there are keys.
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    JSONArray jsonArr = dataObj.getJSONArray(key);
                    // For example, data {"a":["x","y"],"b":["z"]} yields the list [x, z]; an empty
                    // array throws JSONException at getString(0) and nothing is sent.
                    gcmIdsList.add(jsonArr.getString(0));
                }
                Jellies.mobius.sendGCMMessage(gcmIdsList, message, new MobiusResponseCallback() {
                    @Override
                    public void onCompleted(MobiusResponse mobiusResponse) {
                        Log.d("SendGCM", "Response : " + mobiusResponse.getData().toString());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("Mobius", "Something went wrong. Response : " + mobiusResponse.getData().toString());
        }
    }
}
