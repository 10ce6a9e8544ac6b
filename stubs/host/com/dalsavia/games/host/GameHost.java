package com.dalsavia.games.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingService;
import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.Promotion.PromoUtils;
import com.dalsavia.games.abtesting.ABTesting;
import com.dalsavia.games.filewriter.LeanPlumFiles;
import com.dalsavia.games.gplay.GPlayProducts;
import com.dalsavia.games.jellies.Jellies;
import com.dalsavia.games.social.impl.BSB;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.store.DBController;
import com.dalsavia.games.social.store.StoreFactory;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.hike.internal.HikeMessengerApp;
import com.dalsavia.hike.model.HikeUser;
import com.facebook.FacebookAccount;
import com.facebook.Session;
import com.google.android.gms.common.api.GoogleAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.model.people.Person;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;
import java.util.Arrays;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a game run (what Android and the user's device give the app): the app's data
 * folder, its signing certificate, the permissions the manifest asks for, the settings that point
 * every server address at the stand-in game server, the accounts on the device (Facebook, Google,
 * the messenger app), the Play store with a price for each product, the device's Android id, and
 * the launch of the game's launcher activity.
 */
public final class GameHost {

	public static final String PACKAGE = "com.dalsavia.games.monsters";

	private GameHost() {
	}

	private static GameServer sServer;
	private static PromoCouponsHost sPromo;
	private static FileLock sDataLock;

	/**
	 * Prepares a freshly installed app's device for a game run and returns the server stand-in.
	 * The server is started once for the whole run, as the SDK keeps its address for the process.
	 */
	public static GameServer prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
				new Signature[] { new Signature("6d6f6e7374657273") };
		File data = new File("/data/data/" + PACKAGE);
		data.mkdirs();
		if (sServer == null) {
			// The test forks share the one data folder: a run holds it until its JVM exits.
			sDataLock = FileChannel.open(new File(data.getParentFile(), PACKAGE + ".lock").toPath(),
					StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
			sServer = GameServer.start();
			sPromo = sServer.promo(PromoUtils.generateKey(app) + ConfigManager.getString(app, ConfigVariable.COUPON_APP_KEY));
		}
		GameServer server = sServer;
		newProcess();
		for (File file : data.listFiles()) {
			file.delete();
		}

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f6a9c2e1b3d5a70");
		PackageInfo info = app.getPackageManager().getPackageInfo(PACKAGE, PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);

		server.putFile("/config/Stages.plist", "<plist version=\"1.0\"><dict><key>stages</key><array/></dict></plist>");
		server.putFile("/config/GameConfig.json", "{\"lives\": 5}");
		server.putFile("/config/Quests.json", "{\"quests\": []}");
		server.putFile("/config/DailyBonus.json", "{\"bonus\": [10]}");
		server.putFile("/images/GameOver.png", image());
		app.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE).edit()
				.putString("BGS_storage_base_path", server.baseUrl())
				.putString("BGS_coupons_base_path", server.baseUrl())
				.putString("BGS_promo_base_path", server.baseUrl())
				.putString("BGS_abtesting_base_url", server.url("/abtesting/"))
				.putString("BGS_url_shortener", server.url("/shortener/create?url="))
				.putString("stages", server.url("/config/Stages.plist"))
				.putString("gameconfig", server.url("/config/GameConfig.json"))
				.putString("quest", server.url("/config/Quests.json"))
				.putString("dailybonus", server.url("/config/DailyBonus.json"))
				.putString("BGS_reminder_image_url", server.url("/images/GameOver.png"))
				.commit();

		FacebookAccount.reset();
		Session.setActiveSession(null);
		GoogleAccount.reset();
		FacebookAccount.setUser(new JSONObject().put("id", "1001").put("name", "Dadi Ma").put("first_name", "Dadi")
				.put("last_name", "Ma").put("email", "dadi@example.com"),
				Arrays.asList(new JSONObject().put("id", "1002").put("name", "Asha").put("installed", true),
						new JSONObject().put("id", "1003").put("name", "Bala")));
		GoogleAccount.setSignedInPlayer("dadi@example.com",
				new Person("g-1", "Dadi Ma", "Dadi", null, "Ma", "1950-01-01", 1, "http://127.0.0.1/dadi.png"));
		GoogleAccount.setVisiblePeople(Arrays.asList(
				new Person("g-2", "Asha", "Asha", null, null, null, 1, null),
				new Person("g-3", "Bala", "Bala", null, null, null, 0, null)));
		GoogleAccount.setConnectedPlayers(Arrays.asList(new Player("g-2", "Asha", null)));
		HikeMessengerApp.install(new HikeUser("h-1", "Dadi", false, true, null),
				Arrays.asList(new HikeUser("h-2", "Asha", true, true, null),
						new HikeUser("h-3", "Chitra", false, false, null)));

		PackageInfo store = new PackageInfo();
		store.packageName = InAppBillingService.PLAY_STORE_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(store);
		int rupees = 10;
		for (String sku : GPlayProducts.getAllProducts()) {
			InAppBillingService.setPrice(sku, "Rs " + rupees);
			rupees += 10;
		}
		return server;
	}

	/** The run's coupons, promotion, install-statistics and shortener paths, with the app's key. */
	public static PromoCouponsHost promo() {
		return sPromo;
	}

	/**
	 * Starts the app as a new process would: the SDK's process-wide state (Mobius' config, BSB's
	 * user, the database and stores, A/B testing, the promotions, the config-file count) starts
	 * empty. Robolectric gives each test a new Application but keeps the app's static fields.
	 */
	public static void newProcess() throws Exception {
		DBController db = (DBController) setStatic(DBController.class, "dbController", null);
		if (db != null) {
			db.close();
		}
		setStatic(DBController.class, "isSyncSetup", false);
		for (String store : new String[] { "userGameStorage", "statsStorage", "gameCommonStorage" }) {
			setStatic(StoreFactory.class, store, null);
		}
		setStatic(Mobius.class, "initialized", false);
		setStatic(BSB.class, "mCurrentUser", null);
		setStatic(ABTesting.class, "instance", null);
		setStatic(PromoSingleton.class, "instance", null);
		LeanPlumFiles.currentCount = 0;
	}

	/** Sets a static field and returns its old value. */
	private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, value);
		return old;
	}

	/** Runs the main looper until the condition holds (background work ends on the main thread). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A small PNG, as the game's image server holds. */
	public static byte[] image() {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 60, 60));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** Launches the game's launcher activity as Android does, and resumes it. */
	public static ActivityController<Jellies> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(PACKAGE, Jellies.class.getName());
		return Robolectric.buildActivity(Jellies.class, launcher).setup();
	}
}
