/*
 * Sends the Play install-referrer broadcast to the launched game and follows the calls that the
 * promo host records. A referrer carrying an encrypted sender BSB id, device id and aid must
 * produce installStatsUpdate with game id monsters and the whole referrer as utmUrl. A broadcast
 * without the referrer extra must give an empty utmUrl. After bsbLogin the game must report
 * installActivity with the sender's BSB id and device id in plain form and a BSB id as receiver.
 */
package com.dalsavia.games.jellies;

import android.content.Context;
import android.content.Intent;

import com.dalsavia.games.host.GameHost;
import com.dalsavia.games.host.PromoCouponsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampaignTrackerTest {

	@Test
	public void installReferrerSendsInstallStatsAndAfterTheLoginPromoInstall() throws Exception {
		GameHost.prepare();
		GameHost.launch();
		final PromoCouponsHost host = GameHost.promo();
		Context app = RuntimeEnvironment.getApplication();
		final String referrer = "utm_source=TMG_INSTALL&bsb_r=" + host.encrypt("BSB|friend")
				+ "&devid_r=" + host.encrypt("[ANDROID|f1]") + "&gid=monsters&aid=" + host.encrypt("a1");
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", referrer));
		GameHost.await(() -> host.calls.toString().contains("installStatsUpdate {gameId=monsters, deviceId=")
				&& host.calls.toString().contains("utmUrl=" + referrer + "}"));

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
		GameHost.await(() -> host.calls.toString().contains("utmUrl=}"));

		Jellies.bsbLogin();
		GameHost.await(() -> host.calls.toString().contains("installActivity {senderBsbId=BSB|friend, "
				+ "senderDeviceId=[ANDROID|f1], senderGameId=monsters, receiverBsbId=BSB|"));
	}
}
