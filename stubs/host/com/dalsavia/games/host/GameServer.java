package com.dalsavia.games.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

/**
 * Stands in for the game's server, run beside the host on 127.0.0.1: the key/value storage
 * (user, game-user, game-common and tournament keys), BSB id generation, the stats log, push
 * messaging and plain files (the A/B-testing JSON, the game's config files), at the paths the
 * project's client classes (com.dalsavia.games.client.*, social.store.MessagingApi) call: POST
 * basePath/resource/operation with a JSON body, GET for files. The coupons, promotion, install
 * statistics and URL shortener paths are added with promo(key).
 *
 * It is plain: it stores what it is sent and answers with it or with what the run gives it; it
 * applies no business rules. Every request body is kept for the run to read (received).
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
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileDates = new HashMap<String, String>();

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

	/** Adds the coupons, promotion, install-statistics and shortener paths, with the run's wire key. */
	public PromoCouponsHost promo(String key) {
		return new PromoCouponsHost(key).register(server);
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

	/** The bodies received on path, in order (e.g. "/stats/add", "/messaging/..."). */
	public synchronized List<String> received(String path) {
		List<String> bodies = received.get(path);
		return bodies == null ? new ArrayList<String>() : new ArrayList<String>(bodies);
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
		if ("GET".equals(exchange.getRequestMethod())) {
			if (!files.containsKey(path)) {
				return notFound(path);
			}
			String date = fileDates.get(path);
			exchange.getResponseHeaders().add("Last-Modified", date);
			return date.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since")) ? new Object[] { 304, "" }
					: new Object[] { 200, files.get(path) };
		}
		String[] parts = path.split("/");
		String resource = parts.length > 1 ? parts[1] : "";
		String operation = parts.length > 2 ? parts[2] : "";
		Map<String, Object> request = body.isEmpty() ? new HashMap<String, Object>() : json.readValue(body, Map.class);
		if (resource.equals("user") || resource.equals("gameuser") || resource.equals("gamecommon")
				|| resource.equals("gametournament")) {
			Map<String, String> store = storeOf(resource);
			switch (operation) {
			case "get":
				return ok(readResult((String) request.get("key"), store));
			case "set":
				store.put((String) request.get("key"), (String) request.get("value"));
				return ok(writeResult((String) request.get("key")));
			case "mget": {
				Map<String, Object> values = new LinkedHashMap<String, Object>();
				for (String key : (List<String>) request.get("keys")) {
					values.put(key, readResult(key, store));
				}
				return ok(Collections.singletonMap("values", values));
			}
			case "mset": {
				Map<String, Object> values = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> entry : ((Map<String, Object>) request.get("values")).entrySet()) {
					store.put(entry.getKey(), (String) entry.getValue());
					values.put(entry.getKey(), writeResult(entry.getKey()));
				}
				return ok(Collections.singletonMap("values", values));
			}
			case "generate":
				if (resource.equals("user")) {
					return ok(generate((List<String>) request.get("nids")));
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
		if (path.equals("/messaging/sendVerboseNotificationMessage_json")) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			Object bsbIds = request.get("bsbKey");
			result.put("successfulMsisdns", bsbIds == null ? new ArrayList<String>() : bsbIds);
			result.put("unsuccessfulMsisdns", new ArrayList<String>());
			return ok(result);
		}
		return notFound(path);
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

	/** The whole of a request body, as UTF-8 text. */
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
