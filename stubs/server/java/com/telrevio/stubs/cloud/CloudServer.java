// Stand-in (test scope) for the app's cloud server, on loopback; see the class comment.
package com.telrevio.stubs.cloud;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telrevio.task.QueryNetworkDataAsyncTask;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN for the app's cloud server (test scope; not the vendor's service). An HTTP server on
 * loopback that takes the forms the app posts (method=..., content=Base64 of the request), runs
 * the method and answers JSON with a retCode (0 done, 2001 wrong account or password, 2004 user
 * exists). Accounts, profiles, icons and uploaded sport records are kept in memory, so later calls
 * return them; forgetPassword gives the account a new password and prints the mail it would send.
 * Under /files/ it serves the icons it was sent and the update files that its appUpdate and
 * fwupdaterequest answers point to: an APK and firmware images it makes itself. /bbs is a plain
 * forum page.
 * Start it in a test with {@link #start()} (free port, app pointed at it), or from the README's
 * command with {@link #main}.
 */
public class CloudServer {

	public static final int DEFAULT_PORT = 8090;

	private static class Account {
		long uid;
		String email;
		String password;
		JsonObject profile;
		int iconCount;
		byte[] icon;
		Map<String, JsonObject> sport = new TreeMap<>();
		Map<String, JsonObject> sleep = new TreeMap<>();
		Set<Long> friends = new LinkedHashSet<>();
	}

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final Map<String, Account> byEmail = new HashMap<>();
	private final Map<Long, Account> byUid = new HashMap<>();
	private long nextUid = 10001;
	private int appVersion = 38;
	private String updateDetail = "Faster band sync$Sleep chart fixes";
	private int firmwareVersion = 7;
	private int bootloaderVersion = 2;

	private CloudServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts on a free loopback port and points the app's server-address setting at it. */
	public static CloudServer start() {
		CloudServer server = start(0);
		RuntimeEnvironment.getApplication().getSharedPreferences(QueryNetworkDataAsyncTask.SERVER_SETTINGS, Context.MODE_PRIVATE)
				.edit().putString(QueryNetworkDataAsyncTask.SERVER_URL, server.getBaseUrl()).commit();
		return server;
	}

	public static CloudServer start(int port) {
		try {
			return new CloudServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The app version the appUpdate answer offers, and the lines ('$'-separated) of its news. */
	public synchronized void setAppVersion(int version, String detail) {
		appVersion = version;
		updateDetail = detail;
	}

	/** The latest firmware the fwupdaterequest answer offers, as the band reports it (1.0.3.8 is 0x01000308). */
	public synchronized void setFirmwareVersion(int version) {
		firmwareVersion = version;
	}

	/** Keeps a night's sleep record for the account, as the band's own sync would have sent it. */
	public synchronized void addSleep(String email, JsonObject record) {
		Account account = byEmail.get(email);
		account.sleep.put(record.get("date").getAsString() + "/" + account.sleep.size(), record);
	}

	/** Makes two accounts friends. */
	public synchronized void addFriends(String email, String otherEmail) {
		Account a = byEmail.get(email), b = byEmail.get(otherEmail);
		a.friends.add(b.uid);
		b.friends.add(a.uid);
	}

	public static void main(String[] args) {
		CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Cloud server stand-in at " + server.getBaseUrl());
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				byte[] file = file(path.substring("/files/".length()));
				send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
				return;
			}
			if (path.equals("/bbs")) {
				send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Forum</h1><p>No topics yet.</p></body></html>"
						.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String method = form.get("method");
			String content = form.get("content") == null ? "" : new String(Base64.getDecoder().decode(form.get("content")), StandardCharsets.UTF_8);
			JsonObject request = content.startsWith("{") ? JsonParser.parseString(content).getAsJsonObject() : gson.toJsonTree(decode(content)).getAsJsonObject();
			JsonObject answer;
			synchronized (this) {
				answer = run(method, request);
			}
			send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject run(String method, JsonObject request) {
		String email = text(request, "email");
		if ("register".equals(method)) {
			if (byEmail.containsKey(email)) {
				return code(2004);
			}
			Account account = new Account();
			account.uid = nextUid++;
			account.email = email;
			account.password = text(request, "password");
			byEmail.put(email, account);
			byUid.put(account.uid, account);
			return uid(account);
		}
		if ("login".equals(method)) {
			Account account = byEmail.get(email);
			return account == null || !account.password.equals(text(request, "password")) ? code(2001) : uid(account);
		}
		if ("forgetPassword".equals(method)) {
			Account account = byEmail.get(email);
			if (account == null) {
				return code(2001);
			}
			account.password = String.format("%08d", random.nextInt(100000000));
			System.out.println("Mail to " + email + ": your new password is " + account.password);
			return code(0);
		}
		if ("appUpdate".equals(method)) {
			JsonObject answer = code(0);
			answer.addProperty("ver", String.valueOf(appVersion));
			answer.addProperty("url", getBaseUrl() + "files/app/wolder-" + appVersion + ".apk");
			answer.addProperty("updateDetail", updateDetail);
			return answer;
		}
		Account account = request.has("uid") ? byUid.get(request.get("uid").getAsLong()) : null;
		if (account == null || !account.password.equals(text(request, "password"))) {
			return code(2001);
		}
		JsonObject answer = code(0);
		switch (method) {
		case "getProfile":
			if (account.profile != null) {
				answer.add("data", account.profile);
			}
			break;
		case "edtProfile":
			account.profile = account.profile == null ? new JsonObject() : account.profile;
			for (Map.Entry<String, JsonElement> field : request.entrySet()) {
				if (!field.getKey().equals("uid") && !field.getKey().equals("password")) {
					account.profile.add(field.getKey(), field.getValue());
				}
			}
			break;
		case "savemembericon":
			account.icon = Base64.getMimeDecoder().decode(text(request, "icon"));
			String url = getBaseUrl() + "files/icon/" + account.uid + "-" + (++account.iconCount) + ".png";
			account.profile = account.profile == null ? new JsonObject() : account.profile;
			account.profile.addProperty("icon", url);
			answer.addProperty("url", url);
			break;
		case "udPedoData":
			for (JsonElement record : request.getAsJsonArray("data")) {
				JsonObject r = record.getAsJsonObject();
				account.sport.put(text(r, "date") + "/" + text(r, "flag"), r);
			}
			break;
		case "dlPedoData":
			answer.add("data", days(account, "day".equals(text(request, "granu")) ? 8 : 12, text(request, "startTime"), text(request, "endTime")));
			break;
		case "dlSleepData":
			JsonArray nights = new JsonArray();
			for (JsonObject night : account.sleep.values()) {
				if (within(text(night, "date"), text(request, "startTime"), text(request, "endTime"))) {
					nights.add(night);
				}
			}
			answer.add("data", nights);
			break;
		case "resetPassword":
			account.password = text(request, "newpassword");
			break;
		case "getgrade":
			grade(account, answer);
			break;
		case "fwupdaterequest":
			boolean bootloader = text(request, "devicemodel").isEmpty();
			int latest = bootloader ? bootloaderVersion : firmwareVersion;
			String name = bootloader ? "bootloader" : text(request, "devicemodel") + "_" + text(request, "platform");
			answer.addProperty("needupdate", request.get("deviceversion").getAsInt() < latest ? 1 : 0);
			answer.addProperty("fw", getBaseUrl() + "files/fw/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20") + "-" + latest + ".hex");
			answer.addProperty("deviceversion", latest);
			break;
		case "userFriend#friendList":
			JsonArray list = new JsonArray();
			for (long uid : byUid.get(request.getAsJsonObject("content").get("uid").getAsLong()).friends) {
				Account friend = byUid.get(uid);
				JsonObject entry = friend.profile == null ? new JsonObject() : friend.profile.deepCopy();
				entry.addProperty("uid", uid);
				list.add(entry);
			}
			answer.add("list", list);
			break;
		default:
			return code(1001);
		}
		return answer;
	}

	/** Uploaded records summed per day (key length 8) or per minute (12), within [start, end]. */
	private JsonArray days(Account account, int keyLength, String start, String end) {
		Map<String, JsonObject> sums = new TreeMap<>();
		for (JsonObject r : account.sport.values()) {
			String date = text(r, "date");
			if (date.length() < keyLength || !within(date, start, end)) {
				continue;
			}
			JsonObject sum = sums.computeIfAbsent(date.substring(0, keyLength), d -> {
				JsonObject o = new JsonObject();
				o.addProperty("date", d);
				return o;
			});
			for (String key : new String[] { "steps", "distance", "calorie", "sporttime" }) {
				double value = (sum.has(key) ? sum.get(key).getAsDouble() : 0) + (r.has(key) ? Double.parseDouble(text(r, key)) : 0);
				sum.addProperty(key, key.equals("steps") || key.equals("sporttime") ? (Number) (long) value : (Number) value);
			}
		}
		JsonArray array = new JsonArray();
		sums.values().forEach(array::add);
		return array;
	}

	private static boolean within(String date, String start, String end) {
		String minute = (date + "0000").substring(0, 12);
		return (start == null || minute.compareTo(start) >= 0) && (end == null || minute.compareTo(end) <= 0);
	}

	/** Level n needs n*n*10000 uploaded steps; updateRatio is the way to the next level. */
	private static void grade(Account account, JsonObject answer) {
		long steps = 0;
		for (JsonObject r : account.sport.values()) {
			steps += r.has("steps") ? Long.parseLong(text(r, "steps")) : 0;
		}
		int level = (int) Math.sqrt(steps / 10000.0);
		long from = level * level * 10000L, to = (level + 1) * (level + 1) * 10000L;
		answer.addProperty("level", level);
		answer.addProperty("updateRatio", (float) (steps - from) / (to - from));
	}

	/** The file a /files/ path names: an icon it was sent, the APK or a firmware image. */
	private synchronized byte[] file(String name) throws IOException {
		if (name.startsWith("icon/")) {
			Account account = byUid.get(Long.parseLong(name.substring(5, name.indexOf('-'))));
			return account == null ? null : account.icon;
		}
		if (name.equals("app/wolder-" + appVersion + ".apk")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
				zip.write(("versionCode=" + appVersion + "\n").getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("classes.dex"));
				zip.write(bytes(name, 4096));
			}
			return out.toByteArray();
		}
		if (name.startsWith("fw/") && name.endsWith(".hex")) {
			return intelHex(bytes(name, 4096));
		}
		return null;
	}

	/** Bytes made from the file's name, so each file is the same on every download. */
	private static byte[] bytes(String seed, int length) {
		byte[] data = new byte[length];
		new Random(seed.hashCode()).nextBytes(data);
		return data;
	}

	/** The image as Intel HEX: 16-byte data records from address 0, then the end record. */
	private static byte[] intelHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (int offset = 0; offset < data.length; offset += 16) {
			int n = Math.min(16, data.length - offset);
			int sum = n + (offset >> 8) + (offset & 0xff);
			hex.append(String.format(":%02X%04X00", n, offset));
			for (int i = 0; i < n; i++) {
				hex.append(String.format("%02X", data[offset + i] & 0xff));
				sum += data[offset + i] & 0xff;
			}
			hex.append(String.format("%02X\n", (-sum) & 0xff));
		}
		return hex.append(":00000001FF\n").toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static Map<String, String> decode(String form) {
		Map<String, String> map = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JsonObject code(int code) {
		JsonObject answer = new JsonObject();
		answer.addProperty("retCode", code);
		return answer;
	}

	private static JsonObject uid(Account account) {
		JsonObject answer = code(0);
		answer.addProperty("uid", account.uid);
		return answer;
	}

	private static String text(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}
}
