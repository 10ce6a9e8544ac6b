package com.dalsavia.games.jellies;

import static com.dalsavia.games.PromoRun.await;

import android.content.Intent;

import com.dalsavia.games.PromoRun;
import com.dalsavia.games.Promotion.PromoSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CampaignTrackerTest {

	@Test
	public void installReferrerSendsInstallStatsAndPromoInstall() throws Exception {
		final PromoRun run = new PromoRun();
		try {
			Map<String, String> answer = new LinkedHashMap<String, String>();
			answer.put("statusCode", "200");
			run.host.activityAnswers.put("installActivity", answer);
			PromoSingleton.getInstance().init(run.app, PromoRun.APP_KEY);

			final String referrer = "utm_source=TMG_INSTALL&bsb_r=" + run.host.encrypt("BSB|friend")
					+ "&devid_r=" + run.host.encrypt("[ANDROID|f1]") + "&gid=monsters&aid=" + run.host.encrypt("a1");
			run.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
					.setPackage(run.app.getPackageName()).putExtra("referrer", referrer));

			await("install stats", () -> run.host.calls.toString().contains("installStatsUpdate {gameId=monsters, deviceId=IMEI|"));
			await("promo install", () -> run.host.calls.toString().contains("installActivity {senderBsbId=BSB|friend, "
					+ "senderDeviceId=[ANDROID|f1], senderGameId=monsters, receiverBsbId=" + PromoRun.BSB_ID));
			await("referrer in the stats", () -> run.host.calls.toString().contains("utmUrl=" + referrer + "}"));
		} finally {
			run.host.stop();
		}
	}
}
