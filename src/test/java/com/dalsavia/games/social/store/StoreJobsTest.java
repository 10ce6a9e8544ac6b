package com.dalsavia.games.social.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dalsavia.games.host.GameServer;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The store jobs as Mobius runs them (StoreFactory's stores), against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	private GameServer server;
	private Context ctx;
	private DBController db;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.reset();
		server = GameServer.start();
		ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE).edit()
				.putString("BGS_storage_base_path", server.baseUrl()).commit();
		db = DBController.getInstance(ctx);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the sync the store scheduled, for one table. */
	private void runScheduledSync(DataTable table) {
		ScheduledAlarm alarm = shadowOf(ctx.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		Intent sync = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
		assertEquals(server.baseUrl(), sync.getStringExtra("basepath"));
		sync.putExtra("storageName", table.toString());
		Robolectric.buildService(SyncService.class, sync).create().get().onHandleIntent(sync);
	}

	/** Keeps the answer an async store read gives. */
	private static class Answer implements MobiusResponseCallback {
		volatile MobiusResponse response;

		@Override
		public void onCompleted(MobiusResponse response) {
			this.response = response;
		}

		JSONObject data() throws Exception {
			StoreTestSupport.await(() -> response != null);
			assertEquals(MobiusResponse.ResponseStatus.SUCCESS, response.getStatus());
			return response.getData().getJSONObject("data");
		}
	}

	@Test
	public void gameUserDataIsPushedByTheBackgroundSyncWhichClearsTheDirtyBit() throws Exception {
		StoreTestSupport.loginBsbUser(ctx);
		GameUserStore store = StoreFactory.getUserGameStore(ctx);
		// encrypted here, as Mobius stores game-user data by default; the server gets the plain value
		store.set("score", "120", true);
		assertEquals("120", store.get("score", null));

		runScheduledSync(DataTable.USER_GAME);

		assertEquals("120", server.get("gameuser", "GU_monsters_device-1.score"));
		assertTrue(db.getDirtyAll(DataTable.USER_GAME).isEmpty());
		assertEquals("120", store.get("score", null));
	}

	@Test
	public void gameUserDataMissingHereIsLoadedFromTheServerAndKept() throws Exception {
		StoreTestSupport.loginBsbUser(ctx);
		GameUserStore store = StoreFactory.getUserGameStore(ctx);
		server.put("gameuser", "GU_monsters_device-1.level", "7");
		assertEquals("1", store.get("level", "1"));

		Answer answer = new Answer();
		store.getValuesAsync(Arrays.asList("level"), answer);

		assertEquals("7", answer.data().getString("level"));
		assertEquals("7", store.get("level", "1"));
	}

	@Test
	public void gameCommonDataIsReadHereThenFromTheServer() throws Exception {
		GameCommonStore store = StoreFactory.getGameCommonStore(ctx);
		assertEquals("0", store.get("gold", "0"));
		server.put("gamecommon", "G_monsters.gold", "50");

		Answer answer = new Answer();
		store.getValuesAsync(Arrays.asList("gold"), answer);

		assertEquals("50", answer.data().getString("gold"));
		assertEquals("50", store.get("gold", "0"));
		assertTrue(db.getDirtyAll(DataTable.GAME_COMMON).isEmpty());
	}

	@Test
	public void statsLogIsSentByTheSyncAndThenDropped() throws Exception {
		StatsObject stats = new StatsObject("monsters", "level_end", "2026-12-17T20:00:00.000+0000")
				.setClassification("BSB|device-1").setFamily("3").setSpecies("");
		StoreFactory.getStatsStore(ctx).set(stats, false);
		assertEquals(1, db.getDirtyAll(DataTable.STATS).size());

		runScheduledSync(DataTable.STATS);

		List<String> sent = server.received("/stats/add");
		assertEquals(1, sent.size());
		JSONObject row = new JSONObject(sent.get(0));
		assertEquals("level_end", row.getString("kingdom"));
		assertEquals("BSB|device-1", row.getString("classification"));
		assertEquals("2026-12-17T20:00:00.000+0000", row.getString("date"));
		assertTrue(db.getAll(DataTable.STATS).isEmpty());
	}
}
