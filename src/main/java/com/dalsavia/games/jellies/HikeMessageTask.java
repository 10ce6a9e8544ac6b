/*
 * Captures the recipients, message map and display texts of a Hike message at construction and
 * passes them unchanged to Jellies.mobius.sendHikeMessage when run. The response callback is
 * empty, so neither success nor failure reaches whoever queued the task.
 */
package com.dalsavia.games.jellies;

import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;

import java.util.List;
import java.util.Map;

class HikeMessageTask implements Runnable {
    private final String notificationText;
    private final String buttonText;
    private final String title;
    private final String actionName;
    private final String description;
    private final String base64Image;
    private final Map message;
    private final List hikeIdList;

    /**
     * Parameters arrive in the same order sendHikeMessage takes them, so swapping two of the
     * same-typed String arguments here would swap them in the sent message without any error.
     */
    HikeMessageTask(List hikeIdList, Map message, String title, String description, String notificationText, String base64Image, String buttonText, String actionName) {
        this.hikeIdList = hikeIdList;
        this.message = message;
        this.title = title;
        this.description = description;
        this.notificationText = notificationText;
        this.base64Image = base64Image;
        this.buttonText = buttonText;
        this.actionName = actionName;
    }

    @Override
    public void run() {
        Jellies.mobius.sendHikeMessage(hikeIdList, message, title, description, notificationText, base64Image, buttonText, actionName, new MobiusResponseCallback() {
            @Override
            public void onCompleted(MobiusResponse mobiusResponse) {
            }
        });

    }
}
