/*
 * Each public method builds a request body, posts it with ApiInvoker.invokeAPI to basePath +
 * "/promo/" + an operation name, and returns either the raw answer (cachedConfig) or the answer
 * deserialized into a model class. Map bodies are LinkedHashMaps, so fields go in the order they
 * are put; keyValue and the two JSON message calls post the given object instead. setBasePath must
 * come before any call, since basePath starts null.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.GamePromotionResultModel;
import com.dalsavia.games.client.model.KeyParams;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's promotions under basePath + "/promo": the cached game config, engagement status,
 * promotion fields, install/update/redeem activities and text messages. The callers encrypt the
 * ids and values they send; this class sends them as given.
 */
public class PromoApi {

	/**
	 * Has a slash at both ends, so operation names are appended directly: "/promo/" +
	 * "cachedConfig" gives "/promo/cachedConfig".
	 */
	private static final String RESOURCE = "/promo/";

	private String basePath;

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/** The game's cached promotion config: the JSON text the server holds for gameId. */
	public String cachedConfig(String gameId) throws ApiException {
		// Nothing is deserialized here; PromoSingleton's loader parses the returned text with Gson
		// into PromoData.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("gameId", gameId);
		return ApiInvoker.invokeAPI(basePath, RESOURCE + "cachedConfig", body);
	}

