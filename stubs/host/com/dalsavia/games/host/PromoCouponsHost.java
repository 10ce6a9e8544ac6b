package com.dalsavia.games.host;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the game server's coupons ("/coupons/"), promotions ("/promo/") and install
 * statistics ("/installactivity/") paths, and for the URL shortener ("/shortener/create?url="),
 * on a JDK HttpServer on 127.0.0.1. Coupon offers, details and codes, the promo config, the
 * users' promo fields and the promo engine's answers are given by the run; the server decrypts
 * what the clients encrypt and encrypts what they decrypt, with the wire key the run gives it
 * (the same AES/CBC, SHA-256-derived key and IV, URL-safe Base64 as CouponsAES/PromoAES). It
 * records every call (decrypted) in {@link #calls} and keeps what it is sent.
 */
public class PromoCouponsHost implements HttpHandler {

	/** Wire key of the coupons and promo fields (the app's key as the SDK builds it). */
	public volatile String key;

	/** Coupon offer list (JSON array text), details and redeem answers by coupon id (JSON text). */
	public volatile String couponOffers = "[]";
	public final Map<String, String> couponDetails = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public final Map<String, String> couponCodes = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	/** Promo config by game id (JSON text, sent as it is). */
	public final Map<String, String> promoConfigs = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** Promo fields by "gameId|bsbId|field" (plain text values). */
	public final Map<String, String> promoFields = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** Engagements by "gameId|bsbId|activityId". */
	public final Map<String, String> engagements = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** The promo engine's answer by operation (installActivity, updateActivity, redeemActivity): plain fields. */
	public final Map<String, Map<String, String>> activityAnswers = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	/** Text messages sent: "number: text". */
	public final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());
	/** Short links made: short URL to long URL. */
	public final Map<String, String> shortLinks = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** Every call: "operation {decrypted parameters}". */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private final Gson gson = new Gson();
	private HttpServer server;

	public PromoCouponsHost(String key) {
		this.key = key;
	}

	/** Adds these paths to the game server stand-in's running server (GameServer.promo). */
	PromoCouponsHost register(HttpServer httpServer) {
		httpServer.createContext("/coupons/", this);
		httpServer.createContext("/promo/", this);
		httpServer.createContext("/installactivity/", this);
		httpServer.createContext("/shortener/", this);
		this.server = httpServer;
		return this;
	}

	/**
	 * Points the SDK's coupons, promo and storage base paths and the URL shortener at this server
	 * (settings in BGS_shared_preferences).
	 */
	public void pointSettings(Context context) {
		context.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE).edit()
				.putString("BGS_coupons_base_path", baseUrl())
				.putString("BGS_promo_base_path", baseUrl())
				.putString("BGS_storage_base_path", baseUrl())
				.putString("BGS_url_shortener", baseUrl() + "/shortener/create?url=")
				.commit();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String operation = path.substring(path.lastIndexOf('/') + 1);
		int status = 200;
		String answer;
		try {
			if (path.startsWith("/shortener/")) {
				answer = shorten(exchange.getRequestURI().getRawQuery());
			} else {
				JsonElement body = JsonParser.parseString(GameServer.read(exchange.getRequestBody()));
				if (path.startsWith("/coupons/")) {
					answer = coupons(operation, body.getAsJsonObject());
				} else if (path.startsWith("/installactivity/")) {
					answer = installStats(body.getAsJsonObject());
				} else {
					answer = promo(operation, body);
				}
			}
			if (answer == null) {
				status = 404;
				answer = "not found";
			}
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String coupons(String operation, JsonObject body) {
		String bsbId = decrypt(text(body, "bsbId"));
		String couponId = decrypt(text(body, "couponId"));
		calls.add(operation + " {bsbId=" + bsbId + ", gameId=" + text(body, "gameId") + ", couponId=" + couponId + "}");
		if (bsbId == null) {
			return null;
		}
		if ("getHikeOffers".equals(operation)) {
			return encrypt(couponOffers);
		} else if ("getCouponDetail".equals(operation)) {
			String detail = couponDetails.get(couponId);
			return detail == null ? null : encrypt(detail);
		} else if ("issueCoupon".equals(operation)) {
			String code = couponCodes.get(couponId);
			return code == null ? null : encrypt(code);
		}
		return null;
	}

	private String installStats(JsonObject body) {
		String utmUrl = new String(Base64.getMimeDecoder().decode(text(body, "utmUrl")), StandardCharsets.UTF_8);
		calls.add("installStatsUpdate {gameId=" + text(body, "gameId") + ", deviceId=" + text(body, "deviceId")
				+ ", utmUrl=" + utmUrl + "}");
		return "true";
	}

	private String promo(String operation, JsonElement element) {
		if ("keyValue".equals(operation)) {
			JsonArray answer = new JsonArray();
			List<String> asked = new ArrayList<String>();
			for (JsonElement item : element.getAsJsonArray()) {
				JsonObject keyParams = item.getAsJsonObject();
				String field = decrypt(text(keyParams, "field"));
				asked.add(field);
				String value = promoFields.get(text(keyParams, "gameId") + "|" + decrypt(text(keyParams, "bsbId")) + "|" + field);
				JsonObject out = keyParams.deepCopy();
				if (value != null) {
					out.addProperty("value", encrypt(value));
				}
				answer.add(out);
			}
			calls.add("keyValue " + asked);
			return answer.toString();
		}
		JsonObject body = element.getAsJsonObject();
		Map<String, String> plain = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
			if (entry.getValue().isJsonPrimitive()) {
				String value = entry.getValue().getAsString();
				String decrypted = entry.getKey().equals("gameId") || entry.getKey().endsWith("GameId") ? null : decrypt(value);
				plain.put(entry.getKey(), decrypted != null ? decrypted : value);
			}
		}
		calls.add(operation + " " + plain);
		if ("cachedConfig".equals(operation)) {
			return promoConfigs.get(plain.get("gameId"));
		} else if ("setEngagementStatus".equals(operation)) {
			engagements.put(plain.get("gameId") + "|" + plain.get("bsbId") + "|" + plain.get("activityId"), "true");
			return "{\"result\":\"STORE_WRITE_OK\"}";
		} else if ("getEngagementStatus".equals(operation)) {
			JsonObject values = new JsonObject();
			String ids = plain.get("activityIds");
			for (String id : ids.substring(1, ids.length() - 1).split(",\\s*")) {
				String aid = decrypt(id);
				String engaged = engagements.get(plain.get("gameId") + "|" + plain.get("bsbId") + "|" + aid);
				JsonObject entry = new JsonObject();
				entry.addProperty("result", engaged != null ? "STORE_READ_OK" : "KEY_NOT_FOUND");
				if (engaged != null) {
					entry.addProperty("bytevalue", encrypt(engaged));
				}
				values.add(aid, entry);
			}
			JsonObject answer = new JsonObject();
			answer.add("values", values);
			return answer.toString();
		} else if (operation.endsWith("Activity")) {
			Map<String, String> fields = activityAnswers.get(operation);
			if (fields == null) {
				return null;
			}
			JsonObject answer = new JsonObject();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				answer.addProperty(field.getKey(), encrypt(field.getValue()));
			}
			return answer.toString();
		} else if ("sendTextMessage_json_bulk".equals(operation)) {
			List<String> sent = new ArrayList<String>();
			String text = decrypt(text(body, "textmessage"));
			for (JsonElement number : body.getAsJsonArray("msisdns")) {
				String msisdn = decrypt(number.getAsString());
				sentMessages.add(msisdn + ": " + text);
				sent.add(msisdn);
			}
			return summary(sent);
		} else if ("sendTextMessage_json".equals(operation)) {
			List<String> sent = new ArrayList<String>();
			for (Map.Entry<String, JsonElement> message : body.getAsJsonObject("message").entrySet()) {
				String msisdn = decrypt(message.getKey());
				sentMessages.add(msisdn + ": " + decrypt(message.getValue().getAsString()));
				sent.add(msisdn);
			}
			return summary(sent);
		}
		return null;
	}

	private String summary(List<String> sent) {
		Map<String, List<String>> answer = new LinkedHashMap<String, List<String>>();
		answer.put("successfulMsisdns", sent);
		answer.put("unsuccessfulMsisdns", new ArrayList<String>());
		return gson.toJson(answer);
	}

	private String shorten(String rawQuery) throws IOException {
		if (rawQuery == null || !rawQuery.startsWith("url=")) {
			return null;
		}
		String longUrl = URLDecoder.decode(rawQuery.substring(4), "UTF-8");
		String shortUrl = baseUrl() + "/s/" + (shortLinks.size() + 1);
		shortLinks.put(shortUrl, longUrl);
		calls.add("shorten {url=" + longUrl + "}");
		return shortUrl;
	}

	private static String text(JsonObject body, String name) {
		JsonElement value = body.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	public String encrypt(String text) {
		try {
			return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	public String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"), new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
		return cipher;
	}
}
