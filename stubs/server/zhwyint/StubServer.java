// A stand-in for the ZHWYInt server (http://server.example:9081/ZHWYInt/), which can't be had
// here. It answers the app's calls (listed in shared/SERVER.md) from in-memory state seeded from
// stubs/server/seed.json, and serves every URL it hands out (pictures, uploads, notice pages)
// itself, under the host the request reached it at. Captcha SMS go to System.out instead.
package zhwyint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {
	/** The message the app's list screens insist on. */
	public static final String LIST_OK = "查询信息列表成功！";
	static final String[] STATUS = { "待审核", "待处理", "待回访", "已完成" };
	private static final int PAGE = 10;
	private static final String ROOT = "/ZHWYInt/";

	/** One file received in a multipart POST; url is as seen from baseUrl(). */
	public static final class Upload {
		public final String act, field, fileName, storedName, url;
		public final byte[] bytes;

		Upload(String act, String field, String fileName, String storedName, String url, byte[] bytes) {
			this.act = act; this.field = field; this.fileName = fileName;
			this.storedName = storedName; this.url = url; this.bytes = bytes;
		}
	}

	private record Part(String name, String fileName, byte[] data) {}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Random random = new Random();
	private final List<String> requests = new ArrayList<>();
	private final Map<String, Map<String, String>> lastParams = new HashMap<>();
	private final Map<String, JSONObject> users = new LinkedHashMap<>(); // by userid
	private final Map<String, JSONObject> depts = new LinkedHashMap<>();
	private final Map<String, JSONObject> comms = new LinkedHashMap<>();
	private JSONObject buildings = new JSONObject(), subtypes = new JSONObject();
	private final List<JSONObject> notices = new ArrayList<>(); // oldest first
	private final List<JSONObject> reports = new ArrayList<>(); // oldest first
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Upload> uploads = new ArrayList<>();
	private final Map<String, String> captchas = new HashMap<>();
	private String lastDeviceToken;
	private int nextId = 1;

	private StubServer(int port, JSONObject seed) throws IOException, JSONException {
		seed(seed);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "zhwyint-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext(ROOT, this::handle);
		http.start();
	}

	/** Starts on 127.0.0.1 (port 0 = a free one), seeded from -Dzhwyint.seed or stubs/server/seed.json. */
	public static StubServer start(int port) {
		String path = System.getProperty("zhwyint.seed", "stubs/server/seed.json");
		try {
			return new StubServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("ZHWYInt stub: can't start with seed " + path, e);
		}
	}

	public int port() { return http.getAddress().getPort(); }

	public String baseUrl() { return "http://127.0.0.1:" + port() + ROOT; }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9081);
		System.out.println("ZHWYInt stub at " + s.baseUrl());
		Thread.currentThread().join();
	}

	// ---- what tests read ----

	/** The current captcha for a mobile, or null. */
	public synchronized String captchaFor(String mobile) { return captchas.get(mobile); }

	/** Every request received, as path?query URL-decoded, oldest first. */
	public synchronized List<String> requests() { return new ArrayList<>(requests); }

	/** The decoded parameters (query string and multipart text parts) of the last call with this act. */
	public synchronized Map<String, String> lastParams(String act) {
		Map<String, String> p = lastParams.get(act);
		return p == null ? null : new LinkedHashMap<>(p);
	}

	/** The device_token sent by the last userlogin call. */
	public synchronized String lastDeviceToken() { return lastDeviceToken; }

	public synchronized String passwordOf(String mobile) {
		JSONObject u = userByMobile(mobile);
		return u == null ? null : u.optString("password");
	}

	/** A user as the login answer shows it, plus mobile and password; null if unknown. */
	public synchronized JSONObject user(String mobile) {
		JSONObject u = userByMobile(mobile);
		if (u == null) return null;
		JSONObject o = userJson(u, baseUrl());
		put(o, "password", u.optString("password"));
		return o;
	}

	/** All notices, newest first, as queryinfo answers them (plus commid, message, buildingno...). */
	public synchronized List<JSONObject> notices() { return render(notices, null, baseUrl(), true); }

	/** All reports, newest first, as myreport answers them (plus commid, senduserid...). */
	public synchronized List<JSONObject> reports() { return render(reports, null, baseUrl(), false); }

	public synchronized List<Upload> uploads() { return new ArrayList<>(uploads); }

	// ---- seeding ----

	private void seed(JSONObject s) throws JSONException {
		JSONArray a = s.getJSONArray("communities");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			c.put("logofile", picture("logo-" + c.getString("commid"), c.optString("logo", "888888")));
			comms.put(c.getString("commid"), c);
		}
		a = s.getJSONArray("departments");
		for (int i = 0; i < a.length(); i++) depts.put(a.getJSONObject(i).getString("deptid"), a.getJSONObject(i));
		a = s.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject u = a.getJSONObject(i);
			JSONObject d = depts.get(u.optString("deptid"));
			for (String k : new String[] { "deptname", "depttype", "parentid" })
				if (!u.has(k)) u.put(k, d == null ? "" : d.optString(k));
			u.put("headfile", picture("head-" + u.getString("userid"), u.optString("head", "888888")));
			users.put(u.getString("userid"), u);
		}
		buildings = s.optJSONObject("buildings") != null ? s.getJSONObject("buildings") : new JSONObject();
		subtypes = s.optJSONObject("subtypes") != null ? s.getJSONObject("subtypes") : new JSONObject();
		for (Iterator<String> it = subtypes.keys(); it.hasNext();) {
			JSONArray t = subtypes.getJSONArray(it.next());
			for (int i = 0; i < t.length(); i++)
				t.getJSONObject(i).put("picfile", picture("type-" + t.getJSONObject(i).getString("infotypeid"),
						t.getJSONObject(i).optString("picture", "888888")));
		}
		a = s.optJSONArray("notices");
		for (int i = 0; a != null && i < a.length(); i++) {
			Map<String, String> p = params(a.getJSONObject(i));
			addNotice(p, null, p.get("createtime"));
		}
		a = s.optJSONArray("reports");
		for (int i = 0; a != null && i < a.length(); i++) {
			Map<String, String> p = params(a.getJSONObject(i));
			addReport(p, new JSONArray(), p.get("report_time"));
		}
	}

	private String picture(String name, String colour) {
		files.put(name + ".png", png(Integer.parseInt(colour.replace("#", ""), 16)));
		return name + ".png";
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String rawPath = ex.getRequestURI().getRawPath(), rawQuery = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + ROOT;
			String path = decode(rawPath, false).substring(ROOT.length());
			Map<String, String> p = query(rawQuery);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			List<Part> parts = multipart(ctype, body);
			if (ctype != null && ctype.toLowerCase().startsWith("application/x-www-form-urlencoded"))
				query(new String(body, StandardCharsets.ISO_8859_1)).forEach(p::putIfAbsent);
			for (Part part : parts)
				if (part.fileName == null) p.putIfAbsent(part.name, new String(part.data, StandardCharsets.UTF_8));
			synchronized (this) {
				requests.add(decode(rawPath, false) + (rawQuery == null ? "" : "?" + decode(rawQuery, true)));
				if (path.startsWith("files/")) {
					byte[] f = files.get(path.substring(6));
					send(ex, f == null ? 404 : 200, contentType(path), f == null ? new byte[0] : f);
				} else if (path.startsWith("notice/")) {
					JSONObject n = find(notices, "infoid", path.replaceAll("^notice/|\\.html$", ""));
					send(ex, n == null ? 404 : 200, "text/html; charset=UTF-8",
							(n == null ? "no such notice" : noticePage(n, base)).getBytes(StandardCharsets.UTF_8));
				} else {
					String act = p.getOrDefault("act", "");
					lastParams.put(act, new LinkedHashMap<>(p));
					JSONObject reply = call(path + "?act=" + act, p, parts, base);
					send(ex, 200, "application/json; charset=UTF-8", ascii(reply.toString()).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8",
					("{\"state\":\"0\",\"data\":\"\",\"message\":\"stub error: " + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(data); }
	}

	// ---- the calls ----

	private JSONObject call(String route, Map<String, String> p, List<Part> parts, String base) throws JSONException {
		String commid = p.getOrDefault("commid", "");
		switch (route) {
		case "usermgt.do?act=userlogin": {
			lastDeviceToken = p.get("device_token");
			JSONObject u = userByMobile(p.get("mobile"));
			if (u == null || !u.optString("password").equals(p.get("password"))) return fail("账号或密码错误");
			u.put("device_token", p.getOrDefault("device_token", ""));
			return ok(new JSONArray().put(userJson(u, base)), "登录成功！");
		}
		case "usermgt.do?act=getCaptcha": {
			if (userByMobile(p.get("mobile")) == null) return fail("该手机号未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(p.get("mobile"), code);
			System.out.println("[ZHWYInt stub] captcha for " + p.get("mobile") + ": " + code);
			return ok("", "验证码已发送");
		}
		case "usermgt.do?act=isCaptcha":
			return captchaHolds(p) ? ok("", "验证成功") : fail("验证码错误");
		case "usermgt.do?act=fogetpwd_new": {
			JSONObject u = userByMobile(p.get("mobile"));
			if (u == null || !captchaHolds(p) || empty(p.get("password"))) return fail("修改失败");
			u.put("password", p.get("password"));
			captchas.remove(p.get("mobile"));
			return ok("", "修改成功");
		}
		case "usermgt.do?act=resetpwd": {
			JSONObject u = users.get(p.getOrDefault("userid", ""));
			if (u == null || empty(p.get("password"))) return fail("修改失败");
			u.put("password", p.get("password"));
			return ok("", "修改成功");
		}
		case "initialize.do?act=getIndex": {
			if (!comms.containsKey(commid)) return fail("小区不存在");
			int open = 0;
			for (JSONObject r : reports)
				if (commid.equals(r.optString("commid")) && !"3".equals(r.optString("status"))) open++;
			Map<String, String> first = Map.of("lastrecordid", "0");
			return ok("", "查询成功").put("reports", page(render(reports, byComm(commid), base, false), first))
					.put("notices", page(render(notices, byComm(commid), base, true), first)).put("reportNum", String.valueOf(open));
		}
		case "infomgt.do?act=getDeptUserList": {
			if (!comms.containsKey(commid)) return fail("小区不存在");
			JSONArray data = new JSONArray();
			for (JSONObject d : depts.values()) {
				JSONArray sub = new JSONArray();
				for (JSONObject u : users.values())
					if (u.optString("deptid").equals(d.optString("deptid")) && inComm(u, commid))
						sub.put(new JSONObject().put("userid", u.optString("userid")).put("username", u.optString("username"))
								.put("mobile", u.optString("mobile")).put("sex", u.optString("sex"))
								.put("headurl", base + "files/" + u.optString("headfile")));
				if (sub.length() > 0)
					data.put(new JSONObject().put("deptid", d.optString("deptid")).put("deptname", d.optString("deptname")).put("subdata", sub));
			}
			return ok(data, LIST_OK);
		}
		case "infomgt.do?act=getSubTypeList": {
			JSONArray types = subtypes.optJSONArray(p.getOrDefault("typeid", "")), data = new JSONArray();
			for (int i = 0; types != null && i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				data.put(new JSONObject().put("infotypeid", t.optString("infotypeid")).put("infotypename", t.optString("infotypename"))
						.put("picurl", base + "files/" + t.optString("picfile")));
			}
			return ok(data, LIST_OK);
		}
		case "infomgt.do?act=queryinfo": {
			if (!comms.containsKey(commid)) return fail("小区不存在");
			String typeid = p.getOrDefault("typeid", ""), sub = p.getOrDefault("subtypeid", "0");
			List<JSONObject> rows = render(notices, n -> commid.equals(n.optString("commid"))
					&& (empty(typeid) || typeid.equals(n.optString("typeid")))
					&& (empty(sub) || "0".equals(sub) || sub.equals(n.optString("subtypeid"))), base, true);
			return ok(page(rows, p), LIST_OK);
		}
		case "infomgt.do?act=addnotice": {
			Part file = part(parts, "filename0");
			JSONObject type = subtype(p.getOrDefault("typeid", ""), p.getOrDefault("subtypeid", ""));
			if (!comms.containsKey(commid) || !users.containsKey(p.getOrDefault("userid", "")) || type == null
					|| empty(p.get("title")) || empty(p.get("message")))
				return fail("发布失败");
			JSONObject n = addNotice(p, file == null ? null : store("addnotice", file, base), now());
			return ok(n.optString("infoid"), "发布成功");
		}
		case "infomgt.do?act=delnotice": {
			JSONObject n = find(notices, "infoid", p.getOrDefault("infoid", ""));
			if (n == null) return fail("通知不存在");
			notices.remove(n);
			return ok("", "删除成功");
		}
		case "infomgt.do?act=getCommBuildingList": {
			if (!comms.containsKey(commid)) return fail("小区不存在");
			JSONArray b = buildings.optJSONArray(commid);
			return ok(b == null ? new JSONArray() : b, LIST_OK);
		}
		case "infomgt.do?act=myreport": {
			if (!comms.containsKey(commid)) return fail("小区不存在");
			String status = p.getOrDefault("status", "");
			return ok(page(render(reports, r -> commid.equals(r.optString("commid"))
					&& (empty(status) || status.equals(r.optString("status"))), base, false), p), LIST_OK);
		}
		case "infomgt.do?act=publishreport": {
			if (!comms.containsKey(commid) || !users.containsKey(p.getOrDefault("userid", "")) || empty(p.get("message")))
				return fail("发布失败");
			JSONArray media = new JSONArray();
			for (String f : new String[] { "filename0", "filename1", "filename2", "filename3", "filename4", "filename6" }) {
				Part part = part(parts, f);
				if (part != null)
					media.put(new JSONObject().put("media_type", f.equals("filename6") ? "2" : "1").put("file", store("publishreport", part, base)));
			}
			return ok(addReport(p, media, now()).optString("repair_no"), "发布成功");
		}
		case "infomgt.do?act=auditreport": {
			JSONObject r = find(reports, "repair_no", p.getOrDefault("infoid", ""));
			JSONObject actor = users.get(p.getOrDefault("userid", "")), to = users.get(p.getOrDefault("senduserid", ""));
			if (r == null || actor == null) return fail("操作失败");
			r.put("audit_message", p.getOrDefault("message", ""));
			if ("1".equals(p.get("acttype")) && to != null) {
				setStatus(r, 1).put("assigned_username", actor.optString("username")).put("assigned_usertel", actor.optString("mobile"))
						.put("receive_username", to.optString("username")).put("receive_usertel", to.optString("mobile"))
						.put("receive_userid", to.optString("userid")).put("assign_time", now());
				return ok("", "派单成功");
			}
			if ("3".equals(p.get("acttype"))) {
				setStatus(r, 3).put("finish_time", now());
				return ok("", "处理成功");
			}
			return fail("操作失败");
		}
		case "infomgt.do?act=dealreport": {
			JSONObject r = find(reports, "repair_no", p.getOrDefault("infoid", ""));
			if (r == null) return fail("操作失败");
			setStatus(r, 2).put("deal_content", p.getOrDefault("message", "")).put("deal_time", now())
					.put("deal_userid", p.getOrDefault("senduserid", ""));
			return ok("", "处理成功");
		}
		case "settingMgt.do?act=mypic": {
			JSONObject u = users.get(p.getOrDefault("userid", ""));
			Part file = part(parts, "filename0");
			if (u == null || file == null) return fail("上传失败");
			u.put("headfile", store("mypic", file, base));
			return ok(base + "files/" + u.optString("headfile"), "上传成功");
		}
		default:
			return fail("unknown call " + route);
		}
	}

	private JSONObject addNotice(Map<String, String> p, String thumbfile, String createtime) throws JSONException {
		JSONObject u = users.get(p.getOrDefault("userid", "")), type = subtype(p.getOrDefault("typeid", ""), p.getOrDefault("subtypeid", ""));
		JSONObject n = new JSONObject().put("infoid", String.valueOf(nextId++)).put("createtime", createtime)
				.put("createusername", u == null ? "" : u.optString("username"))
				.put("thumbfile", thumbfile != null ? thumbfile : type == null ? "" : type.optString("picfile"));
		for (String k : new String[] { "commid", "userid", "typeid", "subtypeid", "title", "message", "issendsms", "smsmessage", "buildingno", "buildingtype" })
			n.put(k, p.getOrDefault(k, ""));
		n.put("publishtime", fullTime(p.getOrDefault("publishtime", createtime))).put("losetime", fullTime(p.getOrDefault("losetime", "")));
		notices.add(n);
		return n;
	}

	private JSONObject addReport(Map<String, String> p, JSONArray media, String time) throws JSONException {
		JSONObject u = users.get(p.getOrDefault("userid", "")), c = comms.get(p.getOrDefault("commid", ""));
		JSONObject r = new JSONObject().put("repair_no", String.valueOf(20000 + nextId++)).put("report_time", time).put("media", media)
				.put("remark", p.getOrDefault("message", "")).put("building_name", c == null ? "" : c.optString("commname")).put("building_no", "")
				.put("cust_name", u == null ? "" : u.optString("username")).put("tel", u == null ? "" : u.optString("mobile"))
				.put("create_username", u == null ? "" : u.optString("username"));
		for (String k : new String[] { "commid", "userid", "issendsms", "smsmessage", "senduserid" }) r.put(k, p.getOrDefault(k, ""));
		for (String k : new String[] { "assigned_username", "assigned_usertel", "assign_time", "receive_username", "receive_usertel", "deal_time", "deal_content" })
			r.put(k, "");
		setStatus(r, 0);
		reports.add(r);
		return r;
	}

	private static JSONObject setStatus(JSONObject r, int s) throws JSONException {
		return r.put("status", String.valueOf(s)).put("statusname", STATUS[s]);
	}

	/** Newest first, filtered, with file names turned into URLs under base. */
	private List<JSONObject> render(List<JSONObject> rows, java.util.function.Predicate<JSONObject> keep, String base, boolean notice) {
		List<JSONObject> out = new ArrayList<>();
		try {
			for (int i = rows.size() - 1; i >= 0; i--) {
				if (keep != null && !keep.test(rows.get(i))) continue;
				JSONObject o = new JSONObject(rows.get(i).toString());
				if (notice) {
					Object thumb = o.remove("thumbfile");
					o.put("thumburl", empty((String) thumb) ? "" : base + "files/" + thumb);
					o.put("contenturl", base + "notice/" + o.optString("infoid") + ".html").put("infopuretext", o.optString("message"));
				} else {
					JSONArray m = o.getJSONArray("media");
					for (int j = 0; j < m.length(); j++) m.getJSONObject(j).put("media_url", base + "files/" + m.getJSONObject(j).remove("file"));
				}
				out.add(o);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static java.util.function.Predicate<JSONObject> byComm(String commid) {
		return o -> commid.equals(o.optString("commid"));
	}

	private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
		int from;
		try {
			from = Math.max(0, Integer.parseInt(p.getOrDefault("lastrecordid", "0").trim()));
		} catch (NumberFormatException e) {
			from = 0;
		}
		return new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
	}

	private String store(String act, Part part, String base) {
		String ext = part.fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : "";
		String name = "up" + (uploads.size() + 1) + "-" + part.name + ext.toLowerCase();
		files.put(name, part.data);
		uploads.add(new Upload(act, part.name, part.fileName, name, baseUrl() + "files/" + name, part.data));
		return name;
	}

	private String noticePage(JSONObject n, String base) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(n.optString("title")) + "</title></head><body>"
				+ "<h1>" + esc(n.optString("title")) + "</h1><p>" + esc(n.optString("createusername")) + " " + esc(n.optString("publishtime")) + "</p>"
				+ (empty(n.optString("thumbfile")) ? "" : "<img src=\"" + base + "files/" + esc(n.optString("thumbfile")) + "\"/>")
				+ "<p>" + esc(n.optString("message")).replace("\n", "<br/>") + "</p></body></html>";
	}

	// ---- small helpers ----

	private static JSONObject ok(Object data, String message) throws JSONException {
		return new JSONObject().put("state", "1").put("data", data).put("message", message);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("state", "0").put("data", "").put("message", message);
	}

	private JSONObject userJson(JSONObject u, String base) {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "userid", "username", "sex", "deptid", "deptname", "depttype", "parentid", "mobile" })
			put(o, k, u.optString(k));
		put(o, "headurl", base + "files/" + u.optString("headfile"));
		JSONArray cs = new JSONArray(), ids = u.optJSONArray("comms");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject c = comms.get(ids.optString(i));
			if (c == null) continue;
			JSONObject o2 = new JSONObject();
			put(o2, "commid", c.optString("commid"));
			put(o2, "commname", c.optString("commname"));
			put(o2, "commlogo", base + "files/" + c.optString("logofile"));
			cs.put(o2);
		}
		put(o, "comms", cs);
		return o;
	}

	private static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject userByMobile(String mobile) {
		for (JSONObject u : users.values()) if (u.optString("mobile").equals(mobile)) return u;
		return null;
	}

	private static boolean inComm(JSONObject u, String commid) {
		JSONArray a = u.optJSONArray("comms");
		for (int i = 0; a != null && i < a.length(); i++) if (commid.equals(a.optString(i))) return true;
		return false;
	}

	private JSONObject subtype(String typeid, String subtypeid) {
		JSONArray a = subtypes.optJSONArray(typeid);
		for (int i = 0; a != null && i < a.length(); i++)
			if (subtypeid.equals(a.optJSONObject(i).optString("infotypeid"))) return a.optJSONObject(i);
		return null;
	}

	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		for (JSONObject o : rows) if (o.optString(key).equals(value)) return o;
		return null;
	}

	private static Part part(List<Part> parts, String name) {
		for (Part p : parts) if (p.fileName != null && p.name.equals(name)) return p;
		return null;
	}

	private boolean captchaHolds(Map<String, String> p) {
		String code = captchas.get(p.getOrDefault("mobile", ""));
		return code != null && code.equals(p.get("captcha"));
	}

	private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

	private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

	private static String fullTime(String t) { return t.matches("\\d{4}-\\d{2}-\\d{2}") ? t + " 00:00:00" : t; }

	private static Map<String, String> params(JSONObject o) {
		Map<String, String> p = new LinkedHashMap<>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			p.put(k, o.optString(k));
		}
		return p;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Non-ASCII as \\uXXXX, so the reply reads the same whatever charset the app decodes it with. */
	private static String ascii(String json) {
		StringBuilder b = new StringBuilder(json.length());
		for (char c : json.toCharArray()) b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
	}

	/** URL-decodes as UTF-8; raw (unescaped) bytes arrive as ISO-8859-1 chars and are kept as bytes. */
	static String decode(String raw, boolean plusIsSpace) {
		if (raw == null) return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			int h = i + 2 < raw.length() ? Character.digit(raw.charAt(i + 1), 16) : -1, l = h < 0 ? -1 : Character.digit(raw.charAt(i + 2), 16);
			if (c == '+' && plusIsSpace) out.write(' ');
			else if (c == '%' && h >= 0 && l >= 0) { out.write(h * 16 + l); i += 2; }
			else if (c < 256) out.write(c);
			else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static Map<String, String> query(String raw) {
		Map<String, String> p = new LinkedHashMap<>();
		if (raw == null) return p;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			p.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
		}
		return p;
	}

	private static String headerParam(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(\"([^\"]*)\"|[^;]*)").matcher(header);
		return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1).trim();
	}

	/** Parts of a multipart/form-data body (as Apache httpmime writes it); empty for anything else. */
	static List<Part> multipart(String ctype, byte[] body) {
		List<Part> parts = new ArrayList<>();
		String boundary = ctype == null || !ctype.toLowerCase().startsWith("multipart/") ? null : headerParam(ctype, "boundary");
		if (boundary == null) return parts;
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int lineEnd = indexOf(body, new byte[] { '\r', '\n' }, start);
			int headEnd = lineEnd < 0 ? -1 : indexOf(body, new byte[] { '\r', '\n', '\r', '\n' }, lineEnd);
			if (headEnd < 0) break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			String name = null, fileName = null;
			for (String line : new String(body, lineEnd + 2, Math.max(0, headEnd - lineEnd - 2), StandardCharsets.UTF_8).split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
					name = headerParam(line.substring(colon + 1), "name");
					fileName = headerParam(line.substring(colon + 1), "filename");
				}
			}
			if (name != null) parts.add(new Part(name, fileName, Arrays.copyOfRange(body, headEnd + 4, next)));
			pos = next + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A valid 8x8 PNG of one colour, built by hand (no javax.imageio). */
	static byte[] png(int rgb) {
		int w = 8;
		byte[] raw = new byte[w * (1 + 3 * w)];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (1 + 3 * w) + 1 + 3 * x;
				raw[o] = (byte) (rgb >> 16); raw[o + 1] = (byte) (rgb >> 8); raw[o + 2] = (byte) rgb;
			}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[1024];
		int n = d.deflate(buf);
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
