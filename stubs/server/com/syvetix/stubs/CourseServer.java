// Replacement for the course platform's server, which can't be had: a small in-memory HTTP server
// written from the app's callers, with its seed data in seed.json beside this file.
// It answers the services' form POSTs to /xxxForApp.action (NetConfig's url points here), and it is
// also the JVM's HTTP proxy (http.proxyHost/http.proxyPort) for the hosts the code names:
// www.app.example (avatar upload, avatars, photos) and www.courseware.example (chapter files).
// What the app sends (users, profile edits, check codes, avatars) is kept in memory while it runs.
package com.syvetix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseServer {
	static final String APP_HOST = "www.app.example";
	static final String COURSEWARE_HOST = "www.courseware.example";
	static final String FAIL = "登录失败";
	static final String JSON = "application/json; charset=UTF-8";
	static final String TEXT = "text/plain; charset=UTF-8";

	private final HttpServer server;
	private final ExecutorService executor;
	private final JSONObject seed;
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, String> checkCodes = new HashMap<String, String>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private final Map<String, byte[]> coursewareFiles = new HashMap<String, byte[]>();
	private final Map<String, byte[]> appFiles = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();

	/** Starts a server on 127.0.0.1:port (0 picks a free port) loaded from seed.json. */
	public static CourseServer start(int port) throws IOException {
		CourseServer s = new CourseServer(port);
		System.out.println("CourseServer listening on http://127.0.0.1:" + s.port());
		return s;
	}

	private CourseServer(int port) throws IOException {
		try {
			seed = new JSONObject(text(readAll(CourseServer.class.getResourceAsStream("seed.json"))));
			load();
		} catch (JSONException e) {
			throw new IOException("bad seed.json: " + e.getMessage(), e);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "course-server");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		// Threads inherit daemon status: started from a daemon thread, the dispatcher never holds up JVM exit.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void load() throws JSONException {
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject u = us.getJSONObject(i);
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (Iterator<String> k = u.keys(); k.hasNext();) {
				String key = k.next();
				if (!key.equals("avatar")) m.put(key, u.getString(key));
			}
			users.put(m.get("u_userName"), m);
			if (u.has("avatar")) avatars.put(m.get("u_userName"), bytes(u.getString("avatar")));
		}
		JSONArray cs = seed.getJSONArray("courses");
		for (int i = 0; i < cs.length(); i++) {
			JSONArray chs = cs.getJSONObject(i).getJSONArray("chapters");
			for (int j = 0; j < chs.length(); j++) {
				JSONObject files = chs.getJSONObject(j).getJSONObject("files");
				for (Iterator<String> k = files.keys(); k.hasNext();) {
					String name = k.next();
					coursewareFiles.put(name, bytes(files.getString(name)));
				}
			}
		}
		JSONObject af = seed.getJSONObject("appFiles");
		for (Iterator<String> k = af.keys(); k.hasNext();) {
			String name = k.next();
			appFiles.put(name, bytes(af.getString(name)));
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last check code issued to that number, or null. */
	public synchronized String checkCode(String userName) {
		return checkCodes.get(userName);
	}

	/** The stored fields of that user (a copy), or null. */
	public synchronized Map<String, String> user(String userName) {
		Map<String, String> u = users.get(userName);
		return u == null ? null : Collections.unmodifiableMap(new LinkedHashMap<String, String>(u));
	}

	/** The stored avatar bytes of that user, or null. */
	public synchronized byte[] avatar(String userName) {
		byte[] a = avatars.get(userName);
		return a == null ? null : a.clone();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = TEXT;
		byte[] out;
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
			}
			String path = uri.getPath() == null ? "/" : uri.getPath();
			byte[] body = readAll(ex.getRequestBody());
			System.out.println("CourseServer: " + ex.getRequestMethod() + " " + uri);
			Object[] r = answer(host, path, uri.getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
			if (r == null) {
				status = 404;
				out = bytesOf("not found: " + path);
			} else {
				type = (String) r[0];
				out = r[1] instanceof byte[] ? (byte[]) r[1] : bytesOf(r[1].toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = bytesOf("error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(out);
		}
		ex.close();
	}

	/** {content type, String or byte[]} for a request, or null for 404. */
	private synchronized Object[] answer(String host, String path, String query, String contentType, byte[] body) throws JSONException {
		if (path.equals("/forapp/uploadForApp.action")) {
			return new Object[] { JSON, upload(contentType, body) };
		}
		if (path.endsWith("ForApp.action")) {
			Map<String, String> p = form(query);
			p.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
			return action(path.substring(path.lastIndexOf('/') + 1), p);
		}
		String name = path.substring(1);
		boolean local = !APP_HOST.equals(host) && !COURSEWARE_HOST.equals(host);
		if ((local || COURSEWARE_HOST.equals(host)) && coursewareFiles.containsKey(name)) {
			String t = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".txt") ? TEXT : "application/octet-stream";
			return new Object[] { t, coursewareFiles.get(name) };
		}
		if (local || APP_HOST.equals(host)) {
			if (appFiles.containsKey(name)) return new Object[] { name.endsWith(".png") ? "image/png" : "application/octet-stream", appFiles.get(name) };
			Matcher m = Pattern.compile("forapp/avatar/(.+)\\.jpg").matcher(name);
			if (m.matches() && avatars.containsKey(m.group(1))) return new Object[] { "image/jpeg", avatars.get(m.group(1)) };
		}
		return null;
	}

	private Object[] action(String action, Map<String, String> p) throws JSONException {
		String name = p.get("u_userName");
		Map<String, String> user = name == null ? null : users.get(name);
		boolean loggedIn = user != null && user.get("u_passWord").equals(p.get("u_passWord"));
		if (action.equals("loginUserInfoForApp.action")) {
			return loggedIn ? new Object[] { JSON, login(user) } : new Object[] { TEXT, FAIL };
		} else if (action.equals("createCheckCodeForApp.action")) {
			if (name == null || name.isEmpty()) return new Object[] { TEXT, "" };
			String code = String.format("%06d", random.nextInt(1000000));
			checkCodes.put(name, code);
			System.out.println("CourseServer SMS to " + name + ": 您的验证码是 " + code);
			return new Object[] { TEXT, code };
		} else if (action.equals("registerUserInfoForApp.action")) {
			JSONObject univ = university(p.get("regist_university"), "name");
			String code = checkCodes.get(name);
			String pass = p.get("u_passWord");
			if (name == null || name.isEmpty() || user != null || pass == null || pass.isEmpty() || univ == null
					|| code == null || !code.equals(p.get("verification_code"))) {
				return new Object[] { TEXT, FAIL };
			}
			user = new LinkedHashMap<String, String>();
			user.put("u_userName", name);
			user.put("u_passWord", pass);
			user.put("u_nickName", name);
			user.put("u_univerSity", univ.getString("id"));
			user.put("u_departMentName", "");
			user.put("u_grade", "");
			user.put("u_specialty", "");
			users.put(name, user);
			System.out.println("CourseServer: registered " + name);
			return new Object[] { JSON, login(user) };
		} else if (action.equals("getUnivsForApp.action")) {
			String term = p.get("term") == null ? "" : p.get("term");
			JSONArray a = new JSONArray();
			JSONArray us = seed.getJSONArray("universities");
			for (int i = 0; i < us.length(); i++) {
				String n = us.getJSONObject(i).getString("name");
				if (n.contains(term)) a.put(new JSONObject().put("value", n));
			}
			return new Object[] { JSON, a.toString() };
		} else if (action.equals("getUserInfoListForApp.action")) {
			if (!loggedIn) return new Object[] { TEXT, FAIL };
			JSONObject univ = university(user.get("u_univerSity"), "id");
			JSONObject info = new JSONObject();
			for (String k : new String[] { "u_userName", "u_nickName", "u_univerSity", "u_departMentName", "u_grade", "u_specialty" }) {
				info.put(k, user.get(k) == null ? "" : user.get(k));
			}
			info.put("u_univerSityName", univ == null ? "" : univ.getString("name"));
			JSONArray depts = new JSONArray();
			JSONArray ds = univ == null ? new JSONArray() : univ.getJSONArray("departments");
			for (int i = 0; i < ds.length(); i++) depts.put(new JSONObject().put("dept_name", ds.getString(i)));
			return new Object[] { JSON, new JSONObject().put("userInfo", new JSONArray().put(info)).put("departmentInfo", depts).toString() };
		} else if (action.equals("addUserInfoForApp.action")) {
			if (user == null) return new Object[] { TEXT, "fail" };
			for (String k : new String[] { "u_nickName", "u_departMentName", "u_grade", "u_specialty" }) {
				if (p.get(k) != null) user.put(k, p.get(k));
			}
			String u = p.get("u_university");
			JSONObject univ = u == null ? null : university(u, "id") != null ? university(u, "id") : university(u, "name");
			if (univ != null) user.put("u_univerSity", univ.getString("id"));
			System.out.println("CourseServer: profile of " + name + " now " + user);
			return new Object[] { TEXT, "ok" };
		} else if (action.equals("getCourseForApp.action")) {
			JSONArray a = new JSONArray();
			JSONArray cs = seed.getJSONArray("courses");
			for (int i = 0; i < cs.length(); i++) {
				JSONObject c = cs.getJSONObject(i);
				a.put(new JSONObject().put("c_id", c.getString("c_id")).put("c_name", c.getString("c_name")));
			}
			return new Object[] { JSON, a.toString() };
		} else if (action.equals("getMyPhotoForApp.action")) {
			return new Object[] { TEXT, name != null && avatars.containsKey(name) ? "http://" + APP_HOST + "/forapp/avatar/" + name + ".jpg" : "" };
		} else if (action.equals("getIntelligenceForApp.action")) {
			return new Object[] { JSON, new JSONObject().put("intelligence_info", seed.getJSONArray("intelligence")).toString() };
		} else if (action.equals("getChapterForApp.action") || action.equals("getChapterDownloadForApp.action")) {
			boolean files = action.equals("getChapterDownloadForApp.action");
			JSONArray a = new JSONArray();
			JSONArray cs = seed.getJSONArray("courses");
			for (int i = 0; i < cs.length(); i++) {
				JSONObject c = cs.getJSONObject(i);
				JSONArray chs = c.getJSONArray("chapters");
				for (int j = 0; j < chs.length(); j++) {
					JSONObject ch = chs.getJSONObject(j);
					if (!files && c.getString("c_id").equals(p.get("c_id"))) {
						a.put(new JSONObject().put("chap_id", ch.getString("chap_id")).put("chap_name", ch.getString("chap_name")));
					} else if (files && ch.getString("chap_id").equals(p.get("chap_id"))) {
						for (Iterator<String> k = ch.getJSONObject("files").keys(); k.hasNext();) a.put(new JSONObject().put("node_url", k.next()));
					}
				}
			}
			return new Object[] { JSON, a.toString() };
		}
		return null;
	}

	private String login(Map<String, String> user) throws JSONException {
		JSONObject info = new JSONObject().put("u_userName", user.get("u_userName"))
				.put("u_nickName", user.get("u_nickName")).put("u_passWord", user.get("u_passWord"));
		return new JSONObject().put("userinfo", info).toString();
	}

	/** The university whose field ("id" or "name") equals value, or null. */
	private JSONObject university(String value, String field) throws JSONException {
		JSONArray us = seed.getJSONArray("universities");
		for (int i = 0; i < us.length(); i++) {
			if (us.getJSONObject(i).getString(field).equals(value)) return us.getJSONObject(i);
		}
		return null;
	}

	/** The avatar upload: multipart/form-data with fields u_userName and file. */
	private String upload(String contentType, byte[] body) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!bm.find()) return "{\"status\":\"1\"}";
		byte[] delim = bytesOf("--" + bm.group(1));
		byte[] crlf2 = { '\r', '\n', '\r', '\n' };
		String name = null;
		byte[] file = null;
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, bytesOf("\r\n--" + bm.group(1)), start);
			if (next < 0) break;
			int split = indexOf(body, crlf2, start);
			if (split < 0 || split > next) break;
			String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, split + 4, next);
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			String field = nm.find() ? nm.group(1) : "";
			if (field.equals("u_userName")) name = text(content).trim();
			if (field.equals("file")) file = content;
			at = next + 2;
		}
		if (name == null || !users.containsKey(name) || file == null || file.length == 0) {
			System.out.println("CourseServer: upload refused (user " + name + ", " + (file == null ? 0 : file.length) + " bytes)");
			return "{\"status\":\"1\"}";
		}
		avatars.put(name, file);
		System.out.println("CourseServer: avatar of " + name + " stored, " + file.length + " bytes");
		return "{\"status\":\"0\"}";
	}

	// ---- helpers ----

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				// skip a malformed pair
			}
		}
		return m;
	}

	/** Seed file content: "base64:..." or plain text. */
	private static byte[] bytes(String s) {
		return s.startsWith("base64:") ? Base64.getDecoder().decode(s.substring(7)) : bytesOf(s);
	}

	private static byte[] bytesOf(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String text(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) throw new IOException("seed.json not found beside CourseServer");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
