/*
 * Handler that CampaignTracker gives to each InstallTracker. For either outcome it only writes a
 * verbose log line.
 */
package com.dalsavia.games.jellies;

import android.util.Log;

import com.dalsavia.games.install.InstallTrackerHandler;

class MyInstallTrackHandler implements InstallTrackerHandler {

    @Override
    public void onResponseSuccess() {
        Log.v("result", "track update success");

    }

    @Override
    public void onResponseFailed() {
        Log.v("result", "track update failed");

    }


}
