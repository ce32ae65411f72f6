/*
 * Replacement of the company server for development and tests (not part of the app): the HTTP
 * endpoints the app calls (com.sun.net.httpserver on loopback), with the parameters, reply fields
 * and result codes its screens read. Replies are UTF-8 JSON unless they are files.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpApi {
	static final int PAGE = 15;
	final Data data;
	final HttpServer server;
	final ExecutorService pool = Executors.newCachedThreadPool();
	final Random random = new Random();

	HttpApi(Data data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	void close() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Query and form parameters, URL-decoded. */
	static Map<String, String> params(String q, Map<String, String> into) {
		if (q == null)
			return into;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty())
				continue;
			into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return into;
	}

	void handle(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] body;
		String type = "application/json;charset=UTF-8";
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			byte[] in = ex.getRequestBody().readAllBytes();
			Map<String, String> p = params(ex.getRequestURI().getRawQuery(), new HashMap<>());
			String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ctype.startsWith("application/x-www-form-urlencoded"))
				params(new String(in, StandardCharsets.UTF_8), p);
			Object r = route(path, p, in, ctype);
			if (r == null) {
				code = 404;
				body = "not found".getBytes();
			} else if (r instanceof byte[]) {
				body = (byte[]) r;
				type = path.endsWith(".jpg") || path.contains("/avator/") ? "image/jpeg" : "application/octet-stream";
			} else {
				body = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	Object route(String path, Map<String, String> p, byte[] in, String ctype) throws Exception {
		if (path.contains("/ptmCdr/downloadRecord/"))
			return downloadRecord(path.substring(path.indexOf("/downloadRecord/") + 16).split("/"));
		if (path.startsWith("/thumb/") && path.endsWith("_mi.jpg"))
			return data.file(path.substring(7, path.length() - 7));
		if (path.startsWith("/otm/avator/"))
			return data.file(path.substring(12).replaceFirst("^grey_", ""));
		String name = path.substring(path.lastIndexOf('/') + 1);
		String uid = p.getOrDefault("userId", p.getOrDefault("user_phone", ""));
		JSONObject user = data.user(uid);
		synchronized (data) {
			switch (name) {
			case "check_enable":
				return Data.obj("result", data.conf.optInt("bind_check", 1) == 1 ? 1 : 2);
			case "check_client":
				return checkClient(user, p);
			case "sendValidateCodeByUserid":
				return sendCode(uid, user, p.getOrDefault("sign", ""));
			case "checkValidateCodeByUserid":
				return checkCode(user, p.getOrDefault("code", ""));
			case "client_bind":
				return clientBind(user, p);
			case "checkApkVersion":
				return Data.obj("version", data.conf.optString("app_version", "unknown"));
			case "phoneDownload": {
				String apk = data.conf.optString("apk_file");
				return apk.isEmpty() || !Files.exists(Paths.get(apk)) ? null : Files.readAllBytes(Paths.get(apk));
			}
			case "phoneUpdatePwd":
				if (user == null || p.getOrDefault("newPwd", "").isEmpty())
					return Data.obj("result", "2");
				if (!Data.md5Ok(user, p.get("oldPwd")))
					return Data.obj("result", "0");
				user.put("password", p.get("newPwd"));
				return Data.obj("result", "1");
			case "getOneForClient": {
				JSONObject u = data.user(p.getOrDefault("id", ""));
				if (u == null)
					return null;
				JSONObject o = new JSONObject(u.toString());
				for (String k : new String[] { "password", "sms_phone", "device", "city" })
					o.remove(k);
				return o;
			}
			case "getContact":
				return getContact(p.getOrDefault("id", ""));
			case "appGetContactNote":
			case "appUpdateContactNote":
				return note(name.equals("appGetContactNote"), p);
			case "saveContact":
			case "editContact":
				return saveContact(new JSONObject(p.get("param")), name.equals("editContact"));
			case "deleteContact": {
				JSONObject r = new JSONObject(p.get("param"));
				JSONObject c = data.contact(r.getInt("cid"));
				if (c == null || data.owner(c) != r.getInt("uid"))
					return Data.obj("operation", "1");
				data.contacts.remove(c);
				data.touch(r.getInt("uid"));
				return Data.obj("operation", "0");
			}
			case "moveContact": {
				JSONObject c = data.contact(Integer.parseInt(p.get("contactId")));
				JSONObject g = data.group(Integer.parseInt(p.get("groupId")));
				int owner = user == null ? -1 : user.getInt("userid");
				if (!Data.md5Ok(user, p.get("pwd")) || c == null || g == null || data.owner(c) != owner
						|| g.optInt("owner") != owner)
					return Data.obj("result", "0");
				c.put("group", g.getInt("id"));
				data.touch(owner);
				return Data.obj("result", "1");
			}
			case "cosntactAndGroupForPhone": {
				int owner = "1".equals(p.get("type")) ? 0 : Integer.parseInt(uid);
				return Data.obj("timestamp", data.ctimestamp(owner), "jsonArray", data.tree(owner));
			}
			case "saveGroupDetial":
			case "editGroupDetial":
				return saveGroup(new JSONObject(p.get("param")), name.equals("editGroupDetial"));
			case "deleteGroupDetial":
				return deleteGroup(Integer.parseInt(p.get("groupId")));
			case "download_for_client":
			case "searchCdr_for_client":
				return calls(new JSONObject(p.get("result")), name.startsWith("search"));
			case "sms_client":
				return smsClient(user);
			case "pullMsg":
			case "queryMsg":
				return smsLog(user, p, name.equals("queryMsg"));
			case "pullImsg":
			case "queryImsg":
				return imLog(user, p, name.equals("queryImsg"));
			case "pullNotice":
				return pullNotice(user, p);
			case "exampleUploadAvator":
				return uploadAvatar(p, in, ctype);
			case "getStatus":
				for (JSONObject u : data.users)
					if (u.optString("address").equals(p.get("phoneNum")))
						return Data.obj("result", 1, "phoneNum", p.get("phoneNum"), "status",
								data.presence(u.getInt("userid")));
				return Data.obj("result", 0, "phoneNum", p.get("phoneNum"));
			default:
				return null;
			}
		}
	}

	// ---------------------------------------------------------------- login and binding

	Object checkClient(JSONObject user, Map<String, String> p) throws Exception {
		String mobile = user == null ? "" : user.optString("sms_phone");
		String result;
		if (user == null)
			result = "6";
		else if (!Data.md5Ok(user, p.get("plainPassword")))
			result = "8";
		else if (user.optString("device").isEmpty())
			result = "2";
		else
			result = user.optString("device").equals(p.get("client_flag")) ? "1" : "3";
		return Data.obj("result", result, "mobile", mobile);
	}

	Object sendCode(String uid, JSONObject user, String sign) throws Exception {
		if (!sign.equalsIgnoreCase(Data.md5("user_phone" + uid + data.conf.optString("sign_secret"))))
			return Data.obj("result", 4);
		if (user == null)
			return Data.obj("result", 6);
		String phone = user.optString("sms_phone");
		if (phone.isEmpty())
			return Data.obj("result", 3);
		int id = user.getInt("userid");
		if (System.currentTimeMillis() - data.codeTimes.getOrDefault(id, 0L) < 60_000)
			return Data.obj("result", 2);
		String code = String.format("%06d", random.nextInt(1_000_000));
		data.codes.put(id, code);
		data.codeTimes.put(id, System.currentTimeMillis());
		System.out.println("[SMS to " + phone + "] 验证码 " + code + " (user " + id + ")");
		return Data.obj("result", 1);
	}

	/** checkValidateCodeByUserid: "1" valid, "2" wrong code, "3" no phone for codes, "6" no such account. */
	Object checkCode(JSONObject user, String code) throws Exception {
		if (user == null)
			return Data.obj("result", "6");
		if (user.optString("sms_phone").isEmpty())
			return Data.obj("result", "3");
		if (!code.equals(data.codes.get(user.getInt("userid"))))
			return Data.obj("result", "2");
		data.verified.add(user.getInt("userid"));
		return Data.obj("result", "1");
	}

	Object clientBind(JSONObject user, Map<String, String> p) throws Exception {
		String device = p.getOrDefault("client_flag", "");
		if (user == null)
			return Data.obj("result", "6");
		if (!Data.md5Ok(user, p.get("plainPassword")))
			return Data.obj("result", "8");
		if (!data.verified.contains(user.getInt("userid")))
			return Data.obj("result", "4");
		for (JSONObject u : data.users)
			if (u != user && device.equals(u.optString("device")))
				return Data.obj("result", "5");
		if (!user.optString("device").isEmpty() && !user.optString("device").equals(device))
			return Data.obj("result", "3");
		user.put("device", device);
		data.verified.remove(user.getInt("userid"));
		data.codes.remove(user.getInt("userid"));
		return Data.obj("result", "1");
	}

	// ---------------------------------------------------------------- contacts

	Object getContact(String id) throws Exception {
		JSONObject c = data.contact(Integer.parseInt(id));
		if (c == null)
			return null;
		JSONObject o = Data.obj("group", Data.obj("id", c.getInt("group")));
		for (String k : new String[] { "realname", "sex", "age", "birthday", "orgname", "orgzhiwu", "orgaddress",
				"address", "orgphone", "orgmobile", "extension", "orgemail", "orgfax", "orgwww" })
			o.put(k, c.opt(k) == null ? "" : c.get(k));
		return o;
	}

	/** appGetContactNote / appUpdateContactNote: result 1 ok, 2 no permission, 0 failed. */
	Object note(boolean get, Map<String, String> p) throws Exception {
		String cid = p.getOrDefault("contactId", ""), uid = p.getOrDefault("userId", "");
		JSONObject c = data.contact(Integer.parseInt(cid));
		if (c == null)
			return Data.obj("result", 0);
		String sign = Data.md5("contactId=" + cid + "&userId=" + uid + "&signKey=" + data.conf.optString("sign_key"));
		int owner = data.owner(c);
		if (!Data.md5Ok(data.user(uid), p.get("md5Pwd")) || !sign.equalsIgnoreCase(p.get("sign"))
				|| (owner != 0 && !String.valueOf(owner).equals(uid)))
			return Data.obj("result", 2);
		if (get)
			return Data.obj("result", 1, "note", c.optString("note"));
		c.put("note", p.getOrDefault("note", ""));
		return Data.obj("result", 1);
	}

	/** saveContact / editContact: operation "0" ok (with cid), "1" no such group or contact of the user. */
	Object saveContact(JSONObject r, boolean edit) throws Exception {
		int uid = r.getInt("uid");
		JSONObject g = data.group(Data.gid(r.getString("groupId")));
		JSONObject c = edit ? data.contact(r.getInt("cid")) : Data.obj("id", data.newId());
		if (g == null || g.optInt("owner") != uid || c == null || (edit && data.owner(c) != uid))
			return Data.obj("operation", "1", "cid", "");
		JSONObject in = r.getJSONObject("contact");
		for (java.util.Iterator<String> it = in.keys(); it.hasNext();) {
			String k = it.next();
			c.put(k, in.get(k));
		}
		c.put("group", g.getInt("id"));
		if (!edit)
			data.contacts.add(c);
		data.touch(uid);
		return Data.obj("operation", "0", "cid", "" + c.getInt("id"));
	}

	/** saveGroupDetial / editGroupDetial: "0" ok (with gid), "9" same name under the parent, "1" failed. */
	Object saveGroup(JSONObject r, boolean edit) throws Exception {
		int owner = r.getInt("relid");
		int pid = Data.gid(r.getString("pgpid"));
		JSONObject parent = data.group(pid);
		JSONObject g = edit ? data.group(Data.gid(r.getString("id"))) : Data.obj("id", data.newId(), "owner", owner);
		if (parent == null || parent.optInt("owner") != owner || g == null || g.optInt("owner") != owner)
			return Data.obj("operation", "1");
		String name = r.getString("gpname");
		for (JSONObject o : data.groups)
			if (o != g && o.optInt("owner") == owner && o.optInt("pid") == pid && o.optString("name").equals(name))
				return Data.obj("operation", "9");
		g.put("name", name);
		g.put("pid", pid);
		if (!edit)
			data.groups.add(g);
		data.touch(owner);
		return Data.obj("operation", "0", "gid", "" + g.getInt("id"));
	}

	/** deleteGroupDetial: "0" ok, "3" it holds contacts, "4" it holds groups, "1" no such group. */
	Object deleteGroup(int id) throws Exception {
		JSONObject g = data.group(id);
		if (g == null)
			return Data.obj("operation", "1");
		for (JSONObject c : data.contacts)
			if (c.optInt("group") == id)
				return Data.obj("operation", "3");
		for (JSONObject o : data.groups)
			if (o.optInt("pid") == id)
				return Data.obj("operation", "4");
		data.groups.remove(g);
		data.touch(g.optInt("owner"));
		return Data.obj("operation", "0", "gid", "" + id);
	}

	// ---------------------------------------------------------------- call records

	/** download_for_client ({'userId','targetId','stamp','type','flag'}) or searchCdr_for_client. */
	Object calls(JSONObject r, boolean search) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		String target = r.optString("targetId"), stamp = r.optString("stamp"), flag = r.optString("flag");
		String key = r.optString("keyword");
		for (JSONObject c : data.callsOf(r.optInt("userId"))) {
			JSONObject row = data.cdr(c);
			String date = row.getString("calldate");
			if (search) {
				if ((key.isEmpty() || row.getString("name").contains(key) || c.getString("call_phone").contains(key))
						&& Data.inRange(date, r.optString("startTime"), r.optString("endTime")))
					out.add(row);
				continue;
			}
			if (!target.isEmpty() && !target.equals(c.optString("custom".equals(r.optString("type")) ? "peer_contact" : "peer_user")))
				continue;
			if (!stamp.isEmpty() && ("after".equals(flag) ? date.compareTo(stamp) <= 0 : date.compareTo(stamp) >= 0))
				continue;
			out.add(row);
		}
		if (search)
			return Data.obj("total", "" + out.size(), "records", new JSONArray(Data.page(out, r.optInt("pageNum", 1), PAGE)));
		return Data.obj("records", new JSONArray(out.subList(0, Math.min(PAGE, out.size()))));
	}

	Object downloadRecord(String[] a) {
		JSONObject c = a.length >= 3 ? data.call(a[0]) : null;
		JSONObject u = a.length >= 3 ? data.user(a[1]) : null;
		if (c == null || u == null || c.optInt("userid") != u.optInt("userid")
				|| !(a[2].equals(u.optString("password")) || Data.md5Ok(u, a[2])))
			return null;
		return c.optBoolean("recording") ? data.recording : new byte[0]; // a call without recording: empty file
	}

	// ---------------------------------------------------------------- SMS, IM, notices

	Object smsClient(JSONObject user) throws Exception {
		if (user == null)
			return null;
		JSONArray a = new JSONArray();
		String me = user.optString("mobile");
		for (JSONObject s : data.smsOf(user.getInt("userid"))) {
			boolean sent = s.optInt("send") == 1;
			a.put(Data.obj("type", sent ? 1 : 0, "numfrom", sent ? me : s.getString("mobile"), "numto",
					sent ? s.getString("mobile") : me, "msg", s.getString("text"), "time", s.getString("time")));
		}
		return a;
	}

	/** pullMsg (direction forward = newer than time, backward = older) or queryMsg (keyText, dates, pageNum). */
	Object smsLog(JSONObject user, Map<String, String> p, boolean query) throws Exception {
		if (!Data.md5Ok(user, p.get("md5Pwd")))
			return null;
		List<JSONObject> rows = new ArrayList<>();
		String time = p.getOrDefault("time", ""), key = p.getOrDefault("keyText", "");
		boolean forward = "forward".equals(p.get("direction"));
		for (JSONObject s : data.smsOf(user.getInt("userid"))) {
			String d = s.getString("createdate");
			JSONObject row = data.smsRow(s);
			if (query ? (key.isEmpty() || s.getString("text").contains(key) || s.getString("mobile").contains(key)
					|| row.getJSONArray("list").toString().contains(key))
					&& Data.inRange(d, p.getOrDefault("startTime", ""), p.getOrDefault("endTime", ""))
					: time.isEmpty() || (forward ? d.compareTo(time) > 0 : d.compareTo(time) < 0))
				rows.add(row);
		}
		if (query)
			return Data.obj("total", rows.size(), "rows", new JSONArray(Data.page(rows, Integer.parseInt(p.getOrDefault("pageNum", "1")), PAGE)));
		return rows.isEmpty() ? "no data" : new JSONArray(rows.subList(0, Math.min(PAGE, rows.size())));
	}

	/** pullImsg (with peerId, time, direction) or queryImsg (keyText, starttime, endtime, pageNum). */
	Object imLog(JSONObject user, Map<String, String> p, boolean query) throws Exception {
		if (!Data.md5Ok(user, p.get("pwd")))
			return Data.obj("error", "password");
		List<JSONObject> rows = new ArrayList<>();
		String time = p.getOrDefault("time", ""), key = p.getOrDefault("keyText", "");
		boolean forward = "forward".equals(p.get("direction"));
		for (JSONObject m : data.conversation(user.getString("userid"), p.getOrDefault("peerId", ""))) {
			String d = m.getString("createdate");
			if (query ? (key.isEmpty() || m.getJSONArray("message").toString().contains(key))
					&& Data.inRange(d, p.getOrDefault("starttime", ""), p.getOrDefault("endtime", ""))
					: time.isEmpty() || (forward ? d.compareTo(time) > 0 : d.compareTo(time) < 0))
				rows.add(m);
		}
		if (query)
			return Data.obj("total", rows.size(), "rows", new JSONArray(Data.page(rows, Integer.parseInt(p.getOrDefault("pageNum", "1")), PAGE)));
		return rows.isEmpty() ? Data.obj("error", "no data") : new JSONArray(rows.subList(0, Math.min(PAGE, rows.size())));
	}

	/** pullNotice: type in (received, with read_flag) or out (sent, with read/unread counts); 10 a page. */
	Object pullNotice(JSONObject user, Map<String, String> p) throws Exception {
		if (!Data.md5Ok(user, p.get("pwd")))
			return Data.obj("result", -1);
		int uid = user.getInt("userid");
		boolean in = !"out".equals(p.get("type"));
		String time = p.getOrDefault("time", "");
		boolean forward = "forward".equals(p.get("direction"));
		List<JSONObject> ns = data.notices();
		// newest first; forward (newer than time) nearest first, as the app puts each such row on top
		ns.sort((a, b) -> (forward ? 1 : -1) * a.optString("datetime").compareTo(b.optString("datetime")));
		JSONArray rows = new JSONArray();
		for (JSONObject n : ns) {
			String d = n.getString("datetime");
			if (rows.length() < 10 && (in ? data.recipients(n).contains(uid) : n.optInt("from") == uid)
					&& (time.isEmpty() || (forward ? d.compareTo(time) > 0 : d.compareTo(time) < 0)))
				rows.put(data.noticeRow(n, in ? uid : null));
		}
		return Data.obj("result", rows.length() == 0 ? 0 : 1, "data", rows);
	}

	/** exampleUploadAvator (multipart; userId, md5Pwd as query or parts): the file becomes the user's avatar. */
	Object uploadAvatar(Map<String, String> p, byte[] in, String ctype) throws Exception {
		byte[] file = null;
		int b = ctype.indexOf("boundary=");
		if (b >= 0) {
			String text = new String(in, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + ctype.substring(b + 9).replace("\"", ""))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0)
					continue;
				String head = part.substring(0, h), value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (head.contains("filename="))
					file = value.getBytes(StandardCharsets.ISO_8859_1);
				else if (m.find())
					p.putIfAbsent(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		JSONObject user = data.user(p.getOrDefault("userId", ""));
		if (file == null || !Data.md5Ok(user, p.get("md5Pwd")))
			return Data.obj("result", 0);
		String md5 = Data.md5(file);
		data.putFile(md5, file);
		user.put("md5", md5);
		return Data.obj("result", 1, "md5", md5);
	}
}
