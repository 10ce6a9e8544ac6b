package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook user on the device and the Graph API behind the SDK: the run (or a
 * test) gives the account ("me") and its friends as Graph JSON (friends using the app carry
 * "installed": true), requests the user has received, and whether the user cancels what Facebook
 * asks. Graph requests are answered from that data: me, me/friends, me/invitable_friends (friends
 * without the app, under invitable tokens), me/apprequests, DELETE of a received request and
 * POST me/feed; app requests sent from the requests dialog and feed posts are kept for the run.
 */
public final class FacebookAccount {
	private static final String INVITABLE_TOKEN_PREFIX = "itk_";

	private static JSONObject sUser = null;
	private static final List<JSONObject> sFriends = new ArrayList<JSONObject>();
	private static final List<JSONObject> sReceivedRequests = new ArrayList<JSONObject>();
	private static final List<JSONObject> sSentRequests = new ArrayList<JSONObject>();
	private static final List<JSONObject> sPosts = new ArrayList<JSONObject>();
	private static boolean sUserCancels = false;
	private static long sNextId = 1000;

	private FacebookAccount() {
	}

	/** The account logged in on the device (null: none, login fails) and its friends. */
	public static synchronized void setUser(JSONObject me, List<JSONObject> friends) {
		sUser = me;
		sFriends.clear();
		if (friends != null) {
			sFriends.addAll(friends);
		}
	}

	/** Whether the user cancels logins, permission requests and dialogs. */
	public static synchronized void setUserCancels(boolean cancels) {
		sUserCancels = cancels;
	}

	/** An app request the user has received (Graph JSON with an "id"). */
	public static synchronized void receiveRequest(JSONObject request) {
		sReceivedRequests.add(request);
	}

	public static synchronized List<JSONObject> getSentRequests() {
		return new ArrayList<JSONObject>(sSentRequests);
	}

	public static synchronized List<JSONObject> getPosts() {
		return new ArrayList<JSONObject>(sPosts);
	}

	public static synchronized void reset() {
		sUser = null;
		sFriends.clear();
		sReceivedRequests.clear();
		sSentRequests.clear();
		sPosts.clear();
		sUserCancels = false;
	}

	static synchronized JSONObject getUser() {
		return sUser;
	}

	public static synchronized boolean userCancels() {
		return sUserCancels;
	}

	static synchronized String newId() {
		return String.valueOf(sNextId++);
	}

	/** Answers one Graph request for the session's user. */
	static synchronized Response answer(Request request) {
		Session session = request.getSession();
		if (session == null || !session.isOpened() || sUser == null) {
			return error(request, 190, "OAuthException", "Error validating access token: the session is not open.");
		}
		String path = request.getGraphPath() == null ? "" : request.getGraphPath().replaceAll("^/+", "");
		Bundle params = request.getParameters();
		String fields = params.getString("fields");
		boolean friendsGranted = session.getPermissions().contains("user_friends");
		try {
			if (request.getHttpMethod() == HttpMethod.GET && path.equals("me")) {
				return new Response(request, select(sUser, fields), null);
			}
			if (request.getHttpMethod() == HttpMethod.GET && path.equals("me/friends")) {
				JSONArray data = new JSONArray();
				for (JSONObject friend : sFriends) {
					if (friendsGranted) {
						data.put(select(friend, fields));
					}
				}
				return new Response(request, new JSONObject().put("data", data), null);
			}
			if (request.getHttpMethod() == HttpMethod.GET && path.equals("me/invitable_friends")) {
				JSONArray data = new JSONArray();
				for (JSONObject friend : invitableFriends()) {
					if (friendsGranted) {
						JSONObject invitable = select(friend, fields);
						invitable.put("id", INVITABLE_TOKEN_PREFIX + friend.getString("id"));
						data.put(invitable);
					}
				}
				return new Response(request, new JSONObject().put("data", data), null);
			}
			if (request.getHttpMethod() == HttpMethod.GET && path.equals("me/apprequests")) {
				JSONArray data = new JSONArray();
				for (JSONObject received : sReceivedRequests) {
					data.put(received);
				}
				return new Response(request, new JSONObject().put("data", data), null);
			}
			if (request.getHttpMethod() == HttpMethod.DELETE) {
				for (JSONObject received : sReceivedRequests) {
					if (path.equals(received.optString("id"))) {
						sReceivedRequests.remove(received);
						return new Response(request, new JSONObject().put("success", true), null);
					}
				}
				return error(request, 100, "GraphMethodException", "Unsupported delete request.");
			}
			if (request.getHttpMethod() == HttpMethod.POST && path.equals("me/feed")) {
				if (!session.getPermissions().contains("publish_actions")) {
					return error(request, 200, "OAuthException",
							"(#200) The user hasn't authorized the application to perform this action");
				}
				JSONObject post = new JSONObject().put("id", sUser.getString("id") + "_" + newId());
				for (String key : params.keySet()) {
					if (!key.equals("access_token")) {
						post.put(key, params.get(key));
					}
				}
				sPosts.add(post);
				return new Response(request, new JSONObject().put("id", post.getString("id")), null);
			}
		} catch (JSONException e) {
			return error(request, 1, "GraphMethodException", e.getMessage());
		}
		return error(request, 2500, "OAuthException", "Unknown path components: /" + path);
	}

	/**
	 * The requests dialog: sends to the ids or invitable tokens in "to", or, without "to", to the
	 * friends the dialog offers (those not using the app). Returns the dialog's values: "request"
	 * and "to[i]"; empty when nobody could be picked (the user closes the dialog).
	 */
	public static synchronized Bundle sendRequestFromDialog(Bundle params) throws JSONException {
		List<String> recipients = new ArrayList<String>();
		String to = params.getString("to");
		if (to != null) {
			for (String id : to.split(",")) {
				if (id.trim().length() > 0) {
					recipients.add(id.trim().startsWith(INVITABLE_TOKEN_PREFIX)
							? id.trim().substring(INVITABLE_TOKEN_PREFIX.length()) : id.trim());
				}
			}
		} else {
			for (JSONObject friend : invitableFriends()) {
				recipients.add(friend.getString("id"));
			}
		}
		Bundle values = new Bundle();
		if (recipients.isEmpty()) {
			return values;
		}
		String requestId = newId();
		JSONObject sent = new JSONObject().put("id", requestId).put("from", sUser.getString("id"))
				.put("to", new JSONArray(recipients)).put("title", params.getString("title"))
				.put("message", params.getString("message")).put("data", params.getString("data"));
		sSentRequests.add(sent);
		values.putString("request", requestId);
		for (int i = 0; i < recipients.size(); i++) {
			values.putString("to[" + i + "]", recipients.get(i));
		}
		return values;
	}

	private static List<JSONObject> invitableFriends() {
		List<JSONObject> invitable = new ArrayList<JSONObject>();
		for (JSONObject friend : sFriends) {
			if (!friend.optBoolean("installed", false)) {
				invitable.add(friend);
			}
		}
		return invitable;
	}

	private static JSONObject select(JSONObject object, String fields) throws JSONException {
		JSONObject selected = new JSONObject();
		JSONArray names = object.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			String name = names.getString(i);
			if (fields == null || ("," + fields.replace(" ", "") + ",").contains("," + name + ",")) {
				selected.put(name, object.get(name));
			}
		}
		return selected;
	}

	private static Response error(Request request, int code, String type, String message) {
		return new Response(request, null, new FacebookRequestError(code, type, message));
	}
}
