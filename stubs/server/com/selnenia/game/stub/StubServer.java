/*
 * Stand-in for the app's remote server: http://203.0.113.10/app/jiekou/index.php?m=App&a=ACTION (JSON POSTs) and the
 * image and apk files it links to. The app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so request
 * targets are absolute URLs; it routes on the path and the a= parameter. The catalogue is stubs/catalogue.json;
 * users, passwords, points, handed-out codes, joined tasks and redemptions live in memory and follow the requests.
 * For tests and the start command only (test source folder), never part of the app.
 */
package com.selnenia.game.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

	public static final String HOST = "http://203.0.113.10";
	/** The key the server signs with; the app sends md5(username + time + this) as sign. */
	static final String APPKEY = "YOUR_APP_KEY";
	public static final int APK_SIZE = 64 * 1024;
	private static StubServer instance;

	/** A user account: password, points, points log (JifenLog objects) and redemptions (Jifen objects), newest first. */
	public static class User {
		public String pwd;
		public int points;
		public final List<JSONObject> log = new ArrayList<JSONObject>();
		public final List<JSONObject> redeemed = new ArrayList<JSONObject>();
		public final Set<Integer> tasks = new LinkedHashSet<Integer>();
	}

	/** The catalogue as loaded; games' "count", gifts' "given" and conversions' "left" change in place. */
	public JSONObject cat;
	public final Map<String, User> users = new HashMap<String, User>();
	/** Gift codes claimed: infoid + "/" + username → code. */
	public final Map<String, String> claims = new HashMap<String, String>();
	/** Every request in order: "ACTION body" for actions, "GET path" (plus " bytes=N-" when resumed) for files. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** action → raw reply sent instead of the answer, for tests of bad replies. */
	public final Map<String, String> replies = new HashMap<String, String>();
	/** Milliseconds slept after each 4 KB of an apk, so a test can pause a download mid-way. */
	public volatile int apkDelay;

	/** Starts the shared instance on 127.0.0.1:http.proxyPort (default 18089), once; later calls return it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				StubServer s = new StubServer();
				s.reset();
				HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18089)), 0);
				hs.createContext("/", s);
				hs.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				// started from a daemon thread, so its dispatcher thread is a daemon too and never keeps the JVM alive
				Thread starter = new Thread(hs::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				instance = s;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	/** Reloads the catalogue and forgets every user change, claim, request, reply and delay. */
	public synchronized void reset() {
		try {
			cat = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8));
			users.clear();
			JSONArray us = cat.getJSONArray("users");
			for (int i = 0; i < us.length(); i++) {
				JSONObject u = us.getJSONObject(i);
				User user = new User();
				user.pwd = u.getString("pwd");
				user.points = u.getInt("points");
				JSONArray log = u.getJSONArray("log");
				for (int j = 0; j < log.length(); j++) {
					JSONArray l = log.getJSONArray(j);
					user.log.add(o("a", l.get(0), "b", l.get(1), "c", l.get(2)));
				}
				users.put(u.getString("name"), user);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		claims.clear();
		requests.clear();
		replies.clear();
		apkDelay = 0;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.endsWith(".apk")) {
			String range = ex.getRequestHeaders().getFirst("Range");
			requests.add("GET " + path + (range != null ? " " + range : ""));
			apk(ex, range);
		} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
			requests.add("GET " + path);
			ex.getResponseHeaders().set("Content-Type", "image/png");
			send(ex, 200, png(path));
		} else if (path.endsWith("/index.php")) {
			String action = "";
			for (String p : String.valueOf(uri.getQuery()).split("&")) {
				if (p.startsWith("a=")) {
					action = p.substring(2);
				}
			}
			String reply;
			synchronized (this) {
				requests.add(action + " " + body);
				try {
					reply = replies.containsKey(action) ? replies.get(action) : answer(action, body);
				} catch (JSONException | RuntimeException e) {
					reply = "null";
				}
			}
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	private String answer(String action, String body) throws JSONException {
		JSONObject q = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
		String username = q.optString("username");
		User user = users.get(username);
		JSONArray out = new JSONArray();
		switch (action) {
		case "getVersions": {
			JSONObject app = cat.getJSONObject("app");
			if (app.getInt("vc") <= Integer.parseInt(q.optString("versions", "0"))) {
				return "null";
			}
			return o("a", 1, "b", HOST + "/apk/selnenia-" + app.getString("vn") + ".apk", "c", app.getString("vn"),
					"d", app.getString("size"), "e", app.getString("old"), "f", app.getString("desc")).toString();
		}
		case "index":
			for (int i = 0; i < cat.getJSONArray("banners").length(); i++) {
				int id = cat.getJSONArray("banners").getInt(i);
				out.put(o("u", HOST + "/img/banner" + id + ".png", "g", id));
			}
			return out.toString();
		case "gameList": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject g : all("games")) {
				for (int i = 0; i < g.getJSONArray("lanmu").length(); i++) {
					if (g.getJSONArray("lanmu").getInt(i) == q.getInt("lanmu")) {
						list.add(g);
					}
				}
			}
			return page(list, q.getInt("page"));
		}
		case "tgameList": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject g : all("games")) {
				if (g.getInt("type") == q.getInt("typeid")) {
					list.add(g);
				}
			}
			// ltype 1 hot: most downloaded first; 2 new: newest (highest id) first
			String key = q.getInt("ltype") == 1 ? "count" : "id";
			list.sort(Comparator.comparingInt((JSONObject g) -> -g.optInt(key)));
			return page(list, q.getInt("page"));
		}
		case "gameDetail": {
			JSONObject g = find("games", q.optInt("id"));
			if (g == null) {
				return "null";
			}
			int id = g.getInt("id");
			return o("a", g.get("name"), "b", img(g), "c", g.get("count"), "d", g.get("size"), "e", apk(g), "f", g.get("vn"),
					"g", g.get("pkg"), "h", g.get("desc"), "i", typeName(g), "j", HOST + "/img/shot" + id + "_1.png",
					"k", HOST + "/img/shot" + id + "_2.png", "l", HOST + "/img/shot" + id + "_3.png", "m", HOST + "/img/shot" + id + "_4.png").toString();
		}
		case "serverList": {
			JSONObject tables = o("d1", new JSONArray(), "d2", new JSONArray(), "d3", new JSONArray());
			for (JSONObject s : all("servers")) {
				JSONObject g = find("games", s.getInt("game"));
				tables.getJSONArray(s.getString("t")).put(o("a", g.get("name"), "b", img(g), "c", s.get("name"), "d", s.get("time"),
						"e", s.get("left"), "f", apk(g), "g", g.get("pkg"), "id", g.get("id")));
			}
			return tables.toString();
		}
		case "giftList":
			for (JSONObject gift : all("gifts")) {
				out.put(o("a", gift.get("id"), "b", gift.get("title"), "c", gift.get("content"), "d", img(find("games", gift.getInt("game"))),
						"h", left(gift), "e", gift.get("start"), "j", usercode(gift, username)));
			}
			return out.toString();
		case "giftDetail": {
			JSONObject gift = find("gifts", q.optInt("infoid"));
			if (gift == null) {
				return "null";
			}
			JSONObject g = find("games", gift.getInt("game"));
			return o("a", gift.get("id"), "b", gift.get("game"), "c", gift.get("title"), "d", gift.get("content"), "e", img(g),
					"f", gift.get("start"), "g", gift.get("end"), "h", left(gift), "i", g.get("pkg"), "j", apk(g),
					"k", usercode(gift, username)).toString();
		}
		case "querygiftBYname": {
			JSONObject gift = find("gifts", q.optInt("infoid"));
			if (gift == null || user == null) {
				return "null";
			}
			String key = gift.get("id") + "/" + username;
			if (claims.containsKey(key)) {
				return o("a", "1", "b", claims.get(key)).toString();
			}
			String code = handOut(gift);
			if (code == null) {
				return "null";
			}
			claims.put(key, code);
			return o("a", "0", "b", code).toString();
		}
		case "amoyGift": {
			// a code already handed out: the latest one
			JSONObject gift = find("gifts", q.optInt("infoid"));
			if (gift == null || gift.getInt("given") == 0) {
				return "null";
			}
			return o("a", gift.getJSONArray("codes").getString(gift.getInt("given") - 1)).toString();
		}
		case "setLibao": {
			JSONObject gift = find("gifts", q.optInt("infoid"));
			String code = gift == null ? null : handOut(gift);
			return code == null ? "null" : o("a", code).toString();
		}
		case "getMyGameList":
			for (JSONObject g : all("games")) {
				int infoid = 0;
				for (JSONObject gift : all("gifts")) {
					if (infoid == 0 && gift.getInt("game") == g.getInt("id")) {
						infoid = gift.getInt("id");
					}
				}
				int server = 0;
				for (JSONObject s : all("servers")) {
					if (s.getInt("game") == g.getInt("id") && !"d3".equals(s.getString("t"))) {
						server = 1;
					}
				}
				out.put(o("a", g.get("pkg"), "b", g.get("size"), "c", infoid, "d", infoid == 0 ? 0 : 1, "e", server));
			}
			return out.toString();
		case "getKeyGame":
		case "getFindGame":
			for (JSONObject g : all("games")) {
				if (g.getString("name").toLowerCase().contains(q.optString("name").toLowerCase())) {
					out.put("getKeyGame".equals(action) ? o("a", g.get("name")) : item(g));
				}
			}
			return out.toString();
		case "typeList":
			for (JSONObject t : all("types")) {
				int count = 0;
				for (JSONObject g : all("games")) {
					count += g.getInt("type") == t.getInt("id") ? 1 : 0;
				}
				out.put(o("a", t.get("id"), "b", t.get("name"), "c", count, "d", HOST + "/img/type" + t.get("id") + ".png"));
			}
			return out.toString();
		case "reg": {
			if (username.isEmpty() || q.optString("password").isEmpty() || user != null) {
				return o("a", 0).toString();
			}
			User u = new User();
			u.pwd = q.getString("password");
			users.put(username, u);
			return o("a", 1).toString();
		}
		case "login":
			if (user == null || !user.pwd.equals(q.optString("password"))) {
				return o("a", 0).toString();
			}
			return o("a", 1, "b", username, "c", user.points).toString();
		case "updatePwd":
			if (user == null || !user.pwd.equals(q.optString("oldpwd")) || q.optString("newpwd").isEmpty()) {
				return o("a", 0).toString();
			}
			user.pwd = q.getString("newpwd");
			return o("a", 1).toString();
		case "getUpdateInfo": {
			JSONArray installed = body.trim().startsWith("[") ? new JSONArray(body) : new JSONArray();
			for (int i = 0; i < installed.length(); i++) {
				JSONObject p = installed.getJSONObject(i);
				for (JSONObject g : all("games")) {
					if (g.getString("pkg").equals(p.optString("b")) && g.getInt("vc") > p.optInt("c")) {
						out.put(o("a", g.get("pkg"), "b", g.get("vn"), "c", apk(g), "d", g.get("size"), "e", g.get("name"),
								"f", img(g), "id", g.get("id")));
					}
				}
			}
			return out.toString();
		}
		case "setjfLibao":
		case "setAddress": {
			JSONObject c = find("conversions", q.optInt("infoid"));
			int code = user == null || !signed(q) ? 4 : c == null ? 2 : c.getLong("end") * 1000L < System.currentTimeMillis() ? 3
					: c.getInt("left") <= 0 ? 2 : user.points < c.getInt("cost") ? 1 : 0;
			if (code != 0) {
				return o("a", code).toString();
			}
			String giftCode = c.has("codes") ? c.getJSONArray("codes").getString(c.getInt("total") - c.getInt("left")) : "";
			c.put("left", c.getInt("left") - 1);
			user.points -= c.getInt("cost");
			long now = System.currentTimeMillis() / 1000L;
			user.log.add(0, o("a", -c.getInt("cost"), "b", now, "c", "兑换" + c.getString("title")));
			user.redeemed.add(0, o("a", c.get("title"), "b", giftCode, "c", now, "address", q.optString("address"), "contact", q.optString("contact")));
			return o("a", 0, "b", giftCode).toString();
		}
		case "setTask": {
			JSONObject t = find("tasks", q.optInt("taskid"));
			if (user == null || !signed(q)) {
				return o("a", 4).toString();
			}
			if (t == null || t.getLong("end") * 1000L < System.currentTimeMillis()) {
				return o("a", 3).toString();
			}
			user.tasks.add(t.getInt("id"));
			return o("a", 0).toString();
		}
		case "dhlog":
			return user == null ? "[]" : new JSONArray(user.redeemed).toString();
		case "jfcount":
			return o("a", user == null ? 0 : user.points).toString();
		case "jflog":
			return user == null ? "[]" : page(user.log, Integer.parseInt(q.optString("page", "1")));
		case "downNum": {
			JSONObject g = find("games", q.optInt("gameid"));
			if (g != null) {
				g.put("count", g.getInt("count") + 1);
			}
			return o("a", 1).toString();
		}
		case "startLog":
		case "setCount":
		case "setAsk":
			return o("a", 1).toString();
		case "conversionTaskList":
			for (JSONObject t : all("tasks")) {
				out.put(o("a", t.get("id"), "b", t.get("title"), "c", t.get("content"), "d", HOST + "/img/task" + t.get("id") + ".png",
						"e", t.get("points"), "f", t.get("game"), "h", t.get("end"), "i", t.get("start")));
			}
			return page(out, q.optInt("page", 1));
		case "conversionGiftList":
			for (JSONObject c : all("conversions")) {
				out.put(o("a", c.get("id"), "b", c.get("title"), "c", c.get("cost"), "d", c.get("content"),
						"e", HOST + "/img/conv" + c.get("id") + ".png", "f", c.get("type"), "h", c.get("total"), "i", c.get("left"),
						"j", c.get("end"), "k", c.get("start")));
			}
			return page(out, q.optInt("page", 1));
		default:
			return "null";
		}
	}

	/** The next unused code of a gift, now handed out; null when none is left. */
	private String handOut(JSONObject gift) throws JSONException {
		int given = gift.getInt("given");
		if (given >= gift.getJSONArray("codes").length()) {
			return null;
		}
		gift.put("given", given + 1);
		return gift.getJSONArray("codes").getString(given);
	}

	private int left(JSONObject gift) throws JSONException {
		return gift.getJSONArray("codes").length() - gift.getInt("given");
	}

	private String usercode(JSONObject gift, String username) throws JSONException {
		String code = claims.get(gift.get("id") + "/" + username);
		return code == null ? "0" : code;
	}

	private boolean signed(JSONObject q) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((q.optString("username") + q.opt("time") + APPKEY).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d)).equals(q.optString("sign"));
		} catch (Exception e) {
			return false;
		}
	}

	/** Page n (from 1) of 8: GameItems for games, the objects themselves otherwise. */
	private String page(List<?> list, int n) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, (n - 1) * 8); i < Math.min(list.size(), n * 8); i++) {
			JSONObject x = (JSONObject) list.get(i);
			out.put(x.has("pkg") ? item(x) : x);
		}
		return out.toString();
	}

	private String page(JSONArray all, int n) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		return page(list, n);
	}

	private JSONObject item(JSONObject g) throws JSONException {
		return o("a", g.get("name"), "b", img(g), "c", g.get("count"), "d", g.get("size"), "e", apk(g), "f", g.get("id"),
				"g", g.get("pkg"), "h", g.get("desc"), "l", typeName(g));
	}

	private String typeName(JSONObject g) throws JSONException {
		JSONObject t = find("types", g.getInt("type"));
		return t == null ? "" : t.getString("name");
	}

	private static String img(JSONObject g) throws JSONException {
		return HOST + "/img/game" + g.get("id") + ".png";
	}

	private static String apk(JSONObject g) throws JSONException {
		return HOST + "/apk/" + g.get("pkg") + ".apk";
	}

	private List<JSONObject> all(String name) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = cat.getJSONArray(name);
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	private JSONObject find(String name, int id) throws JSONException {
		for (JSONObject x : all(name)) {
			if (x.getInt("id") == id) {
				return x;
			}
		}
		return null;
	}

	private static JSONObject o(Object... kv) {
		JSONObject jo = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				jo.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return jo;
	}

	/** APK_SIZE plain bytes; "Range: bytes=N-" gives 206 with the rest from N. */
	private void apk(HttpExchange ex, String range) throws IOException {
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (from >= APK_SIZE) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + APK_SIZE);
				send(ex, 416, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (APK_SIZE - 1) + "/" + APK_SIZE);
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(range != null ? 206 : 200, APK_SIZE - from);
		try (OutputStream os = ex.getResponseBody()) {
			byte[] chunk = new byte[4096];
			for (int i = from; i < APK_SIZE; i += chunk.length) {
				int n = Math.min(chunk.length, APK_SIZE - i);
				for (int j = 0; j < n; j++) {
					chunk[j] = (byte) (i + j);
				}
				os.write(chunk, 0, n);
				os.flush();
				if (apkDelay > 0) {
					try {
						Thread.sleep(apkDelay);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	/** A 48x48 PNG of one colour, taken from the path. */
	static byte[] png(String path) throws IOException {
		int w = 48, rgb = path.hashCode();
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + w * 3);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(w);
		h.writeInt(w);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
