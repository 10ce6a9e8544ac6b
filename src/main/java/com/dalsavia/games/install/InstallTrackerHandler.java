/*
 * Callbacks InstallTracker calls once per report, one for each outcome.
 */
package com.dalsavia.games.install;

public interface InstallTrackerHandler {
	public void onResponseSuccess();
	public void onResponseFailed();
}
