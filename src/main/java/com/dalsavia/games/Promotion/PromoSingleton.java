package com.dalsavia.games.Promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.coupons.CouponsUtils;
import com.dalsavia.games.coupons.PromoEngagementHandler;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.store.UserStore;
import com.dalsavia.games.social.util.ConfigManager;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The promotions' state and entry points: the game's promo config and the user's progress on it
 * (validated against the server), referrer install/update, redeem, engagement finished, free SMS
 * invites and the share link. The game id comes from the SDK config, the key is built like the
 * coupons' one (package key + app key) and the base path defaults to the coupons' server.
 */
public class PromoSingleton implements PromoValidateUserData.TTRDataObserver {

	private static final String TAG = "PromoSingleton";
	private static PromoSingleton instance = null;

	/** Setting (SDK shared preferences or string resource) that points the promo server elsewhere. */
	static final String PROMO_BASE_PATH_NAME = "BGS_promo_base_path";
	private static String basePath = "https://prod-web.mbiux.com/api";
	static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
	static final String PREPAID = "prepaid";
	static final String POSTPAID = "postpaid";

	Context context;
	private String gameID;
	private String bsbId;
	private String ttrKey;
	private PromoData ttrAdData;
	private Boolean dataValidated = false;
	private int maxReciepent = 10;
	private int maxFreeSMS = 0;
	private String inviteActionId;
	private PromoListener promoListener;

	/**
	 * Results for the game. Called on the UI thread.
	 */
	public interface PromoListener {
		/** promoData is the validated config as JSON, null when validation failed. */
		void onPromoDataValidated(boolean validated, String promoData);

		/** status is "success" or "failed"; message is the status description for the user. */
		void onPromoRedeemed(String actionId, String status, String message);

		void onPromoInvitesSent(List<String> sentNumbers, int freeSmsLeft);
	}

	public interface PromoShortUrlNotifier {
		/** url is the short link, or the long one when shortening failed. */
		void OnShortCodeDone(boolean shortened, String url);
	}

	private PromoSingleton() {
	}

