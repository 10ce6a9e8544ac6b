/*
 * Wraps the Facebook SDK's Session and Request classes. login opens or reuses the active session,
 * and mStatusCallback turns session state changes into onLogin calls on the listener. Graph reads
 * go through newRequest, which reads the active session at call time. Asynchronous calls answer
 * through MobiusResponseCallback with payloads wrapped as {"data": ...}, while getCurrentUser
 * blocks. Graph users become FBUser through userFromGraph and the attribute getUser, and the JSON
 * getUser reads stored users back. setFBConfig and setSocialNetworkListener must be called before
 * login, which uses both without checks.
 */
package com.dalsavia.games.social.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.FBError;
import com.dalsavia.games.social.impl.facebook.FBListener;
import com.dalsavia.games.social.impl.facebook.FBRequest;
import com.dalsavia.games.social.impl.facebook.FBUser;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.dalsavia.games.social.util.UserKey;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook login through the Facebook SDK session, and the Graph calls the game makes: the user,
 * friends in the app and invitable friends, app requests and feed posts. Results reach the
 * callbacks as MobiusResponses with the FB_* types and codes.
 */
public class FacebookV2 implements SocialNetwork {

	private static final String TAG = "FacebookV2";
	/**
	 * The nid prefix for Facebook, returned by getNetworkId and used when userFromGraph builds
	 * nids.
	 */
	private static final String NETWORK_ID = SocialNetworkID.SNID_FACEBOOK.getName();
	/**
	 * picture supplies both the image URL and the silhouette flag.
	 */
	private static final String USER_FIELDS = "id,first_name,middle_name,last_name,name,gender,birthday,email,picture";
	/**
	 * No picture here, so app friends get the Graph picture URL fallback in userFromGraph and a
	 * silhouette flag of false; installed is what getAppFriendsAsync filters on.
	 */
	private static final String APP_FRIENDS_FIELDS = "id,first_name,last_name,name,gender,birthday,email,installed";
	private static final String INVITABLE_FRIENDS_FIELDS = "first_name,id,last_name,middle_name,name,picture";

	/**
	 * Context for new sessions, open requests and the request dialog.
	 */
	private Activity mActivity = null;
	private FBConfig mFBConfig = null;
	private SocialNetworkListener mSocialNetworkListener = null;

