/*
 * Opens the Mobius dialog through Jellies.mobius with an empty callback, so the dialog's response
 * is discarded and nothing reaches Jellies.
 */
package com.dalsavia.games.jellies;

import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;

class OpenMobiusDialogTask implements Runnable {

	@Override
	public void run() {
		Jellies.mobius.openMobiusDialog( new MobiusResponseCallback()
		{

			@Override
			public void onCompleted(MobiusResponse response) {
					
			}
		});
		
	}

}