	public static PromoSingleton getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (PromoSingleton.class) {
			if (instance == null) {
				instance = new PromoSingleton();
			}
		}
		return instance;
	}

	/**
	 * Reads the game id and the BSB user, loads the promo config and validates it against the
	 * server (the listener gets the result), and sends a stored install referrer.
	 */
	public void init(Context ctx, String appKey) {
		try {
			context = ctx.getApplicationContext();
			gameID = ConfigManager.getString(context, ConfigVariable.GAME_ID);
			bsbId = new UserStore(context).getNid(SocialNetworkID.SNID_BSB.getName());
			ttrKey = appKey != null ? PromoUtils.generateKey(context) + appKey : null;
			ttrAdData = null;
			dataValidated = false;
			if (gameID == null || bsbId == null || ttrKey == null) {
				Log.d(TAG, "init: game id, BSB id or app key missing");
				return;
			}
			PromoUtils.initDeviceID(context);
			new PromoConfigLoader().execute();
			sendReferrer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPromoListener(PromoListener listener) {
		promoListener = listener;
	}

	private class PromoConfigLoader extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				PromoApi pa = new PromoApi();
				pa.setBasePath(getBasePath());
				String json = pa.cachedConfig(gameID);
				if (json != null) {
					ttrAdData = new Gson().fromJson(json, PromoData.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ttrAdData != null;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			new PromoValidateUserData(PromoSingleton.this, PromoUtils.getTTRGeoCode(context), ttrKey).execute();
		}
	}

	@Override
	public void ttrDataValidated(Boolean validated, String jsonData) {
		if (promoListener != null) {
			String promoData = validated && ttrAdData != null ? ttrAdData.getJsondata(ttrAdData) : null;
			promoListener.onPromoDataValidated(validated, promoData);
		}
	}

	/**
	 * Stores the install referrer; it is sent to the promo engine now if the user is known, or at
	 * the next init.
	 */
	public void setReferrer(Context ctx, String referrer) {
		SharedPreferences prefs = ctx.getSharedPreferences(PromoUtils.TTRPreferences, Context.MODE_PRIVATE);
		prefs.edit().putString(PromoUtils.TTRReferrer, referrer).commit();
		if (context != null && bsbId != null && ttrKey != null) {
			sendReferrer();
		}
	}

	private void sendReferrer() {
		final SharedPreferences prefs = context.getSharedPreferences(PromoUtils.TTRPreferences, Context.MODE_PRIVATE);
		String referrer = prefs.getString(PromoUtils.TTRReferrer, null);
		if (referrer == null) {
			return;
		}
		PromoAsyncCaller.PromoApiType type;
		if (referrer.contains(PromoUtils.RefererSourceType.TMG_INSTALL.toString())
				|| referrer.contains(PromoUtils.RefererSourceType.TMG_INVITE.toString())) {
			type = PromoAsyncCaller.PromoApiType.INSTALL;
		} else if (referrer.contains(PromoUtils.RefererSourceType.TMG_UPDATE.toString())) {
			type = PromoAsyncCaller.PromoApiType.UPDATE;
		} else {
			return;
		}
		Map<String, String> referrerMap = new PromoActionResponse(bsbId, gameID).getInstallresponse(referrer, context);
		new PromoAsyncCaller(referrerMap, new PromoAsyncCaller.PromoResponseHandler() {
			@Override
			public void onResponseSuccess(PromoApiResponse result) {
				prefs.edit().remove(PromoUtils.TTRReferrer).commit();
			}

			@Override
			public void onResponseFailed(PromoApiResponse result) {
				// Kept for the next init only when the server was not reached.
				if (result != null) {
					prefs.edit().remove(PromoUtils.TTRReferrer).commit();
				}
			}
		}, type).execute();
	}

	/**
	 * Keeps the phone number verified by OTP and its network details for redeem and invites.
	 */
	public static void setOTPInfo(Context ctx, String msisdn, String operator, String circle, boolean isPrepaid) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE).edit();
		editor.putBoolean(PromoUtils.TTROTP_VALID, true);
		editor.putString(PromoUtils.TTROTP_MSISDN, msisdn);
		editor.putString(PromoUtils.TTROTP_GEO, PromoUtils.getTTRGeoCode(ctx));
		editor.putString(PromoUtils.TTROTP_CITY, circle);
		editor.putString(PromoUtils.TTROTP_NW, operator);
		editor.putString(PromoUtils.TTROTP_SIMTYPE, isPrepaid ? PREPAID : POSTPAID);
		editor.commit();
	}

	/**
	 * Redeems the action's reward for the OTP-verified number; the listener gets the outcome.
	 */
	public void redeem(final String actionId) {
		final PromoAction action = ttrAdData != null ? ttrAdData.getAction(actionId) : null;
		if (context == null || action == null) {
			notifyRedeem(actionId, PromoStatusCode.TTRUIRES_FAILED, PromoStatusCode.TTRRESPONSE_REDEEM_FAILED);
			return;
		}
		SharedPreferences otp = context.getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		Map<String, String> redeemMap = new PromoActionResponse(bsbId, gameID).getRedeemResponse(context, actionId,
				otp.getString(PromoUtils.TTROTP_MSISDN, null),
				otp.getString(PromoUtils.TTROTP_GEO, PromoUtils.getTTRGeoCode(context)),
				otp.getString(PromoUtils.TTROTP_CITY, null), otp.getString(PromoUtils.TTROTP_NW, null),
				otp.getString(PromoUtils.TTROTP_SIMTYPE, null), action.getReward_qty());
		new PromoAsyncCaller(redeemMap, new PromoAsyncCaller.PromoResponseHandler() {
			@Override
			public void onResponseSuccess(PromoApiResponse result) {
				action.setRedeemed(true);
				notifyRedeem(actionId, PromoStatusCode.TTRUIRES_SUCCESS,
						PromoStatusCode.getStatusDescription(result.getStatusCode(), result.getStatusDescription()));
			}

			@Override
			public void onResponseFailed(PromoApiResponse result) {
				if (result == null) {
					notifyRedeem(actionId, PromoStatusCode.TTRUIRES_FAILED, PromoStatusCode.TTRRESPONSE_REDEEM_FAILED);
					return;
				}
				if (PromoStatusCode.isAlreadyRedeemed(result.getStatusCode())) {
					action.setRedeemed(true);
				}
				notifyRedeem(actionId, PromoStatusCode.TTRUIRES_FAILED,
						PromoStatusCode.getStatusDescription(result.getStatusCode(), result.getStatusDescription()));
			}
		}, PromoAsyncCaller.PromoApiType.REDEEM).execute();
	}

	private void notifyRedeem(String actionId, String status, String message) {
		if (promoListener != null) {
			promoListener.onPromoRedeemed(actionId, status, message);
		}
	}

	/**
	 * Reports the engagement of the action as finished to the server.
	 */
	public void engagementFinished(String actionId, PromoEngagementHandler handler) {
		new PromoActivityFinished(handler).execute(actionId, ttrKey);
	}

	/**
	 * Opens the contact picker; the picked contacts get a free SMS invite for the action.
	 */
	public void showFreeInvites(Activity activity, String actionId) {
		inviteActionId = actionId;
		activity.startActivity(new Intent(activity, PromoContactsActivity.class));
	}

	void sendFreeInvites(ArrayList<PromoContactsActivity.Contact> contacts) {
		List<String> numbers = new ArrayList<String>();
		for (PromoContactsActivity.Contact contact : contacts) {
			numbers.add(contact.getNumber());
		}
		SharedPreferences otp = context.getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		String senderName = otp.getString(PromoUtils.TTRSMS_NAME, "");
		String link = getLongLink(PromoUtils.RefererSourceType.TMG_INVITE, inviteActionId);
		String text = context.getString(getStringId("promo_invite_sms"), senderName,
				context.getString(getStringId("app_name")), link);

		PromoMessenger messenger = new PromoMessenger(null, gameID, gameID, inviteActionId, numbers, text,
				new PromoMessenger.PromoMessageResponseHandler() {
					@Override
					public void onResponseSuccess(PromoMessengerResponse promoResponse) {
						if (promoListener != null) {
							promoListener.onPromoInvitesSent(promoResponse.getSuccessfulMsisdns(), getMaxFreeSMS());
						}
					}

					@Override
					public void onResponseFailed(PromoMessengerResponse promoResponse) {
						if (promoListener != null) {
							promoListener.onPromoInvitesSent(new ArrayList<String>(), getMaxFreeSMS());
						}
					}
				});
		PromoMessenger.PromoSenderInfo senderInfo = messenger.new PromoSenderInfo();
		senderInfo.setBsbID(bsbId);
		senderInfo.setName(senderName);
		senderInfo.setPhone(otp.getString(PromoUtils.TTROTP_MSISDN, null));
		messenger.setSenderInfo(senderInfo);
		messenger.execute();
	}

	/**
	 * Builds the game's store link carrying this user's referrer for the action, and shortens it.
	 */
	public void getShareLink(String actionId, PromoShortUrlNotifier notifier) {
		new PromoShortUrlEncoder(notifier).execute(getLongLink(PromoUtils.RefererSourceType.TMG_INSTALL, actionId));
	}

	private String getLongLink(PromoUtils.RefererSourceType source, String actionId) {
		String storeUrl = STORE_URL + context.getPackageName();
		try {
			return new PromoActionRequest(source.toString(), bsbId, gameID, actionId).getRequestContent(storeUrl, context);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return storeUrl;
		}
	}

	private int getStringId(String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	static String getBasePath() {
		return CouponsUtils.getAddressSetting(instance != null ? instance.context : null, PROMO_BASE_PATH_NAME, basePath);
	}

	String getTtrKey() {
		return ttrKey;
	}

	String getGameID() {
		return gameID;
	}

	String getBsbId() {
		return bsbId;
	}

	PromoData getTtrAdData() {
		return ttrAdData;
	}

	void setDataValidated(Boolean dataValidated) {
		this.dataValidated = dataValidated;
	}

	int getMaxReciepent() {
		return maxReciepent;
	}

	void setMaxReciepent(int maxReciepent) {
		this.maxReciepent = maxReciepent;
	}

	int getMaxFreeSMS() {
		return maxFreeSMS;
	}

	void setMaxFreeSMS(int maxFreeSMS) {
		this.maxFreeSMS = maxFreeSMS;
	}
}
