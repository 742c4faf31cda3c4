/*
 * Stand-in for the app's server, which cannot be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) doing the server's work on the plain JSON data file beside it
 * (app-data.json), kept in memory from start to stop. Runs and tests reach the hosts that the app
 * names through the JVM's http.proxyHost/http.proxyPort set to it; its own answers name its
 * 127.0.0.1 address.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class AppServer {
	private final HttpServer http;
	private final JsonObject data;
	private final Map<String, Function<Req, Object>> routes = new HashMap<>();
	/** token → userid of the users logged in */
	final Map<String, Integer> sessions = new HashMap<>();
	/** The last SMS code sent to each phone; no SMS is sent, a test reads the code here. */
	public final Map<String, String> smsCodes = new HashMap<>();

	/** The answer's result when the token is no longer valid. */
	public static final int SESSION_INVALID = 1401;

	/** One request: its method, query parameters, JSON body ({} when none) and token, if any. */
	public static class Req {
		public String method;
		public String type;
		public final Map<String, String> query = new HashMap<>();
		public JsonObject body = new JsonObject();
		public String token;
		public byte[] raw;
		/** The logged-in user, for the routes that need one. */
		public JsonObject user;

		public String str(String key) {
			JsonElement e = body.get(key);
			return e == null || e.isJsonNull() ? query.get(key) : e.getAsString();
		}

		public int num(String key) {
			String v = str(key);
			return v == null ? 0 : (int) Double.parseDouble(v);
		}
	}

	/** A raw answer, for files. */
	static class Raw {
		final String type;
		final byte[] bytes;

		Raw(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	public AppServer() throws IOException {
		data = JsonParser.parseReader(new InputStreamReader(
				AppServer.class.getResourceAsStream("/app-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		routes.put("/sysAppversion/api/sysAppVersion", this::version);
		routes.put("/sysGslb/api/getSysGslbServers", this::servers);
		routes.put("/sysFile/api/file", req -> "PUT".equals(req.method) ? authed(this::upload).apply(req) : file(req));
		Account.register(this);
		Coins.register(this);
		Study.register(this);
		Daily.register(this);
		Notices.register(this);
		Covers.register(this);
	}

	/** Adds a route; each part of the server registers its own. */
	public void route(String path, Function<Req, Object> handler) {
		routes.put(path, handler);
	}

	public AppServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The data the server works on; tests may read and change it. */
	public JsonObject data() {
		return data;
	}

	/** Sends the JVM's plain HTTP requests, the app's named hosts among them, to this server. */
	public void proxyAll() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	private void handle(HttpExchange ex) throws IOException {
		Req req = new Req();
		req.method = ex.getRequestMethod();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					req.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		req.raw = ex.getRequestBody().readAllBytes();
		String type = req.type = ex.getRequestHeaders().getFirst("Content-Type");
		if (req.raw.length > 0 && type != null && type.startsWith("application/json")) {
			JsonElement body = JsonParser.parseString(new String(req.raw, StandardCharsets.UTF_8));
			if (body.isJsonObject()) {
				req.body = body.getAsJsonObject();
			}
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Token")) {
			req.token = auth.substring("Token".length()).trim();
		}
		Function<Req, Object> route = routes.get(ex.getRequestURI().getPath());
		Object answer;
		synchronized (this) {
			answer = route == null ? null : route.apply(req);
		}
		byte[] bytes;
		String contentType;
		if (answer instanceof Raw) {
			bytes = ((Raw) answer).bytes;
			contentType = ((Raw) answer).type;
		} else {
			bytes = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
			contentType = "application/json; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Wraps a route that needs a logged-in user: without a valid token it answers SESSION_INVALID. */
	Function<Req, Object> authed(Function<Req, Object> route) {
		return req -> {
			Integer id = req.token == null ? null : sessions.get(req.token);
			req.user = id == null ? null : userById(id);
			return req.user == null ? fail(SESSION_INVALID, "登录已失效，请重新登录") : route.apply(req);
		};
	}

	Iterable<JsonElement> users() {
		return data.getAsJsonArray("users");
	}

	JsonObject userById(int id) {
		for (JsonElement u : users()) {
			if (u.getAsJsonObject().get("userid").getAsInt() == id) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject userByPhone(String phone) {
		for (JsonElement u : users()) {
			if (u.getAsJsonObject().get("mobilephone").getAsString().equals(phone)) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Spends a user's coins (surplusexamcurrency) and records it in "currency" as spending with the
	 * mode given; false, and nothing spent, when the user has too few.
	 */
	boolean spend(JsonObject user, int coins, String mode) {
		int balance = user.get("surplusexamcurrency").getAsInt();
		if (balance < coins) {
			return false;
		}
		user.addProperty("surplusexamcurrency", balance - coins);
		record(user, coins, null, mode);
		return true;
	}

	/** Adds bought coins to a user's balance and records the recharge with its channel. */
	void credit(JsonObject user, int coins, String channel) {
		user.addProperty("surplusexamcurrency", user.get("surplusexamcurrency").getAsInt() + coins);
		record(user, coins, channel, null);
	}

	private void record(JsonObject user, int coins, String channel, String mode) {
		JsonObject r = new JsonObject();
		r.addProperty("userid", user.get("userid").getAsInt());
		r.addProperty("currencyTime", System.currentTimeMillis());
		r.addProperty("currencyCount", coins);
		r.addProperty("currencyChannel", channel);
		r.addProperty("currencyMode", mode);
		data.getAsJsonArray("currency").add(r);
	}

	/** A user's record as the app sees it: all but the password. */
	static JsonObject profile(JsonObject user) {
		JsonObject p = user.deepCopy();
		p.remove("password");
		return p;
	}

	static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", 0);
		m.put("description", "成功");
		m.put("data", data);
		return m;
	}

	static Map<String, Object> fail(int result, String description) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", result);
		m.put("description", description);
		return m;
	}

	String self() {
		return "http://127.0.0.1:" + port();
	}

	private Object version(Req req) {
		JsonObject v = data.getAsJsonObject("version");
		String name = v.get("file").getAsString();
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("verCode", v.get("verCode").getAsInt());
		m.put("verName", v.get("verName").getAsString());
		m.put("releaseTime", v.get("releaseTime").getAsLong());
		m.put("fileSize", fileBytes(name).length);
		m.put("fileUrl", self() + "/sysFile/api/file?filename=" + name);
		return ok(m);
	}

	private Object servers(Req req) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("host", "127.0.0.1");
		m.put("port", port());
		for (String kind : new String[] { "login", "file", "pay" }) {
			m.put(kind + "Host", "127.0.0.1");
			m.put(kind + "Port", port());
		}
		return ok(m);
	}

	byte[] fileBytes(String name) {
		JsonElement f = data.getAsJsonObject("files").get(name);
		return f == null ? null : f.getAsString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private Object file(Req req) {
		byte[] bytes = fileBytes(String.valueOf(req.query.get("filename")));
		return bytes == null ? null : new Raw("application/octet-stream", bytes);
	}

	/** A multipart upload: keeps the part that carries a file under a new name and answers the name. */
	private Object upload(Req req) {
		String boundary = "--" + req.type.replaceAll(".*boundary=([^;]*).*", "$1");
		for (String part : new String(req.raw, StandardCharsets.ISO_8859_1).split(boundary)) {
			int body = part.indexOf("\r\n\r\n");
			if (body > 0 && part.substring(0, body).contains("filename=")) {
				String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
				data.getAsJsonObject("files").addProperty(name, part.substring(body + 4, part.length() - 2));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("filename", name);
				return ok(m);
			}
		}
		return fail(1005, "没有文件");
	}
}
