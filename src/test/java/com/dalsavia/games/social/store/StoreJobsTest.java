/*
 * Drives the store's background jobs end to end. Values are written through Mobius or the stores,
 * and the sync the store scheduled with AlarmManager is taken from the Robolectric shadow and run
 * directly. Results are checked both on GameServer and in the local DBController tables. Setup
 * resets the singletons, starts the server and puts its base URL in the shared preference before
 * Mobius is initialised, so each sync and async load goes to this server. Async reads are checked
 * through Answer, which runs the main looper until the callback fires.
 */
package com.dalsavia.games.social.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dalsavia.games.host.GameServer;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The store jobs as the game runs them through Mobius, against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	/**
	 * Started for each test and stopped in tearDown, so what received() returns comes only from
	 * this test.
	 */
	private GameServer server;
	private Context ctx;
	private DBController db;
	private Mobius mobius;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.reset();
		server = GameServer.start();
		ctx = RuntimeEnvironment.getApplication();
		// Must come before StoreTestSupport.mobius: runScheduledSync checks that the sync intent
		// carries this base path.
		ctx.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE).edit()
				.putString("BGS_storage_base_path", server.baseUrl()).commit();
		db = DBController.getInstance(ctx);
		mobius = StoreTestSupport.mobius(ctx);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the sync the store scheduled, for one table. */
	private void runScheduledSync(DataTable table) {
		// Peeks at the next alarm without removing it; its PendingIntent's saved intent must
		// target SyncService with this server's base path.
		ScheduledAlarm alarm = shadowOf(ctx.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		Intent sync = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
		assertEquals(server.baseUrl(), sync.getStringExtra("basepath"));
		// The test sets storageName itself, so each run syncs only the named table. onHandleIntent
		// is called directly, so the sync finishes on the test thread before this returns.
		sync.putExtra("storageName", table.toString());
		Robolectric.buildService(SyncService.class, sync).create().get().onHandleIntent(sync);
	}

	/** The keys of every mset the server received on path, in order. */
	private List<String> sentKeys(String path) throws Exception {
		// Each received body is a JSON object whose values object maps keys to values. Keys from
		// all bodies are appended in order, so a key resent by a later sync appears twice.
		List<String> keys = new ArrayList<String>();
		for (String body : server.received(path))
			for (Iterator<String> it = new JSONObject(body).getJSONObject("values").keys(); it.hasNext();)
				keys.add(it.next());
		return keys;
	}

	/** Keeps the answer an async store read gives. */
	private static class Answer implements MobiusResponseCallback {
		/**
		 * Volatile so the polling in data() sees a response written on another thread.
		 */
		volatile MobiusResponse response;

		@Override
		public void onCompleted(MobiusResponse response) {
			this.response = response;
		}

		JSONObject data() throws Exception {
			// Runs the main looper until onCompleted has fired, then requires SUCCESS and unwraps
			// the nested data object.
			StoreTestSupport.await(() -> response != null);
			assertEquals(MobiusResponse.ResponseStatus.SUCCESS, response.getStatus());
			return response.getData().getJSONObject("data");
		}
	}

	@Test
	public void gameUserDataIsPushedByTheBackgroundSyncWhichClearsTheDirtyBit() throws Exception {
		StoreTestSupport.loginBsbUser(ctx);
		// stored encrypted, Mobius's default; the server gets the plain value
		mobius.setGameUserData("score", "120");
		assertEquals("120", mobius.getGameUserData("score", null));

		// After the sync the server holds the plain value under the full key built from the BSB
		// user's id. The local row stays readable once its dirty bit is cleared.
		runScheduledSync(DataTable.USER_GAME);

		assertEquals("120", server.get("gameuser", "GU_monsters_device-1.score"));
		assertTrue(db.getDirtyAll(DataTable.USER_GAME).isEmpty());
		assertEquals("120", mobius.getGameUserData("score", null));
	}

	@Test
	public void gameUserDataOfTwoBatchesIsSentKeyByKeyAndStaysDirtyWhileTheServerFails() throws Exception {
		StoreTestSupport.loginBsbUser(ctx);
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < 15; i++)
			values.put("k" + i, "v" + i);
		mobius.setGameUserData(values);

		server.answerError("/gameuser/mset", 500);
		runScheduledSync(DataTable.USER_GAME);
		// Each of the 15 keys goes out exactly once even though the server answers 500, so one
		// sync run does not retry. Every row stays dirty for the next run.
		List<String> sent = sentKeys("/gameuser/mset");
		assertEquals(15, new HashSet<String>(sent).size());
		assertEquals(15, sent.size());
		assertEquals(15, db.getDirtyAll(DataTable.USER_GAME).size());

		// With answerError given 0 the next sync succeeds: it resends all 15 keys, so 30 are
		// recorded in total, and every dirty bit is cleared.
		server.answerError("/gameuser/mset", 0);
		runScheduledSync(DataTable.USER_GAME);
		assertEquals(30, sentKeys("/gameuser/mset").size());
		assertEquals("v14", server.get("gameuser", "GU_monsters_device-1.k14"));
		assertEquals("v0", server.get("gameuser", "GU_monsters_device-1.k0"));
		assertTrue(db.getDirtyAll(DataTable.USER_GAME).isEmpty());
	}

	@Test
	public void friendsAloneAreSyncedToTheServerTheSyncIsGiven() throws Exception {
		// The user's nid row is inserted straight into USER, giving the friends sync its owner key
		// U_FB|7; storeFriendIds then writes the friend list to be synced.
		db.insert("U_FB|7.nid", "FB|7", DataTable.USER, false);
		new UserStore(ctx).storeFriendIds(Arrays.asList("FB|8"));

		runScheduledSync(DataTable.FRIENDS);

		// The server keeps the list under U_FB|7.friends in DuckTypeConvertor's string form, and
		// the FRIENDS dirty set is then empty.
		assertEquals(DuckTypeConvertor.valueOf((Object) Arrays.asList("FB|8")), server.get("user", "U_FB|7.friends"));
		assertTrue(db.getDirtyAll(DataTable.FRIENDS).isEmpty());
	}

	@Test
	public void stoppedSyncIsUnscheduledUntilAStoreSetsItUpAgain() throws Exception {
		// Building a UserStore schedules the sync alarm. syncstop cancels it, and the next store
		// schedules it again.
		new UserStore(ctx);
		ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
		assertNotNull(alarms.peekNextScheduledAlarm());
		db.syncstop();
		assertNull(alarms.peekNextScheduledAlarm());
		new UserStore(ctx);
		assertNotNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void tournamentValuesAreLoadedFromTheServerAndReported() throws Exception {
		server.put("gametournament", "GT_monsters.cup", "3");
		Answer answer = new Answer();
		// The loader is built directly with the full tournament key and this server's base URL,
		// and it reports the server's value under that same key.
		new StoreDataLoaderAsync(new ArrayList<String>(Arrays.asList("GT_monsters.cup")), answer,
				StoreDataLoaderAsync.StoreType.GAME_TOURNAMENT_STORE, server.baseUrl(), db).execute();
		assertEquals("3", answer.data().getString("GT_monsters.cup"));
	}

	@Test
	public void gameUserDataMissingHereIsLoadedFromTheServerAndKept() throws Exception {
		StoreTestSupport.loginBsbUser(ctx);
		server.put("gameuser", "GU_monsters_device-1.level", "7");
		// No local row yet, so the synchronous read gives the default.
		assertEquals("1", mobius.getGameUserData("level", "1"));

		Answer answer = new Answer();
		// The async read takes short names, fetches the full key from the server and answers under
		// the short name. It also keeps the value, so the following synchronous read returns 7.
		mobius.getGameUserDataAsync(Arrays.asList("level"), answer);

		assertEquals("7", answer.data().getString("level"));
		assertEquals("7", mobius.getGameUserData("level", "1"));
	}

	@Test
	public void gameCommonDataIsReadHereThenFromTheServer() throws Exception {
		assertEquals("0", mobius.getGameCommonData("gold", "0"));
		server.put("gamecommon", "G_monsters.gold", "50");

		Answer answer = new Answer();
		mobius.getGameCommonDataAsync(Arrays.asList("gold"), answer);

		assertEquals("50", answer.data().getString("gold"));
		assertEquals("50", mobius.getGameCommonData("gold", "0"));
		// Values fetched into the game-common cache are not dirty, so a sync would not send them
		// back.
		assertTrue(db.getDirtyAll(DataTable.GAME_COMMON).isEmpty());
	}

	@Test
	public void statsLogIsSentByTheSyncAndThenDropped() throws Exception {
		StatsObject stats = new StatsObject("monsters", "level_end", "2026-12-17T20:00:00.000+0000")
				.setClassification("BSB|device-1").setFamily("3").setSpecies("");
		// The log is held as one dirty STATS row until the sync sends it.
		mobius.addStatsLog(stats);
		assertEquals(1, db.getDirtyAll(DataTable.STATS).size());

		runScheduledSync(DataTable.STATS);

		// One body per row; the kingdom field carries the event name given to StatsObject. After a
		// successful send the row is deleted, not only cleaned, so the table ends empty.
		List<String> sent = server.received("/stats/add");
		assertEquals(1, sent.size());
		JSONObject row = new JSONObject(sent.get(0));
		assertEquals("level_end", row.getString("kingdom"));
		assertEquals("BSB|device-1", row.getString("classification"));
		assertEquals("2026-12-17T20:00:00.000+0000", row.getString("date"));
		assertTrue(db.getAll(DataTable.STATS).isEmpty());
	}
}
