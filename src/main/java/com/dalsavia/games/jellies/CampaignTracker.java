/*
 * Handles install referrer broadcasts in three steps. It starts an InstallTracker to report the
 * raw referrer and gives referrers containing PromoUtils.TTR_TAG to PromoSingleton. It then passes
 * the same intent to the Google Analytics CampaignTrackingReceiver. The report runs
 * asynchronously, so onReceive returns before the server answers, and MyInstallTrackHandler only
 * logs the result.
 */
package com.dalsavia.games.jellies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.Promotion.PromoUtils;
import com.dalsavia.games.install.InstallTracker;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CampaignTracker extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        String referrerString = intent.getStringExtra("referrer");
        // A broadcast without a referrer reports the install with an empty one.
        if (referrerString == null)
            referrerString = "";

        Log.d("CampaignTracker", " got INSTALL_REFERRER: " + referrerString);

        try {
            // The encoded form is only logged; the tracker and the promo code both get the
            // unencoded referrer.
            String encodedReferrerString = URLEncoder.encode(referrerString, "utf-8");
            Log.d("CampaignTracker", "got Encoded: " + encodedReferrerString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final InstallTracker it = new InstallTracker(context, new MyInstallTrackHandler());
        it.execute(new String[]{referrerString});

        if (referrerString.contains(PromoUtils.TTR_TAG)) {
            Log.d("ttr", "recived" + referrerString);
            PromoSingleton.getInstance().setReferrer(context.getApplicationContext(), referrerString);
        }

        // Analytics gets the unchanged intent, so it can record the campaign too.
        new CampaignTrackingReceiver().onReceive(context, intent);


    }


}
