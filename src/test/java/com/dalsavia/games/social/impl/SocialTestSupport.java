package com.dalsavia.games.social.impl;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.dalsavia.games.host.GameServer;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.facebook.FacebookAccount;
import com.facebook.Session;
import com.google.android.gms.common.api.GoogleAccount;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the Facebook and Google+ tests share: the accounts a run gives, and waiting for answers. */
public class SocialTestSupport {
	private static final String PICTURE = "picture:{data:{url:'http://127.0.0.1/p.png',is_silhouette:true}}";

	/** Ann (id 100) with Bob (101, uses the app), Cid (102), Dee (103) and Eve (104). */
	public static void giveFacebookAccount() throws JSONException {
		FacebookAccount.reset();
		Session.setActiveSession(null);
		FacebookAccount.setUser(new JSONObject("{id:'100',first_name:'Ann',last_name:'Lee',name:'Ann Lee',"
				+ "gender:'female',birthday:'07/15/1990',email:'ann@example.com'}"), Arrays.asList(
				new JSONObject("{id:'101',first_name:'Bob',name:'Bob Roe',installed:true}"),
				new JSONObject("{id:'102',first_name:'Cid',name:'Cid Poe',installed:false," + PICTURE + "}"),
				new JSONObject("{id:'103',first_name:'Dee',name:'Dee Moe'," + PICTURE + "}"),
				new JSONObject("{id:'104',first_name:'Eve',name:'Eve Doe'," + PICTURE + "}")));
	}

	/** A device with an Android id, the app installed with the permissions it asks for, and an activity of it. */
	public static Activity activity() throws Exception {
		GoogleAccount.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Logs in as Mobius.handleFacebookLogin does: read scopes, then the publish scopes. */
	public static FacebookV2 facebookLogin(Activity activity, List<LoginStatus> logins, FacebookScope... scopes) {
		final FacebookV2 facebook = new FacebookV2(activity);
		facebook.onCreate(null);
		FBConfig config = new FBConfig("app", "secret", Arrays.asList(scopes));
		facebook.setFBConfig(config);
		facebook.setSocialNetworkListener((network, status, e) -> logins.add(status));
		facebook.login();
		idle();
		if (facebook.signedIn() && !config.getPublishPermissions().isEmpty()) {
			facebook.requestPublishPermissions();
			idle();
		}
		return facebook;
	}

	/** Mobius created for the activity, with its storage on the given server. */
	public static Mobius mobiusOn(Activity activity, GameServer server) throws Exception {
		activity.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE).edit()
				.putString("BGS_storage_base_path", server.baseUrl()).commit();
		Mobius mobius = new Mobius.Builder(activity).build();
		mobius.onCreate(activity, null);
		Mobius.mStorageBasePath = server.baseUrl(); // Mobius.init reads it once per process
		return mobius;
	}

	/** Waits (running the main looper) until the list has an entry. */
	public static void awaitNotEmpty(List<?> list) throws InterruptedException {
		for (int i = 0; i < 500 && list.isEmpty(); i++) {
			idle();
			Thread.sleep(10);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the call and waits (running the main looper) for the response its callback gets. */
	public static MobiusResponse await(Consumer<MobiusResponseCallback> call) throws InterruptedException {
		final AtomicReference<MobiusResponse> response = new AtomicReference<MobiusResponse>();
		call.accept(r -> response.set(r));
		for (int i = 0; i < 500 && response.get() == null; i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
		assertNotNull("no response", response.get());
		return response.get();
	}
}
