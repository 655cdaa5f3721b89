package com.misaza.markserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the mark server (the remote service behind reader/bookmark/push.html and
 * reader/bookmark/fetch.html that BookStressService talks to). It keeps the pushed marks in memory
 * per app, user and book, gives new marks their ids and a modifyTime, and answers fetch with the
 * marks changed after lastUpdateTimes, in the shape ReaderService.updateStressData reads:
 * {"code":0,"data":{"lastUpdateTimes":t,"bookMarkList":[{"id","type","userID","bookID","deleted",
 * "extension","content","startParagraph","startElement","endParagraph","endElement","modifyTime"}]}}.
 * push answers in the same shape with the marks just stored. Deleted marks stay, flagged
 * deleted = 1, so that fetch hands the deletion on. It listens on 127.0.0.1 only.
 *
 * Start: java -cp CLASSES:ANDROID_ALL_JAR com.misaza.markserver.MarkServer [port] (default 8080;
 * org.json comes from the android-all jar).
 */
public class MarkServer {
	private final HttpServer server;
	/** app, user and book joined by a newline, to the marks of that book by id. */
	private final Map<String, Map<Long, JSONObject>> marks = new HashMap<String, Map<Long, JSONObject>>();
	private long nextId = 1;
	private long lastTime;

	/**
	 * Binds to 127.0.0.1 on the port; 0 takes a free port.
	 */
	public MarkServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The marks stored for this app, user and book, deleted ones included, oldest first.
	 */
	public synchronized List<JSONObject> getMarks(String appId, String userId, String bookId) {
		return new ArrayList<JSONObject>(book(appId, userId, bookId).values());
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String body;
		try {
			if (path.endsWith("/reader/bookmark/push.html")) {
				body = push(params);
			} else if (path.endsWith("/reader/bookmark/fetch.html")) {
				body = fetch(params);
			} else {
				status = 404;
				body = error("unknown path " + path);
			}
		} catch (IllegalArgumentException e) {
			status = 400;
			body = error(e.getMessage());
		} catch (JSONException e) {
			status = 400;
			body = error(e.getMessage());
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Stores each mark of the "marks" array under the request's app and the mark's user and book.
	 * A mark without id is new and gets one; a deleted mark without id is not stored and is
	 * answered with the id -1.
	 */
	private synchronized String push(Map<String, String> params) throws JSONException {
		String appId = required(params, "appID");
		JSONArray pushed = new JSONArray(required(params, "marks"));
		JSONArray stored = new JSONArray();
		long lastUpdateTimes = 0;
		for (int i = 0; i < pushed.length(); i++) {
			JSONObject mark = new JSONObject(pushed.getJSONObject(i).toString());
			String userId = mark.optString("userID", "");
			String bookId = mark.optString("bookID", "");
			if (userId.isEmpty() || bookId.isEmpty()) {
				throw new IllegalArgumentException("a mark needs userID and bookID");
			}
			mark.put("modifyTime", tick());
			if (mark.isNull("id")) {
				if (mark.optInt("deleted") == 1) {
					mark.put("id", -1L);
					stored.put(mark);
					continue;
				}
				mark.put("id", nextId++);
			}
			book(appId, userId, bookId).put(mark.getLong("id"), mark);
			stored.put(mark);
			lastUpdateTimes = mark.getLong("modifyTime");
		}
		return reply(lastUpdateTimes, stored);
	}

	/**
	 * Answers the marks of the app, user and book changed after lastUpdateTimes (0 when absent),
	 * oldest first, and the newest change time known for that book.
	 */
	private synchronized String fetch(Map<String, String> params) throws JSONException {
		Map<Long, JSONObject> bookMarks = book(required(params, "appID"), required(params, "userID"),
				required(params, "bookID"));
		long since = 0;
		if (params.get("lastUpdateTimes") != null) {
			try {
				since = Long.parseLong(params.get("lastUpdateTimes"));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("lastUpdateTimes is not a number");
			}
		}
		List<JSONObject> changed = new ArrayList<JSONObject>();
		long lastUpdateTimes = since;
		for (JSONObject mark : bookMarks.values()) {
			long modifyTime = mark.getLong("modifyTime");
			if (modifyTime > since) {
				changed.add(mark);
			}
			lastUpdateTimes = Math.max(lastUpdateTimes, modifyTime);
		}
		changed.sort((a, b) -> Long.compare(a.optLong("modifyTime"), b.optLong("modifyTime")));
		return reply(lastUpdateTimes, new JSONArray(changed));
	}

	private Map<Long, JSONObject> book(String appId, String userId, String bookId) {
		String key = appId + "\n" + userId + "\n" + bookId;
		Map<Long, JSONObject> bookMarks = marks.get(key);
		if (bookMarks == null) {
			bookMarks = new LinkedHashMap<Long, JSONObject>();
			marks.put(key, bookMarks);
		}
		return bookMarks;
	}

	/**
	 * The server's clock: the current time, but always later than the time it gave last.
	 */
	private long tick() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static String reply(long lastUpdateTimes, JSONArray list) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("lastUpdateTimes", lastUpdateTimes);
		data.put("bookMarkList", list);
		JSONObject reply = new JSONObject();
		reply.put("code", 0);
		reply.put("data", data);
		return reply.toString();
	}

	private static String error(String message) {
		try {
			return new JSONObject().put("code", 1).put("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String required(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("missing parameter " + name);
		}
		return value;
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			try {
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		MarkServer markServer = new MarkServer(port);
		markServer.start();
		System.out.println("mark server on http://127.0.0.1:" + markServer.getPort() + "/");
	}
}