	/**
	 * Posts bsbId, deviceId, gameId and activityId in that order and reads the answer as a
	 * StoreResultModel.
	 */
	public StoreResultModel setEngagementStatus(String bsbId, String deviceId, String gameId, String activityId) throws ApiException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("bsbId", bsbId);
		body.put("deviceId", deviceId);
		body.put("gameId", gameId);
		body.put("activityId", activityId);
		String answer = ApiInvoker.invokeAPI(basePath, RESOURCE + "setEngagementStatus", body);
		return (StoreResultModel) ApiInvoker.deserialize(answer, "", StoreResultModel.class);
	}

	/** activityIds is the "[a, b]" text of the activity ids; the answer is keyed by activity id. */
	public MultiKeyValueModel getEngagementStatus(String bsbId, String gameId, String activityIds) throws ApiException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("bsbId", bsbId);
		body.put("gameId", gameId);
		// Sent as one string, not a list, so the caller must format the ids before the call.
		body.put("activityIds", activityIds);
		String answer = ApiInvoker.invokeAPI(basePath, RESOURCE + "getEngagementStatus", body);
		return (MultiKeyValueModel) ApiInvoker.deserialize(answer, "", MultiKeyValueModel.class);
	}

	/** Asks for each (bsbId, gameId, field); the answer has the same entries with their values. */
	@SuppressWarnings("unchecked")
	public List<KeyParams> keyValue(List<KeyParams> keys) throws ApiException {
		// The list itself is the request body, and the "list" container type makes deserialize
		// return a list of KeyParams rather than one object.
		String answer = ApiInvoker.invokeAPI(basePath, RESOURCE + "keyValue", keys);
		return (List<KeyParams>) ApiInvoker.deserialize(answer, "list", KeyParams.class);
	}

	/**
	 * Sender and receiver each come as bsb id, device id and game id, plus the activity id; the
	 * shared activity helper posts the body and reads the answer.
	 */
	public GamePromotionResultModel installActivity(String senderBsbId, String senderDeviceId, String senderGameId,
			String receiverBsbId, String receiverDeviceId, String receiverGameId, String activityId) throws ApiException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("senderBsbId", senderBsbId);
		body.put("senderDeviceId", senderDeviceId);
		body.put("senderGameId", senderGameId);
		body.put("receiverBsbId", receiverBsbId);
		body.put("receiverDeviceId", receiverDeviceId);
		body.put("receiverGameId", receiverGameId);
		body.put("activityId", activityId);
		return activity("installActivity", body);
	}

	/**
	 * Only the sender's three ids and the activity id go in, with no receiver fields, unlike
	 * installActivity.
	 */
	public GamePromotionResultModel updateActivity(String senderBsbId, String senderDeviceId, String senderGameId,
			String activityId) throws ApiException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("senderBsbId", senderBsbId);
		body.put("senderDeviceId", senderDeviceId);
		body.put("senderGameId", senderGameId);
		body.put("activityId", activityId);
		return activity("updateActivity", body);
	}

	/**
	 * rewardQty is a String here, so a caller holding PromoAction's Integer must convert it; all
	 * ten fields are put even when null.
	 */
	public GamePromotionResultModel redeemActivity(String senderBsbId, String senderDeviceId, String senderGameId,
			String senderMsisdn, String senderGeo, String senderCity, String senderNwVendor, String senderSimType,
			String rewardQty, String activityId) throws ApiException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("senderBsbId", senderBsbId);
		body.put("senderDeviceId", senderDeviceId);
		body.put("senderGameId", senderGameId);
		body.put("senderMsisdn", senderMsisdn);
		body.put("senderGeo", senderGeo);
		body.put("senderCity", senderCity);
		body.put("senderNwVendor", senderNwVendor);
		body.put("senderSimType", senderSimType);
		body.put("rewardQty", rewardQty);
		body.put("activityId", activityId);
		return activity("redeemActivity", body);
	}

	/**
	 * One text message from the sender to up to ten recipients: msisdnN with its textN. Absent
	 * (null) fields are not sent.
	 */
	public MessagingOperationResultSummary sendTextMessage(String senderId, String senderName, String senderMsisdn,
			String smsAccount, String gameId, String activityId, String toGame, String msisdn1, String text1, String msisdn2,
			String text2, String msisdn3, String text3, String msisdn4, String text4, String msisdn5, String text5,
			String msisdn6, String text6, String msisdn7, String text7, String msisdn8, String text8, String msisdn9,
			String text9, String msisdn10, String text10) throws ApiException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		put(body, "senderId", senderId);
		put(body, "senderName", senderName);
		put(body, "senderMsisdn", senderMsisdn);
		put(body, "smsAccount", smsAccount);
		put(body, "gameId", gameId);
		put(body, "activityId", activityId);
		put(body, "toGame", toGame);
		// A flat array of pairs: each even index holds a number and the odd index after it holds
		// that number's text.
		String[] recipients = { msisdn1, text1, msisdn2, text2, msisdn3, text3, msisdn4, text4, msisdn5, text5, msisdn6, text6,
				msisdn7, text7, msisdn8, text8, msisdn9, text9, msisdn10, text10 };
		Map<String, String> message = new LinkedHashMap<String, String>();
		// Steps by two and drops a pair whose number is null, whatever its text; a number with a
		// null text is kept. Since the map is keyed by number, a repeated number keeps the later
		// text: msisdn1="A", msisdn2=null, msisdn3="A" yields one entry, A with text3.
		for (int i = 0; i < recipients.length; i += 2) {
			if (recipients[i] != null) {
				message.put(recipients[i], recipients[i + 1]);
			}
		}
		// The pairs go nested under "message" as one object keyed by number, not as msisdnN/textN
		// fields.
		body.put("message", message);
		String answer = ApiInvoker.invokeAPI(basePath, RESOURCE + "sendTextMessage", body);
		return (MessagingOperationResultSummary) ApiInvoker.deserialize(answer, "", MessagingOperationResultSummary.class);
	}

	/** Text messages given as a map of recipient to text (MessagingKey.message). */
	public MessagingOperationResultSummary sendTextMessage_json(MessagingKey key) throws ApiException {
		// The MessagingKey is posted as the body, unlike the map-built calls.
		String answer = ApiInvoker.invokeAPI(basePath, RESOURCE + "sendTextMessage_json", key);
		return (MessagingOperationResultSummary) ApiInvoker.deserialize(answer, "", MessagingOperationResultSummary.class);
	}

	/** One text (MessagingKey.textmessage) to many recipients (MessagingKey.msisdns). */
	public MessagingOperationResultSummary sendTextMessage_json_bulk(MessagingKey key) throws ApiException {
		String answer = ApiInvoker.invokeAPI(basePath, RESOURCE + "sendTextMessage_json_bulk", key);
		return (MessagingOperationResultSummary) ApiInvoker.deserialize(answer, "", MessagingOperationResultSummary.class);
	}

	/**
	 * Shared by install, update and redeem: posts the body to the named operation and reads a
	 * GamePromotionResultModel.
	 */
	private GamePromotionResultModel activity(String operation, Map<String, Object> body) throws ApiException {
		String answer = ApiInvoker.invokeAPI(basePath, RESOURCE + operation, body);
		return (GamePromotionResultModel) ApiInvoker.deserialize(answer, "", GamePromotionResultModel.class);
	}

	/**
	 * Leaves a null value out of the body instead of putting it; only sendTextMessage uses this,
	 * so the activity calls do put null values into their maps.
	 */
	private static void put(Map<String, Object> body, String name, String value) {
		if (value != null) {
			body.put(name, value);
		}
	}
}
