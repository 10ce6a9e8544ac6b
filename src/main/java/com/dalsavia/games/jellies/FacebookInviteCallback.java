/*
 * Logs a Mobius response's data under the FacebookInvite tag and passes nothing on; it holds the
 * FacebookInviteTask given to its constructor.
 */
package com.dalsavia.games.jellies;

import android.util.Log;

import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;

class FacebookInviteCallback implements MobiusResponseCallback {
    final private FacebookInviteTask task;

    FacebookInviteCallback(FacebookInviteTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(MobiusResponse mobiusResponse) {
        Log.d("FacebookInvite", "Response : " + mobiusResponse.getData().toString());
    }
}
