/*
 * Opens the Hike friends picker with one user filter and a selection limit. The picked friends
 * become a list of hikeId strings, which receive an invite or a gift message through
 * Jellies.sendHikeMessage, with the app icon encoded to base64. A toast confirms the request once
 * the send call returns. The three constructor values are fixed per task, so each picker run with
 * other settings needs a new instance.
 */
package com.dalsavia.games.jellies;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalsavia.games.monsters.R;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.hike.sdk.HikeUserFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HikeFriendsPickerTask implements Runnable {
    /**
     * Chooses the picker filter: 0 favourites, 1 on Hike, 2 not on Hike.
     */
    private final int hikeFilter;
    private final int maxAllowableFriendsSelection;
    /**
     * 1 sends an Invite payload; every other value sends a Gift payload.
     */
    private final int type;

    HikeFriendsPickerTask(int hikeFilter, int maxAllowableFriendsSelection, int type) {
        this.hikeFilter = hikeFilter;
        this.maxAllowableFriendsSelection = maxAllowableFriendsSelection;
        this.type = type;
    }

    @Override
    public void run() {
        // Starts as the favourite filter, so a hikeFilter outside 0 to 2 still yields a valid
        // filter; the switch below may overwrite it.
        HikeUserFilter[] filters = {HikeUserFilter.FILTER_IS_FAVOURITE};

        switch (hikeFilter) {
            case 0:
                filters[0] = HikeUserFilter.FILTER_IS_FAVOURITE;
                break;
            case 1:
                filters[0] = HikeUserFilter.FILTER_ON_HIKE;
                break;
            case 2:
                filters[0] = HikeUserFilter.FILTER_NOT_ON_HIKE;
                break;
        }
        Jellies.mobius.getHikeFriendsPickerDialog(filters[0], this.maxAllowableFriendsSelection, "Invite Friends", new MobiusResponseCallback() {
            @Override
            public void onCompleted(MobiusResponse mobiusResponse) {
                Log.d("HikeFriendsPicker", "Response : " + mobiusResponse.getData());
                JSONObject obj = mobiusResponse.getData();
                JSONArray friendsArray = null;
                try {
                    friendsArray = obj.getJSONArray("data");
                    ArrayList<String> hikeIdList = new ArrayList<String>();
                    // Each entry of data must be an object with a hikeId string; a missing key
                    // throws JSONException and skips both the send and the toast.
                    for (int i = 0; i < friendsArray.length(); i++) {
                        hikeIdList.add(((JSONObject) friendsArray.get(i)).getString("hikeId"));
                    }
                    // ArrayList.toString gives a bracketed, comma-separated string, e.g. ids a and
                    // b become "[a, b]", and that string is what sendHikeMessage receives.
                    String hikeIdStr = hikeIdList.toString();
                    Log.d("HikeFriendsPicker", "result ids :" + hikeIdStr);

                    if (type == 1) {

                        String base64Icon = Jellies.encodeTobase64(BitmapFactory.decodeResource(
                                Jellies.jellyInstance.getResources(), R.drawable.icon));

                        // The payload is JSON built by string concatenation around hikeUserName;
                        // apart from its type field and spacing it matches the Gift branch.
                        Jellies.sendHikeMessage(hikeIdStr, "{\"type\": \"Invite\",\"name\":\"" + Jellies.jellyInstance.hikeUserName + "\"}",
                                "Dadi Vs Monsters", "Get A Chai Cup!", "Grand Mother of all games is here!",
                                base64Icon, "Get It ", "com.dalsavia.games.monsters.hike");

                    } else {
                        String base64Icon = Jellies.encodeTobase64(BitmapFactory.decodeResource(
                                Jellies.jellyInstance.getResources(), R.drawable.icon));

                        Jellies.sendHikeMessage(hikeIdStr, "{\"type\": \"Gift\",\"name\" : \"" + Jellies.jellyInstance.hikeUserName + "\"}",
                                "Dadi Vs Monsters", "Get A Chai Cup!", "Grand Mother of all games is here!",
                                base64Icon, "Get It ", "com.dalsavia.games.monsters.hike");

                    }

                    Jellies.jellyInstance.showToastMsg("Request Sent!");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
