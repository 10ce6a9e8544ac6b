package com.dalsavia.games.jellies;

import android.os.Bundle;

/**
 * Sends a Facebook app request with the game's message; the response is only logged by
 * FacebookInviteCallback.
 */
class FacebookInviteTask implements Runnable {
    private final String title;
    private final String message;

    FacebookInviteTask(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("message", message);
        Jellies.mobius.sendFBRequest(params, new FacebookInviteCallback(this));
    }
}