	/** Reports every opened or failed session state to the login listener. */
	private final Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d(TAG, "Session state " + state);
			// Without a listener, state changes are only logged.
			if (mSocialNetworkListener == null) {
				return;
			}
			// An exception wins over the state. States that are neither errored nor opened, such
			// as opening or closed, are not reported.
			if (exception != null) {
				mSocialNetworkListener.onLogin(FacebookV2.this, LoginStatus.FAILED, exception);
			} else if (state.isOpened()) {
				mSocialNetworkListener.onLogin(FacebookV2.this, LoginStatus.SUCCESS, null);
			}
		}
	};

	public FacebookV2(Activity activity) {
		mActivity = activity;
	}

	public void setFBConfig(FBConfig config) {
		mFBConfig = config;
	}

	public void setSocialNetworkListener(SocialNetworkListener listener) {
		mSocialNetworkListener = listener;
	}

	public SocialNetworkListener getSocialNetworkListener() {
		return mSocialNetworkListener;
	}

	public Context getContext() {
		return mActivity;
	}

	public String getNetworkId() {
		return NETWORK_ID;
	}

	/**
	 * Opens a new session with the read permissions of the config; an open session that already
	 * has them is reported as a login at once, one that lacks some is closed and opened again.
	 */
	public void login() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// The callback is attached so later changes, such as a publish permission grant, also
			// reach the listener. Here SUCCESS is reported synchronously, inside login.
			if (session.getPermissions().containsAll(mFBConfig.getReadPermissions())) {
				session.addCallback(mStatusCallback);
				mSocialNetworkListener.onLogin(this, LoginStatus.SUCCESS, null);
				return;
			}
			// Detached before closing, so the old session's close never reaches the listener.
			session.removeCallback(mStatusCallback);
			session.closeAndClearTokenInformation();
		}
		// The new session becomes the active one before openForRead, so signedIn and newRequest
		// see it; the outcome arrives later through mStatusCallback.
		session = new Session.Builder(mActivity).setApplicationId(mFBConfig.getAppId()).build();
		Session.setActiveSession(session);
		session.openForRead(new Session.OpenRequest(mActivity).setPermissions(mFBConfig.getReadPermissions())
				.setCallback(mStatusCallback));
	}

	/** The outcome reaches the login listener as a second login. */
	public void requestPublishPermissions() {
		List<String> permissions = new ArrayList<String>();
		// Scopes are turned into permission strings. getActiveSession must be non-null, so call
		// this only after login.
		for (FacebookScope scope : mFBConfig.getPublishPermissions()) {
			permissions.add(scope.getPermission());
		}
		Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, permissions));
	}

	public boolean signedIn() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public boolean hasPermission(String permission) {
		// signedIn is checked first, so no session gives false without reading any permissions.
		return signedIn() && Session.getActiveSession().getPermissions().contains(permission);
	}

	public void signOut() {
		Session session = Session.getActiveSession();
		if (session != null) {
			// Also clears the cached token, so the next login cannot reuse it.
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Blocks on the Graph request; call it off the UI thread.
	 */
	public SocialUser getCurrentUser() throws IllegalLoginStateException, NetworkErrorException {
		// Checked before any network work.
		if (!signedIn()) {
			throw new IllegalLoginStateException("Facebook session is not opened");
		}
		// executeAndWait blocks until Graph answers.
		Response response = newRequest("me", USER_FIELDS, HttpMethod.GET).executeAndWait();
		if (response.getGraphObject() == null) {
			// The exception text is the Graph error message.
			throw new NetworkErrorException(response.getError().getErrorMessage());
		}
		return userFromGraph(response.getGraphObject().getInnerJSONObject());
	}

	/**
	 * Gives {"data": user.toJsonObject()} with FB_USER_FETCHED, or FB_USER_NOT_FETCHED.
	 */
	public void getCurrentUserAsync(final MobiusResponseCallback callback) {
		// No signedIn check here; without a session, newRequest just omits the access token.
		Request request = newRequest("me", USER_FIELDS, HttpMethod.GET);
		request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getGraphObject() == null) {
					callback.onCompleted(failure(MobiusResponseType.FB_GET_USER, MobiusResponseCode.FB_USER_NOT_FETCHED, response));
					return;
				}
				FBUser user = userFromGraph(response.getGraphObject().getInnerJSONObject());
				callback.onCompleted(success(MobiusResponseType.FB_GET_USER, MobiusResponseCode.FB_USER_FETCHED, user.toJsonObject()));
			}
		});
		// Returns at once; the result arrives only through the callback.
		Request.executeBatchAsync(request);
	}

	/**
	 * Friends who do not use the app, each with its invitable token as request token and no nid.
	 */
	public void getInvitableFriendsAsync(final MobiusResponseCallback callback) {
		Request request = newRequest("me/invitable_friends", INVITABLE_FRIENDS_FIELDS, HttpMethod.GET);
		request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getGraphObject() == null) {
					callback.onCompleted(failure(MobiusResponseType.FB_GET_FRIENDS, MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, response));
					return;
				}
				JSONArray friends = new JSONArray();
				JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
				// A reply without a data array gives an empty list, still reported as success.
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject friend = data.optJSONObject(i);
					// Built directly rather than through userFromGraph. The Graph id here is the
					// invitable token and becomes fbRequestToken, while nid, birthdate, gender and
					// email stay null and there is no picture URL fallback.
					FBUser user = new FBUser(null, friend.optString("first_name", null), friend.optString("middle_name", null),
							friend.optString("last_name", null), friend.optString("name", null), null, null, null, null, null,
							pictureUrl(friend), null, friend.optString("id", null), isSilhouette(friend));
					friends.put(user.toJsonObject());
				}
				callback.onCompleted(success(MobiusResponseType.FB_GET_FRIENDS, MobiusResponseCode.FB_FRIENDS_FETCHED, friends));
			}
		});
		Request.executeBatchAsync(request);
	}

	/**
	 * Friends whose "installed" flag is true.
	 */
	public void getAppFriendsAsync(final MobiusResponseCallback callback) {
		Request request = newRequest("me/friends", APP_FRIENDS_FIELDS, HttpMethod.GET);
		request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getGraphObject() == null) {
					callback.onCompleted(failure(MobiusResponseType.FB_GET_APP_FRIENDS, MobiusResponseCode.FB_APP_FRIENDS_NOT_FETCHED, response));
					return;
				}
				JSONArray friends = new JSONArray();
				JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject friend = data.optJSONObject(i);
					// Only friends flagged installed are kept, so a reply where none have the app
					// still succeeds with [].
					if (friend.optBoolean("installed", false)) {
						friends.put(userFromGraph(friend).toJsonObject());
					}
				}
				callback.onCompleted(success(MobiusResponseType.FB_GET_APP_FRIENDS, MobiusResponseCode.FB_APP_FRIENDS_FETCHED, friends));
			}
		});
		Request.executeBatchAsync(request);
	}

	/**
	 * Shows the requests dialog; a sent request gives {"data": {"request": id}}.
	 */
	public void sendRequest(Bundle params, final MobiusResponseCallback callback) {
		// FBRequest gets the active session as it is when sendRequest runs.
		new FBRequest(mActivity, new FBListener() {
			@Override
			public void onSuccess(String requestId) {
				JSONObject data = new JSONObject();
				try {
					// The request id becomes the only field of data.
					data.put("request", requestId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCompleted(success(MobiusResponseType.FB_REQUEST, MobiusResponseCode.FB_REQUEST_SENT, data));
			}

			@Override
			public void onError(FBError error, String message) {
				// Any other FBError keeps the generic send-failed code; only cancel and network
				// errors get their own codes. The failure carries an empty {"data": {}} and the
				// dialog's message.
				MobiusResponseCode code = MobiusResponseCode.FB_REQUEST_SEND_FAILED;
				if (error == FBError.REQUEST_CANCELED) {
					code = MobiusResponseCode.FB_REQUEST_CANCELLED;
				} else if (error == FBError.REQUEST_NETWORK_ERROR) {
					code = MobiusResponseCode.FB_REQUEST_NETWOK_ERROR;
				}
				callback.onCompleted(Mobius.cretaeSocialResoponse(MobiusResponseType.FB_REQUEST, MobiusResponse.ResponseStatus.FAILED,
						code, emptyData(), new Exception(message)));
			}
		}, Session.getActiveSession()).sendRequestDialog(params);
	}

	/**
	 * The app requests the user has received, as Graph gives them.
	 */
	public void getAllRequestData(final MobiusResponseCallback callback) {
		// Null fields lets Graph return its default fields for each request.
		Request request = newRequest("me/apprequests", null, HttpMethod.GET);
		request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getGraphObject() == null) {
					callback.onCompleted(failure(MobiusResponseType.FB_REQUEST, MobiusResponseCode.FB_REQUEST_GET_DATA_FAILED, response));
					return;
				}
				JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
				// A missing data array becomes [] so a success always carries an array.
				callback.onCompleted(success(MobiusResponseType.FB_REQUEST, MobiusResponseCode.FB_REQUEST_GET_DATA_SUCCESS,
						data != null ? data : new JSONArray()));
			}
		});
		Request.executeBatchAsync(request);
	}

	public void deleteRequest(String requestId, MobiusResponseCallback callback) {
		// Delegates to the list form, so a single id gets the same deleted and failed shape.
		deleteRequest(Collections.singletonList(requestId), callback);
	}

	/**
	 * Deletes each request; {"data": {"deleted": [...], "failed": [...]}} with FB_REQUEST_DELETED
	 * when none failed, FB_REQUEST_NOT_DELETED otherwise.
	 */
	public void deleteRequest(final List<String> requestIds, final MobiusResponseCallback callback) {
		// Deletes run one after another inside doInBackground, each blocking; onPostExecute
		// reports on the UI thread.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONArray deleted = new JSONArray();
				JSONArray failed = new JSONArray();
				for (String requestId : requestIds) {
					// The request id is itself the Graph path. No graph object counts as failed,
					// whatever the cause.
					Response response = newRequest(requestId, null, HttpMethod.DELETE).executeAndWait();
					if (response.getGraphObject() != null) {
						deleted.put(requestId);
					} else {
						failed.put(requestId);
					}
				}
				JSONObject result = new JSONObject();
				try {
					result.put("deleted", deleted).put("failed", failed);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// For ids [a, b] where b fails, the result is {"deleted":["a"],"failed":["b"]},
				// wrapped in data and reported as not deleted. An empty id list gives two empty
				// arrays and a success.
				if (result.optJSONArray("failed").length() == 0) {
					callback.onCompleted(success(MobiusResponseType.FB_DELETE_REQUEST, MobiusResponseCode.FB_REQUEST_DELETED, result));
				} else {
					callback.onCompleted(Mobius.cretaeSocialResoponse(MobiusResponseType.FB_DELETE_REQUEST, MobiusResponse.ResponseStatus.FAILED,
							MobiusResponseCode.FB_REQUEST_NOT_DELETED, wrap(result), new Exception("Requests not deleted: " + result.optJSONArray("failed"))));
				}
			}
		}.execute();
	}

	/**
	 * Posts the bundle's fields (message, link, picture, ...) to the user's feed; needs the
	 * publish_actions permission.
	 */
	public void postOGStory(Bundle bundle, final MobiusResponseCallback callback) {
		// Built without newRequest, so the bundle is sent as given, with no fields or access_token
		// parameter added.
		Request request = new Request(Session.getActiveSession(), "me/feed", bundle, HttpMethod.POST);
		request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getGraphObject() == null) {
					callback.onCompleted(failure(MobiusResponseType.FB_POST_OG, MobiusResponseCode.FB_POST_OG_FAILED, response));
					return;
				}
				// Graph's own reply to the post is passed on as data.
				callback.onCompleted(success(MobiusResponseType.FB_POST_OG, MobiusResponseCode.FB_POST_OG_SUCCESS,
						response.getGraphObject().getInnerJSONObject()));
			}
		});
		Request.executeBatchAsync(request);
	}

	public void postFeed(String image, String message, String description, String link, String caption,
			MobiusResponseCallback callback) {
		// Maps the arguments onto the feed fields; image becomes picture.
		Bundle bundle = new Bundle();
		bundle.putString("picture", image);
		bundle.putString("message", message);
		bundle.putString("description", description);
		bundle.putString("link", link);
		bundle.putString("caption", caption);
		postOGStory(bundle, callback);
	}

	/**
	 * Reads back what FBUser.toJsonObject wrote; a missing "nid" throws. The stored birthdate
	 * ("1990/07/15") is put back in Facebook's form ("07/15/1990"), which FBUser converts again.
	 */
	public FBUser getUser(JSONObject userJson) throws JSONException {
		// Missing lists come back as empty lists, not null, and a missing is_silhouette as false.
		return new FBUser(userJson.getString("nid"), userJson.optString("fname", null), userJson.optString("mname", null),
				userJson.optString("lname", null), userJson.optString("nickName", null), toFacebookBirthday(userJson.optString("birthdate", null)),
				userJson.optString("gender", null), userJson.optString("email", null), listOf(userJson.optJSONArray("friendIds")),
				listOf(userJson.optJSONArray("token")), userJson.optString("imageUrl", null), listOf(userJson.optJSONArray("aliases")),
				userJson.optString("fbRequestToken", null), userJson.optBoolean("is_silhouette", false));
	}

	/**
	 * A Facebook user from its attributes; absent attributes stay null.
	 */
	@SuppressWarnings("unchecked")
	public static SocialUser getUser(String nid, Map<SocialUserAttribute, Object> attributes) {
		// Only a Boolean counts, so a missing key gives false. The casts throw ClassCastException
		// when a value has another type.
		Object silhouette = attributes.get(SocialUserAttribute.IS_SILHOUTTE);
		return new FBUser(nid, (String) attributes.get(SocialUserAttribute.USER_FNAME),
				(String) attributes.get(SocialUserAttribute.USER_MNAME), (String) attributes.get(SocialUserAttribute.USER_LNAME),
				(String) attributes.get(SocialUserAttribute.USER_NICK), (String) attributes.get(SocialUserAttribute.USER_BIRTHDATE),
				(String) attributes.get(SocialUserAttribute.USER_GENDER), (String) attributes.get(SocialUserAttribute.USER_EMAIL),
				(List<String>) attributes.get(SocialUserAttribute.USER_FRIENDS), (List<String>) attributes.get(SocialUserAttribute.USER_TOKEN),
				(String) attributes.get(SocialUserAttribute.USER_IMAGE_URL), (List<String>) attributes.get(SocialUserAttribute.USER_ALIASES),
				silhouette instanceof Boolean && (Boolean) silhouette);
	}

	public void onCreate(Bundle savedInstanceState) {
		// Attaches mStatusCallback to a session that already exists, so its later changes reach
		// the listener.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(mStatusCallback);
		}
	}

	/**
	 * Resume, pause and save need no work here.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands login and permission activity results back to the session, whose state changes
		// then reach mStatusCallback.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(mActivity, requestCode, resultCode, data);
		}
	}

	public void onDestroy() {
		// Detached because the active session is static SDK state and would otherwise keep calling
		// this instance's callback.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(mStatusCallback);
		}
	}

	private Request newRequest(String graphPath, String fields, HttpMethod method) {
		// Read per request. With no session, the request is built with a null session and no
		// access_token.
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();
		if (fields != null) {
			params.putString("fields", fields);
		}
		if (session != null) {
			params.putString("access_token", session.getAccessToken());
		}
		return new Request(session, graphPath, params, method);
	}

	private FBUser userFromGraph(JSONObject graphUser) {
		String id = graphUser.optString("id", null);
		Map<SocialUserAttribute, Object> attributes = new HashMap<SocialUserAttribute, Object>();
		attributes.put(SocialUserAttribute.USER_FNAME, graphUser.optString("first_name", null));
		attributes.put(SocialUserAttribute.USER_MNAME, graphUser.optString("middle_name", null));
		attributes.put(SocialUserAttribute.USER_LNAME, graphUser.optString("last_name", null));
		attributes.put(SocialUserAttribute.USER_NICK, graphUser.optString("name", null));
		attributes.put(SocialUserAttribute.USER_BIRTHDATE, graphUser.optString("birthday", null));
		String gender = graphUser.optString("gender", null);
		// Lowercased with the English locale, so "Male" becomes "male" whatever the device locale.
		attributes.put(SocialUserAttribute.USER_GENDER, gender != null ? gender.toLowerCase(Locale.ENGLISH) : null);
		attributes.put(SocialUserAttribute.USER_EMAIL, graphUser.optString("email", null));
		String pictureUrl = pictureUrl(graphUser);
		attributes.put(SocialUserAttribute.USER_IMAGE_URL, pictureUrl != null ? pictureUrl
				: id != null ? "https://graph.facebook.com/" + id + "/picture" : null);
		attributes.put(SocialUserAttribute.IS_SILHOUTTE, isSilhouette(graphUser));
		// The nid comes from UserKey with the Facebook prefix. The cast holds because the
		// attribute getUser always builds an FBUser.
		return (FBUser) getUser(UserKey.getUserNidFromUserId(id, NETWORK_ID), attributes);
	}

	private static String pictureUrl(JSONObject graphUser) {
		// Reads picture.data.url; any missing level gives null.
		JSONObject picture = graphUser.optJSONObject("picture");
		JSONObject data = picture != null ? picture.optJSONObject("data") : null;
		return data != null ? data.optString("url", null) : null;
	}

	private static boolean isSilhouette(JSONObject graphUser) {
		// Same path as pictureUrl; any missing level gives false.
		JSONObject picture = graphUser.optJSONObject("picture");
		JSONObject data = picture != null ? picture.optJSONObject("data") : null;
		return data != null && data.optBoolean("is_silhouette", false);
	}

	private static String toFacebookBirthday(String birthdate) {
		// "2001/12/03" becomes "12/03/2001". Null, or fewer than three parts such as "2001/12",
		// gives null, and parts beyond the third are dropped.
		String[] parts = birthdate != null ? birthdate.split("/") : new String[0];
		return parts.length > 2 ? parts[1] + "/" + parts[2] + "/" + parts[0] : null;
	}

	private static List<String> listOf(JSONArray array) {
		List<String> list = new ArrayList<String>();
		// A null array gives an empty list; optString turns non-string elements into text.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	private static JSONObject wrap(Object data) {
		// Every callback payload is built here as {"data": value}; if put fails, the exception is
		// printed and the object stays empty.
		JSONObject payload = new JSONObject();
		try {
			payload.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payload;
	}

	private static JSONObject emptyData() {
		// Failures carry {"data": {}}, so readers of data still find an object.
		return wrap(new JSONObject());
	}

	private static MobiusResponse success(MobiusResponseType type, MobiusResponseCode code, Object data) {
		return Mobius.cretaeSocialResoponse(type, MobiusResponse.ResponseStatus.SUCCESS, code, wrap(data), null);
	}

	private static MobiusResponse failure(MobiusResponseType type, MobiusResponseCode code, Response response) {
		// Uses the Graph error text when there is one, and "No data" for a reply with neither data
		// nor error.
		String message = response.getError() != null ? response.getError().getErrorMessage() : "No data";
		return Mobius.cretaeSocialResoponse(type, MobiusResponse.ResponseStatus.FAILED, code, emptyData(), new Exception(message));
	}
}
