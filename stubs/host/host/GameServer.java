package host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

/**
 * Stands in for the game's server, run beside the host on 127.0.0.1: the key/value storage
 * (user, game-user, game-common and tournament keys), BSB id generation, the stats log, push and
 * text messaging, promotions, coupons, install statistics, plain files (A/B-testing JSON, the
 * game's config files) and a URL shortener, at the paths the project's client classes
 * (com.dalsavia.games.client.*, social.store.MessagingApi) call: POST basePath/resource/operation
 * with a JSON body.
 *
 * It is plain: it stores what it is sent and answers with it or with the records the run gives
 * it; it applies no business rules. Promotion and coupon fields travel encrypted: the run gives
 * the codec (encrypt, decrypt) for "promo" and for "coupons"; without one they pass unchanged.
 * Every request body is kept for the run to read (received).
 */
public class GameServer {

	private static final String READ_OK = "STORE_READ_OK";
	private static final String NOT_FOUND = "STORE_KEY_NOT_FOUND";
	private static final String WRITE_OK = "STORE_WRITE_OK";

	private final ObjectMapper json = new ObjectMapper();
	private final HttpServer server;
	private final String baseUrl;

	private final Map<String, Map<String, String>> stores = new HashMap<String, Map<String, String>>();
	private final Map<String, String> nidOwners = new HashMap<String, String>();
	private final Map<String, List<String>> received = new HashMap<String, List<String>>();
	private final Map<String, Integer> errors = new HashMap<String, Integer>();
	private final Map<String, UnaryOperator<String>[]> codecs = new HashMap<String, UnaryOperator<String>[]>();
	private final Map<String, String> promoConfigs = new HashMap<String, String>();
	private final Map<String, String> promoValues = new HashMap<String, String>();
	private final Map<String, Map<String, String>> promoResults = new HashMap<String, Map<String, String>>();
	private final Map<String, String> couponAnswers = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileDates = new HashMap<String, String>();
	private final List<String> shortened = new ArrayList<String>();

