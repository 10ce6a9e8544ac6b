/*
 * Runs A/B testing init against a server serving monsters_abtesting.json, then checks the values
 * written into marked fields of a game object, downloaded files, experiment logs and the dialog
 * experiment shown through Mobius. setUp resets process state with GameHost.newProcess, points the
 * store base path and the A/B testing URL in shared preferences at the server, and stores a BSB
 * user. init() records the callbacks in events as "done" or "file <name>". A second app start is
 * simulated with another newProcess to check what A/B testing keeps between starts.
 */
package com.dalsavia.games.abtesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.dalsavia.games.host.GameHost;
import com.dalsavia.games.host.GameServer;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.store.DBController;
import com.dalsavia.games.social.store.DataTable;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.ui.MobiusDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A/B testing against the server stand-in serving the game's <gameId>_abtesting.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ABTestingTest {

	/** The game object: the fields A/B testing may set are marked. */
	public static class Game {
		@MobiusVariable
		int lives = 5;
		@MobiusVariable
		float speed = 1f;
		@MobiusVariable
		double bonus = 0.5;
		@MobiusVariable
		long coins = 1;
		@MobiusVariable
		boolean night;
		@MobiusVariable
		String theme = "plain";
		String notMarked = "plain";
	}

	/** One field per expression rule; "yes" where an experiment that holds set it. */
	public static class Rules {
		/**
		 * Each in-rule sets its field to "yes" and each out-rule to "wrong", so a field ends "yes"
		 * only when its in-rule held and its out-rule did not.
		 */
		@MobiusVariable
		String version = "no", os = "no", percent = "no", custom = "no";
	}

	private Context ctx;
	private GameServer server;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		GameHost.newProcess();
		ctx = RuntimeEnvironment.getApplication();
		server = GameServer.start();
		// Committed before init, so A/B testing fetches from the server's URLs.
		ctx.getSharedPreferences("BGS_shared_preferences", 0).edit()
				.putString(ConfigVariable.STORE_BASEPATH.toString(), server.baseUrl())
				.putString(ABTesting.ABTESTING_URL_NAME, server.baseUrl() + "/common/abtesting/").commit();
		// The gameuser key used in expressionRules, GU_monsters_device-1.GUCUSTOMKEY, is built
		// from this user's id without the "BSB|" prefix.
		new BSBProfileUser("BSB|device-1", "Ada", null, null, null, null, null, null, null, null, null, null).store(ctx);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void experimentThatHoldsSetsSavesLogsAndDownloadsOnce() throws Exception {
		server.putFile("/files/level1.json", "{\"level\":1}");
		// e1 holds and sets lives plus a FILE field; e2 fails its expression; e3 is inactive, so
		// it is ignored even though its expression is true.
		serveExperiments("{\"id\":\"e1\",\"active\":true,\"expression\":\"APP_VERSION >= 1\",\"fields\":["
				+ "{\"name\":\"lives\",\"type\":\"INTEGER\",\"value\":9},"
				+ "{\"name\":\"level1.json\",\"type\":\"FILE\",\"value\":\"" + server.baseUrl() + "/files/level1.json\"}]},"
				+ "{\"id\":\"e2\",\"active\":true,\"expression\":\"APP_VERSION > 1000\",\"fields\":[{\"name\":\"theme\",\"type\":\"STRING\",\"value\":\"dark\"}]},"
				+ "{\"id\":\"e3\",\"active\":false,\"expression\":\"true\",\"fields\":[{\"name\":\"theme\",\"type\":\"STRING\",\"value\":\"off\"}]}");

		Game game = new Game();
		init(game);
		// The file download reports apart from the init callback, so both events are awaited.
		await(() -> events.contains("done") && events.contains("file level1.json"));
		assertEquals(9, game.lives);
		assertEquals("plain", game.theme);
		// The file is saved under getABTestingFileBasePath with the field's name.
		assertEquals("{\"level\":1}", new String(Files.readAllBytes(
				new File(ABTesting.getABTestingFileBasePath(ctx), "level1.json").toPath()), StandardCharsets.UTF_8));

		GameHost.newProcess(); // the next start of the app
		Game next = new Game();
		init(next);
		// Checked right after init with no waiting, so the value comes from what the first start
		// saved.
		assertEquals(9, next.lives);
		// Three events in all: done, then the file, then done for the second start, so the file is
		// not fetched again.
		await(() -> events.size() == 3);
		assertEquals("done", events.get(2));
		// e1 is logged once across both starts; e2 never held, so it is never logged.
		assertEquals(1, experimentLogs("e1"));
		assertEquals(0, experimentLogs("e2"));
	}

	@Test
	public void fieldTypesAreSetAndRestored() throws Exception {
		// INTEGER 7.9 becomes 7 (cut, not rounded), NUMBER fills a float (2.5) and a double
		// (0.25), and INTEGER 12 also fills a long.
		serveExperiments("{\"id\":\"types\",\"active\":true,\"expression\":\"true\",\"fields\":["
				+ "{\"name\":\"lives\",\"type\":\"INTEGER\",\"value\":7.9},"
				+ "{\"name\":\"speed\",\"type\":\"NUMBER\",\"value\":2.5},"
				+ "{\"name\":\"bonus\",\"type\":\"NUMBER\",\"value\":0.25},"
				+ "{\"name\":\"coins\",\"type\":\"INTEGER\",\"value\":12},"
				+ "{\"name\":\"night\",\"type\":\"BOOLEAN\",\"value\":true},"
				+ "{\"name\":\"theme\",\"type\":\"STRING\",\"value\":\"dark\"},"
				+ "{\"name\":\"notMarked\",\"type\":\"STRING\",\"value\":\"dark\"}]}");
		Game game = new Game();
		init(game);
		await(() -> events.contains("done"));

		GameHost.newProcess(); // the next start of the app
		Game restored = new Game();
		init(restored);
		for (Game g : new Game[] { game, restored }) {
			assertEquals(7, g.lives);
			assertEquals(2.5f, g.speed, 0f);
			assertEquals(0.25, g.bonus, 0.0);
			assertEquals(12L, g.coins);
			assertTrue(g.night);
			assertEquals("dark", g.theme);
			// notMarked is named by the experiment but has no annotation, so it keeps "plain".
			assertEquals("plain", g.notMarked);
		}
		// One "done" per start, so two in all.
		await(() -> events.size() == 2);
	}

	@Test
	public void experimentWithoutExpressionStillEndsInit() throws Exception {
		// An active experiment with no expression must not stop init from reporting done.
		serveExperiments("{\"id\":\"noExpression\",\"active\":true,\"fields\":[]}");
		init(new Game());
		await(() -> events.contains("done"));
	}

	@Test
	public void expressionRules() throws Exception {
		// The user's custom key holds "vip,beta", so GUCUSTOMKEY=="vip" holds and =="gold" does
		// not.
		server.put("gameuser", "GU_monsters_device-1.GUCUSTOMKEY", "vip,beta");
		// Stored buckets 30 and 80: PERC_USERS <= 50 holds for percIn and not for percOut, and the
		// last assertion shows the stored 30 is kept, not redrawn.
		ctx.getSharedPreferences(ABTesting.ABTEST_SHARED_PREF_NAME, 0).edit().putInt("percIn", 30).putInt("percOut", 80).commit();
		// Each \\\" in the Java source becomes \" in the JSON, which is a quote inside the
		// expression; OS_VERSION is expected to read UNKNOWN_VERSION under this runtime.
		serveExperiments(rule("verIn", "APP_VERSION == 1", "version", "yes") + "," + rule("verOut", "APP_VERSION == 2", "version", "wrong")
				+ "," + rule("osIn", "OS_VERSION.equals(\\\"UNKNOWN_VERSION\\\")", "os", "yes")
				+ "," + rule("osOut", "OS_VERSION.equals(\\\"KITKAT\\\")", "os", "wrong")
				+ "," + rule("percIn", "PERC_USERS <= 50", "percent", "yes") + "," + rule("percOut", "PERC_USERS <= 50", "percent", "wrong")
				+ "," + rule("keyIn", "GUCUSTOMKEY==\\\"vip\\\"", "custom", "yes")
				+ "," + rule("keyOut", "GUCUSTOMKEY==\\\"gold\\\"", "custom", "wrong"));
		Rules rules = new Rules();
		init(rules);
		await(() -> events.contains("done"));
		assertEquals("yes", rules.version);
		assertEquals("yes", rules.os);
		assertEquals("yes", rules.percent);
		assertEquals("yes", rules.custom);
		assertEquals(30, ctx.getSharedPreferences(ABTesting.ABTEST_SHARED_PREF_NAME, 0).getInt("percIn", 0));
	}

	@Test
	public void selectedDialogExperimentOpensOnceThroughMobius() throws Exception {
		// d1 holds and d0 does not, so openMobiusDialog shows d1 with its texts and colours.
		server.putFile("/common/abtesting/monsters_abtesting.json", "{\"experiments\":[],\"dialogExperiments\":["
				+ "{\"id\":\"d1\",\"active\":true,\"expression\":\"true\",\"dialog\":{\"dialogType\":\"X_PROMO\","
				+ "\"title\":\"Try Dragons\",\"messageBody\":\"Our other game\",\"extraMessage\":\"com.example.dragons\","
				+ "\"titleBarColor\":\"#FF0000\",\"titleTextColor\":\"#00FF00\",\"messageTextColor\":\"#0000FF\",\"backgroundColor\":\"#FFFF00\"}},"
				+ "{\"id\":\"d0\",\"active\":true,\"expression\":\"APP_VERSION > 1000\",\"dialog\":{\"dialogType\":\"RATE_APP\"}}],"
				+ "\"defaultFields\":[]}");
		init(new Game());
		await(() -> events.contains("done"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Mobius mobius = new Mobius.Builder(activity).build();
		final List<MobiusResponse> answers = new ArrayList<MobiusResponse>();
		MobiusResponseCallback callback = new MobiusResponseCallback() {
			@Override
			public void onCompleted(MobiusResponse response) {
				answers.add(response);
			}
		};

		mobius.openMobiusDialog(callback);
		MobiusDialog dialog = (MobiusDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView title = (TextView) dialog.findViewById(id("dialog_title"));
		TextView text = (TextView) dialog.findViewById(id("dialog_text"));
		assertEquals("Try Dragons", title.getText().toString());
		assertEquals("Our other game", text.getText().toString());
		// Six-digit colours gain full alpha: "#00FF00" reads as 0xFF00FF00.
		assertEquals(0xFF00FF00, title.getCurrentTextColor());
		assertEquals(0xFF0000FF, text.getCurrentTextColor());
		assertEquals(0xFFFF0000, ((ColorDrawable) dialog.findViewById(id("headerLayout")).getBackground()).getColor());
		assertEquals(0xFFFFFF00, ((ColorDrawable) dialog.findViewById(id("dialog_parent_layout")).getBackground()).getColor());

		// The positive button on this dialog type opens the market link for the package in
		// extraMessage, answers with status 1036 and that package as params, and closes the
		// dialog.
		dialog.findViewById(id("positiveButton")).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.example.dragons", started.getDataString());
		assertEquals(1, answers.size());
		assertEquals(1036, answers.get(0).getData().getInt("statusCode"));
		assertEquals("com.example.dragons", answers.get(0).getData().getJSONObject("data").getString("params"));
		assertFalse(dialog.isShowing());

		// A second open shows no new dialog and answers FAILED with 1038.
		mobius.openMobiusDialog(callback);
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertEquals(MobiusResponse.ResponseStatus.FAILED, answers.get(1).getStatus());
		assertEquals(1038, answers.get(1).getData().getInt("statusCode"));
	}

	private int id(String name) {
		// Resolves a view id by its name at run time.
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	private static String rule(String id, String expression, String field, String value) {
		// Builds one active experiment whose single STRING field is set when the expression holds.
		return "{\"id\":\"" + id + "\",\"active\":true,\"expression\":\"" + expression + "\",\"fields\":[{\"name\":\"" + field
				+ "\",\"type\":\"STRING\",\"value\":\"" + value + "\"}]}";
	}

	private void serveExperiments(String experiments) {
		// Wraps the experiments in a full file with empty dialogExperiments and defaultFields.
		server.putFile("/common/abtesting/monsters_abtesting.json",
				"{\"experiments\":[" + experiments + "],\"dialogExperiments\":[],\"defaultFields\":[]}");
	}

	private void init(Object gameObject) {
		ABTesting.getInstance(ctx).init(gameObject, new ABTesting.OnABTesting() {
			@Override
			public void onABTestingInitDone() {
				events.add("done");
			}

			@Override
			public void onABTestingFileDone(String fileName) {
				events.add("file " + fileName);
			}
		});
	}

	private int experimentLogs(String experimentId) {
		int count = 0;
		// Counts dirty STATS rows that are experiment_log events whose family is the given
		// experiment id.
		for (String entry : DBController.getInstance(ctx).getDirtyAll(DataTable.STATS).values()) {
			if (entry.contains("\"experiment_log\"") && entry.contains("\"family\":\"" + experimentId + "\""))
				count++;
		}
		return count;
	}

	/**
	 * After GameHost.await the test sleeps 50 ms and idles the main looper, so callbacks posted
	 * there have run before the assertions.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		GameHost.await(condition);
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
