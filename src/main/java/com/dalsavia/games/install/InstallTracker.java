/*
 * Sends one install report to the install activity API on an AsyncTask worker thread and tells an
 * InstallTrackerHandler how it went. Callers pass the referrer to execute. doInBackground builds a
 * hashed key and an IMEI-prefixed device id, sets the base path from config, then posts the game
 * id, key hash, device id and the Base64 of the referrer. The reply string alone picks the
 * callback.
 */
package com.dalsavia.games.install;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsavia.games.client.InstallactivityApi;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.util.ApiHelper;
import com.wordnik.swagger.ApiException;

import java.io.UnsupportedEncodingException;

/**
 * Reports an install, together with its referrer, to the install activity API.
 */
public class InstallTracker extends AsyncTask<String, Void, Boolean> implements IInstallTracker {

    /**
     * Raw reply of installStatsUpdate; stays null if the call throws or the config is incomplete.
     */
    private String result;
    private InstallTrackerHandler handler;
    private Context ctx;
    /**
     * Left null if hashing throws UnsupportedEncodingException, and then passed to the API as
     * null.
     */
    private String keyHash;

    /**
     * Creates an InstallTracker.
     *
     * @param ctx     for reading config variables
     * @param handler notified of the result
     */
    public InstallTracker(Context ctx, InstallTrackerHandler handler) {

        this.ctx = ctx;
        this.handler = handler;

    }

    @Override
    protected Boolean doInBackground(String... params) {

        ApiHelper apiHelper = new ApiHelper();
        // Only the first execute argument is read; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String utm_url = params[0];

        try {
            try {
                final String key = ApiHelper.generateKey(ctx);
                String deviceId = apiHelper.getIMEIId(ctx);
                try {
                    keyHash = apiHelper.hash(key);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                }
                deviceId = "IMEI|" + deviceId;
                InstallactivityApi iaapi = new InstallactivityApi();
                iaapi.setBasePath(ConfigManager.getString(ctx,ConfigVariable.STORE_BASEPATH));
                result = iaapi.installStatsUpdate(ConfigManager.getString(ctx, ConfigVariable.GAME_ID), keyHash, deviceId,
                        ApiHelper.encodeBase64(utm_url));
                Logger.logv("result", "result" + result);


            } catch (IncompleteConfigException e) {
                e.printStackTrace();
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }

        // Boolean.valueOf is true only for "true" in any letter case, so a null reply or any other
        // text calls onResponseFailed. Both callbacks run on the worker thread.
        if (Boolean.valueOf(result)) {
            handler.onResponseSuccess();
        } else {
            handler.onResponseFailed();
        }

        return null;
    }
}