	private GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static GameServer start() throws IOException {
		return new GameServer();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base path for the clients, e.g. http://127.0.0.1:40123 (no trailing slash). */
	public String baseUrl() {
		return baseUrl;
	}

	/** The full address of a path on this server, e.g. url("/files/a.json"). */
	public String url(String path) {
		return baseUrl + path;
	}

	// ---- what the run gives the server ----

	/** Puts a stored value; store is "user", "gameuser", "gamecommon" or "gametournament". */
	public synchronized void put(String store, String key, String value) {
		storeOf(store).put(key, value);
	}

	/** A stored value, or null. */
	public synchronized String get(String store, String key) {
		return storeOf(store).get(key);
	}

	/** Every request to path (e.g. "/user/get") answers status until cleared with status 0. */
	public synchronized void answerError(String path, int status) {
		if (status == 0) {
			errors.remove(path);
		} else {
			errors.put(path, status);
		}
	}

	/** The codec of "promo" or "coupons" fields: what the clients encrypt with the run's key. */
	@SuppressWarnings("unchecked")
	public synchronized void setCodec(String area, UnaryOperator<String> encrypt, UnaryOperator<String> decrypt) {
		codecs.put(area, new UnaryOperator[] { encrypt, decrypt });
	}

	/** The JSON text /promo/cachedConfig answers for gameId. */
	public synchronized void putPromoConfig(String gameId, String configJson) {
		promoConfigs.put(gameId, configJson);
	}

	/** A plain promotion field of a user in a game, answered (encrypted) by /promo/keyValue. */
	public synchronized void putPromoValue(String bsbId, String gameId, String field, String value) {
		promoValues.put(bsbId + "|" + gameId + "|" + field, value);
	}

	/** The plain fields (statusCode, status, ...) that operation (e.g. "installActivity") answers, encrypted. */
	public synchronized void putPromoResult(String operation, Map<String, String> fields) {
		promoResults.put(operation, new LinkedHashMap<String, String>(fields));
	}

	/**
	 * The plain JSON a coupons operation ("getHikeOffers", "getCouponDetail", "issueCoupon")
	 * answers, encrypted; couponId null for the offers list.
	 */
	public synchronized void putCouponAnswer(String operation, String couponId, String answerJson) {
		couponAnswers.put(operation + "|" + couponId, answerJson);
	}

	/**
	 * A file served by GET path (e.g. "/abtesting/game_abtesting.json"), with the time of this put
	 * as its Last-Modified date; a GET whose If-Modified-Since equals that date answers 304.
	 */
	public synchronized void putFile(String path, byte[] content) {
		files.put(path, content);
		fileDates.put(path, DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
	}

	public void putFile(String path, String content) {
		putFile(path, content.getBytes(StandardCharsets.UTF_8));
	}

	// ---- what the server received ----

	/** The JSON bodies received on path, in order (e.g. "/stats/add", "/messaging/..."). */
	public synchronized List<String> received(String path) {
		List<String> bodies = received.get(path);
		return bodies == null ? new ArrayList<String>() : new ArrayList<String>(bodies);
	}

	/** The long URLs given to the shortener, in order. */
	public synchronized List<String> shortened() {
		return new ArrayList<String>(shortened);
	}

	// ---- serving ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = read(exchange.getRequestBody());
			Object[] answer;
			synchronized (this) {
				List<String> bodies = received.get(path);
				if (bodies == null) {
					bodies = new ArrayList<String>();
					received.put(path, bodies);
				}
				bodies.add(body);
				Integer error = errors.get(path);
				answer = error != null ? new Object[] { error, "Error " + error + " for " + path } : answer(exchange, path, body);
			}
			if (answer[1] instanceof String && ((String) answer[1]).startsWith("redirect:")) {
				exchange.getResponseHeaders().add("Location", ((String) answer[1]).substring("redirect:".length()));
				answer[1] = "";
			}
			byte[] bytes = answer[1] instanceof byte[] ? (byte[]) answer[1] : String.valueOf(answer[1]).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** {status, body} for one request. */
	@SuppressWarnings("unchecked")
	private Object[] answer(HttpExchange exchange, String path, String body) throws IOException {
		String[] parts = path.split("/");
		String resource = parts.length > 1 ? parts[1] : "";
		String operation = parts.length > 2 ? parts[2] : "";
		if ("GET".equals(exchange.getRequestMethod())) {
			if (files.containsKey(path)) {
				String date = fileDates.get(path);
				exchange.getResponseHeaders().add("Last-Modified", date);
				return date.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since")) ? new Object[] { 304, "" }
						: new Object[] { 200, files.get(path) };
			}
			if (path.equals("/api-create.php")) {
				return new Object[] { 200, shorten(exchange.getRequestURI().getRawQuery()) };
			}
			if (path.startsWith("/s/")) {
				int index = Integer.parseInt(path.substring(3));
				return index < shortened.size() ? new Object[] { 302, "redirect:" + shortened.get(index) } : notFound(path);
			}
			return notFound(path);
		}
		Object request = body.isEmpty() ? new HashMap<String, Object>() : json.readValue(body, Object.class);
		if (resource.equals("user") || resource.equals("gameuser") || resource.equals("gamecommon")
				|| resource.equals("gametournament")) {
			Map<String, Object> map = (Map<String, Object>) request;
			Map<String, String> store = storeOf(resource);
			switch (operation) {
			case "get":
				return ok(readResult((String) map.get("key"), store));
			case "set":
				store.put((String) map.get("key"), (String) map.get("value"));
				return ok(writeResult((String) map.get("key")));
			case "mget": {
				Map<String, Object> values = new LinkedHashMap<String, Object>();
				for (String key : (List<String>) map.get("keys")) {
					values.put(key, readResult(key, store));
				}
				return ok(Collections.singletonMap("values", values));
			}
			case "mset": {
				Map<String, Object> values = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> entry : ((Map<String, Object>) map.get("values")).entrySet()) {
					store.put(entry.getKey(), (String) entry.getValue());
					values.put(entry.getKey(), writeResult(entry.getKey()));
				}
				return ok(Collections.singletonMap("values", values));
			}
			case "generate":
				if (resource.equals("user")) {
					return ok(generate((List<String>) map.get("nids")));
				}
				break;
			default:
				break;
			}
			return notFound(path);
		}
		if (path.equals("/stats/add")) {
			return ok(writeResult(null));
		}
		if (path.equals("/installactivity/installStatsUpdate")) {
			return new Object[] { 200, "true" };
		}
		if (path.equals("/messaging/sendVerboseNotificationMessage_json")) {
			return ok(delivered((List<String>) ((Map<String, Object>) request).get("bsbKey")));
		}
		if (resource.equals("promo")) {
			return promo(path, operation, request);
		}
		if (resource.equals("coupons")) {
			Map<String, Object> map = (Map<String, Object>) request;
			String couponId = (String) map.get("couponId");
			String answer = couponAnswers.get(operation + "|" + (couponId == null ? null : decrypt("coupons", couponId)));
			return answer == null ? notFound(path) : new Object[] { 200, encrypt("coupons", answer) };
		}
		return notFound(path);
	}

	@SuppressWarnings("unchecked")
	private Object[] promo(String path, String operation, Object request) throws IOException {
		switch (operation) {
		case "cachedConfig": {
			String config = promoConfigs.get(((Map<String, Object>) request).get("gameId"));
			return config == null ? notFound(path) : new Object[] { 200, config };
		}
		case "setEngagementStatus": {
			Map<String, Object> map = (Map<String, Object>) request;
			promoValues.put(decrypt("promo", (String) map.get("bsbId")) + "|" + map.get("gameId") + "|"
					+ decrypt("promo", (String) map.get("activityId")), "true");
			return ok(writeResult(null));
		}
		case "getEngagementStatus": {
			Map<String, Object> map = (Map<String, Object>) request;
			String bsbId = decrypt("promo", (String) map.get("bsbId"));
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			for (String encrypted : listOf((String) map.get("activityIds"))) {
				String activityId = decrypt("promo", encrypted);
				String value = promoValues.get(bsbId + "|" + map.get("gameId") + "|" + activityId);
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("result", value == null ? NOT_FOUND : READ_OK);
				result.put("bytevalue", value == null ? null : encrypt("promo", value));
				values.put(activityId, result);
			}
			return ok(Collections.singletonMap("values", values));
		}
		case "keyValue": {
			List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> key : (List<Map<String, Object>>) request) {
				String value = promoValues.get(decrypt("promo", (String) key.get("bsbId")) + "|" + key.get("gameId") + "|"
						+ decrypt("promo", (String) key.get("field")));
				Map<String, Object> entry = new LinkedHashMap<String, Object>(key);
				entry.put("value", value == null ? null : encrypt("promo", value));
				answer.add(entry);
			}
			return ok(answer);
		}
		case "installActivity":
		case "updateActivity":
		case "redeemActivity": {
			Map<String, String> fields = promoResults.get(operation);
			if (fields == null) {
				return notFound(path);
			}
			Map<String, String> answer = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				answer.put(field.getKey(), field.getValue() == null ? null : encrypt("promo", field.getValue()));
			}
			return ok(answer);
		}
		case "sendTextMessage":
		case "sendTextMessage_json": {
			Map<String, Object> message = (Map<String, Object>) ((Map<String, Object>) request).get("message");
			return ok(delivered(message == null ? null : new ArrayList<String>(message.keySet())));
		}
		case "sendTextMessage_json_bulk":
			return ok(delivered((List<String>) ((Map<String, Object>) request).get("msisdns")));
		default:
			return notFound(path);
		}
	}

	/** The nid already kept for any of the device ids, else a new "BSB|..." nid; all ids then map to it. */
	private String generate(List<String> nids) {
		String nid = null;
		for (String deviceNid : nids) {
			if (nidOwners.containsKey(deviceNid)) {
				nid = nidOwners.get(deviceNid);
				break;
			}
		}
		if (nid == null) {
			nid = "BSB|" + UUID.randomUUID().toString().replace("-", "");
		}
		for (String deviceNid : nids) {
			nidOwners.put(deviceNid, nid);
		}
		return nid;
	}

	private String shorten(String rawQuery) throws IOException {
		String longUrl = rawQuery != null && rawQuery.startsWith("url=")
				? URLDecoder.decode(rawQuery.substring(4), StandardCharsets.UTF_8.name()) : "";
		shortened.add(longUrl);
		return baseUrl + "/s/" + (shortened.size() - 1);
	}

	private Map<String, Object> readResult(String key, Map<String, String> store) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("key", key);
		result.put("result", store.containsKey(key) ? READ_OK : NOT_FOUND);
		result.put("bytevalue", store.get(key));
		return result;
	}

	private Map<String, Object> writeResult(String key) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("key", key);
		result.put("result", WRITE_OK);
		return result;
	}

	private Map<String, Object> delivered(List<String> recipients) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("successfulMsisdns", recipients == null ? new ArrayList<String>() : recipients);
		result.put("unsuccessfulMsisdns", new ArrayList<String>());
		return result;
	}

	/** "[a, b]" as a list. */
	private static List<String> listOf(String text) {
		List<String> list = new ArrayList<String>();
		if (text != null && text.startsWith("[") && text.endsWith("]") && text.length() > 2) {
			for (String item : text.substring(1, text.length() - 1).split(", ")) {
				list.add(item);
			}
		}
		return list;
	}

	private String encrypt(String area, String text) {
		UnaryOperator<String>[] codec = codecs.get(area);
		return codec == null ? text : codec[0].apply(text);
	}

	private String decrypt(String area, String text) {
		UnaryOperator<String>[] codec = codecs.get(area);
		return codec == null || text == null ? text : codec[1].apply(text);
	}

	private Map<String, String> storeOf(String name) {
		Map<String, String> store = stores.get(name);
		if (store == null) {
			store = new HashMap<String, String>();
			stores.put(name, store);
		}
		return store;
	}

	private Object[] ok(Object answer) throws IOException {
		return new Object[] { 200, json.writeValueAsString(answer) };
	}

	private Object[] notFound(String path) {
		return new Object[] { 404, "Nothing at " + path };
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
