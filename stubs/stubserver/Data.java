/*
 * Replacement of the company server for development and tests (not part of the app): the data
 * file (departments, users, contacts, call records, SMS, IM history, notices, app version) and the
 * state that requests change, kept in memory. All access goes through this object's lock.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class Data {
	public final JSONObject conf;
	final List<JSONObject> depts, users, groups, contacts, calls, sms, im, notices;
	/** Stored files by md5, with their extension. */
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Upload> uploads = new HashMap<>();
	final Map<Integer, Integer> presence = new HashMap<>();
	final Map<Integer, JSONObject> cities = new HashMap<>();
	final Map<Integer, String> codes = new HashMap<>();
	final Map<Integer, Long> codeTimes = new HashMap<>();
	final Set<Integer> verified = new HashSet<>();
	final Map<Integer, String> ctimestamps = new HashMap<>();
	String stimestamp;
	/** IM messages by uniqueId: {uniqueid, from, to, message, createdate}. */
	final Map<String, JSONObject> imById = new HashMap<>();
	/** SMS sent through the gateway (0xFF10): {from, to, text, time}. */
	public final List<JSONObject> sentSms = new ArrayList<>();
	final byte[] recording = wav();
	private long lastStamp;
	private int nextId = 100000;

	static class Upload {
		String md5;
		long size;
		byte[] buf = new byte[0];
		int len;
	}

	public Data(File file) throws Exception {
		conf = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		depts = list("departments");
		users = list("users");
		groups = list("contact_groups");
		contacts = list("contacts");
		calls = list("call_records");
		sms = list("sms");
		im = list("im");
		notices = list("notices");
		for (JSONObject u : users) {
			if (u.has("city"))
				cities.put(u.getInt("userid"), u.getJSONObject("city"));
		}
		for (JSONObject m : im)
			imById.put(m.getString("uniqueid"), m);
		stimestamp = stamp();
	}

	private List<JSONObject> list(String key) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = conf.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	// ---------------------------------------------------------------- helpers

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b))
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static byte[] gzip(byte[] b) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
			gz.write(b);
		}
		return bos.toByteArray();
	}

	/** Strips the "g_" prefix the app puts on group ids. */
	static int gid(String s) {
		return Integer.parseInt(s.startsWith("g_") ? s.substring(2) : s);
	}

	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** Compares a date text with a bound that may be shorter ("yyyy-MM-dd" against a datetime). */
	static boolean inRange(String date, String start, String end) {
		if (!start.isEmpty() && date.compareTo(start) < 0)
			return false;
		return end.isEmpty() || date.substring(0, Math.min(date.length(), end.length())).compareTo(end) <= 0;
	}

	/** One second of a 440 Hz tone, 8 kHz 8-bit mono WAV: the recording of call records. */
	static byte[] wav() {
		int rate = 8000;
		ByteBuffer b = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(rate);
		for (int i = 0; i < rate; i++)
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
		return b.array();
	}

	synchronized String stamp() {
		lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
		return String.valueOf(lastStamp);
	}

	synchronized int newId() {
		return ++nextId;
	}

	// ---------------------------------------------------------------- users

	public synchronized JSONObject user(int id) {
		for (JSONObject u : users)
			if (u.optInt("userid") == id)
				return u;
		return null;
	}

	JSONObject user(String id) {
		try {
			return user(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The app sends the password as an MD5 hex string, in either case. */
	static boolean md5Ok(JSONObject u, String given) {
		return u != null && given != null && given.equalsIgnoreCase(md5(u.optString("password")));
	}

	public synchronized int presence(int uid) {
		return presence.getOrDefault(uid, 0);
	}

	public synchronized boolean isOnline(int uid) {
		return presence(uid) != 0;
	}

	synchronized void setPresence(int uid, int status) {
		presence.put(uid, status);
	}

	/** The last SMS code the server "sent" to the user's phone, or null. */
	public synchronized String validateCode(int uid) {
		return codes.get(uid);
	}

	/** The city a user reported last ({province, city, district}), or null. */
	public synchronized JSONObject city(int uid) {
		return cities.get(uid);
	}

	synchronized void setCity(int uid, JSONObject city) {
		cities.put(uid, city);
	}

	synchronized JSONArray citys(Integer only) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map.Entry<Integer, JSONObject> e : cities.entrySet()) {
			if (only != null && !only.equals(e.getKey()))
				continue;
			JSONObject c = e.getValue();
			a.put(obj("uid", e.getKey(), "province", c.optString("province"), "city", c.optString("city"),
					"district", c.optString("district")));
		}
		return a;
	}

	/** Users of the given departments and of all departments below them. */
	synchronized Set<Integer> usersInDepts(JSONArray deptIds) {
		Set<Integer> ds = new HashSet<>();
		for (int i = 0; deptIds != null && i < deptIds.length(); i++)
			ds.add(deptIds.optInt(i));
		for (boolean grew = true; grew;) {
			grew = false;
			for (JSONObject d : depts)
				if (ds.contains(d.optInt("pdeptid")) && ds.add(d.optInt("deptid")))
					grew = true;
		}
		Set<Integer> r = new LinkedHashSet<>();
		for (JSONObject u : users)
			if (ds.contains(u.optInt("deptid")))
				r.add(u.optInt("userid"));
		return r;
	}

	/** The 0x80010001 body: everything LoginActivity reads after a login. */
	synchronized String allData(int uid, String smark, String cmark) throws JSONException {
		JSONArray orgs = new JSONArray();
		for (JSONObject d : depts)
			orgs.put(obj("deptid", d.getInt("deptid"), "pdeptid", d.getInt("pdeptid"), "deptname",
					d.getString("deptname"), "sortid", d.optInt("sortid")));
		JSONArray us = new JSONArray();
		for (JSONObject u : users) {
			JSONObject o = new JSONObject();
			for (String k : new String[] { "userid", "birthday", "mobile", "orgmobile", "deptid", "sex", "realname",
					"email", "age", "phone", "md5", "sortid", "orgzhiwei", "orgfax", "address", "currphoneid" })
				o.put(k, u.get(k));
			o.put("status", presence(u.getInt("userid")));
			us.put(o);
		}
		String ct = ctimestamp(uid);
		JSONObject cobj = new JSONObject();
		if (!ct.equals(cmark))
			cobj.put("personal", tree(uid));
		if (!stimestamp.equals(smark))
			cobj.put("shared", tree(0));
		return obj("orgs", orgs, "users", us, "is_locate", conf.optInt("is_locate"), "client_function",
				conf.optInt("client_function"), "contacts",
				obj("ctimestamp", ct, "stimestamp", stimestamp, "contactsObj", cobj), "citys", citys(null)).toString();
	}

	// ---------------------------------------------------------------- contacts

	synchronized String ctimestamp(int owner) {
		if (owner == 0)
			return stimestamp;
		return ctimestamps.computeIfAbsent(owner, k -> stamp());
	}

	synchronized void touch(int owner) {
		if (owner == 0)
			stimestamp = stamp();
		else
			ctimestamps.put(owner, stamp());
	}

	synchronized JSONObject group(int id) {
		for (JSONObject g : groups)
			if (g.optInt("id") == id)
				return g;
		return null;
	}

	synchronized JSONObject contact(int id) {
		for (JSONObject c : contacts)
			if (c.optInt("id") == id)
				return c;
		return null;
	}

	/** The contact with this name, or null. */
	public synchronized JSONObject contactNamed(String realname) {
		for (JSONObject c : contacts)
			if (c.optString("realname").equals(realname))
				return c;
		return null;
	}

	/** A user's contact group with this name (owner 0 = shared), or null. */
	public synchronized JSONObject groupNamed(int owner, String name) {
		for (JSONObject g : groups)
			if (g.optInt("owner") == owner && g.optString("name").equals(name))
				return g;
		return null;
	}

	/** Owner of a contact (0 = shared), -1 if it has no group. */
	synchronized int owner(JSONObject contact) {
		JSONObject g = group(contact.optInt("group"));
		return g == null ? -1 : g.optInt("owner");
	}

	/** The tree rows of a user's private contacts (owner = user id) or of the shared ones (0). */
	synchronized JSONArray tree(int owner) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject g : groups)
			if (g.optInt("owner") == owner)
				a.put(obj("name", g.getString("name"), "pid", "g_" + g.optInt("pid"), "id", "g_" + g.getInt("id"),
						"isparent", "true", "tel", "", "mobile", "", "extension", "", "sex", 0));
		for (JSONObject c : contacts)
			if (owner(c) == owner)
				a.put(obj("name", c.getString("realname"), "pid", "g_" + c.getInt("group"), "id", "" + c.getInt("id"),
						"isparent", "false", "tel", c.optString("orgphone"), "mobile", c.optString("orgmobile"),
						"extension", c.optString("extension"), "sex", c.optInt("sex")));
		return a;
	}

	// ---------------------------------------------------------------- files

	/** Starts or resumes an upload; returns the offset the server already holds. */
	synchronized long beginUpload(String md5, long size) {
		if (files.containsKey(md5))
			return files.get(md5).length;
		Upload u = uploads.get(md5);
		if (u == null || u.size != size) {
			u = new Upload();
			u.md5 = md5;
			u.size = size;
			uploads.put(md5, u);
		}
		if (size == 0)
			finish(u);
		return u.len;
	}

	/** Adds a chunk at pos; true when the file is complete. */
	synchronized boolean chunk(String ufileid, long pos, byte[] b) {
		Upload u = uploads.get(ufileid);
		if (u == null)
			return files.containsKey(ufileid);
		if (pos > u.len)
			return false;
		u.len = (int) pos;
		if (u.buf.length < u.len + b.length)
			u.buf = Arrays.copyOf(u.buf, Math.max(u.len + b.length, u.buf.length * 2));
		System.arraycopy(b, 0, u.buf, u.len, b.length);
		u.len += b.length;
		if (u.len < u.size)
			return false;
		finish(u);
		return true;
	}

	private void finish(Upload u) {
		files.put(u.md5, Arrays.copyOf(u.buf, (int) u.size));
		uploads.remove(u.md5);
	}

	/** A stored file by md5, or null. */
	public synchronized byte[] file(String md5) {
		return files.get(md5);
	}

	synchronized void putFile(String md5, byte[] b) {
		files.put(md5, b);
	}

	// ---------------------------------------------------------------- chat

	/** Records a chat message; false if its uniqueId was seen before. */
	synchronized boolean storeMessage(int from, int to, String uniqueId, JSONObject m) throws JSONException {
		if (imById.containsKey(uniqueId))
			return false;
		String date = now();
		String ms = uniqueId.split("_")[0];
		if (ms.matches("\\d{13}"))
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(ms)));
		JSONArray message = m.optJSONArray("message");
		JSONObject row = obj("uniqueid", uniqueId, "from", "" + from, "to", "" + to, "message",
				message == null ? new JSONArray() : message, "createdate", date);
		imById.put(uniqueId, row);
		// read notices (type 100) are not part of the conversation history
		if (message == null || message.length() == 0 || message.optJSONObject(0) == null
				|| message.optJSONObject(0).optInt("type") != 100)
			im.add(row);
		return true;
	}

	public synchronized JSONObject message(String uniqueId) {
		return imById.get(uniqueId);
	}

	/** IM history between two users, newest first. */
	synchronized List<JSONObject> conversation(String a, String b) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject m : im) {
			String f = m.optString("from"), t = m.optString("to");
			if ((f.equals(a) && t.equals(b)) || (f.equals(b) && t.equals(a)))
				r.add(m);
		}
		r.sort(Comparator.comparing((JSONObject m) -> m.optString("createdate")).reversed());
		return r;
	}

	// ---------------------------------------------------------------- SMS and call records

	/** Name rows for a phone number: colleagues (m_type 1), then contacts (m_type 2). */
	synchronized JSONArray namesOf(String number) throws JSONException {
		JSONArray a = new JSONArray();
		if (number.isEmpty())
			return a;
		for (JSONObject u : users)
			if (number.equals(u.optString("mobile")) || number.equals(u.optString("orgmobile"))
					|| number.equals(u.optString("phone")))
				a.put(obj("realname", u.getString("realname"), "m_type", 1));
		for (JSONObject c : contacts)
			if (number.equals(c.optString("orgmobile")) || number.equals(c.optString("extension"))
					|| number.equals(c.optString("orgphone")))
				a.put(obj("realname", c.getString("realname"), "m_type", 2));
		return a;
	}

	/** An SMS log row as pullMsg/queryMsg/0x800D0001 send it; msg is Base64 of the GBK text. */
	synchronized JSONObject smsRow(JSONObject s) throws Exception {
		int send = s.optInt("send");
		return obj("id", "" + s.get("id"), "mobile", s.getString("mobile"), "userid", "" + s.get("userid"), "time",
				s.getString("time"), "isread", s.optInt("isread"), "createdate", s.getString("createdate"), "send",
				send, "type", send == 1 ? 1 : 0, "msg",
				Base64.getEncoder().encodeToString(s.getString("text").getBytes("GBK")), "list",
				namesOf(s.getString("mobile")));
	}

	/** SMS rows of a user, newest first. */
	synchronized List<JSONObject> smsOf(int uid) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject s : sms)
			if (s.optInt("userid") == uid)
				r.add(s);
		r.sort(Comparator.comparing((JSONObject s) -> s.optString("createdate")).reversed());
		return r;
	}

	synchronized void addSms(int uid, String to, String text, String time) throws JSONException {
		JSONObject s = obj("id", newId(), "userid", uid, "mobile", to, "text", text, "send", 1, "isread", 1, "time",
				time, "createdate", now());
		sms.add(s);
		sentSms.add(obj("from", uid, "to", to, "text", text, "time", time));
	}

	/** An SMS that reached the gateway from a phone, for a user (send 0). */
	synchronized void addReceivedSms(int uid, String from, String text, String time) throws JSONException {
		sms.add(obj("id", newId(), "userid", uid, "mobile", from, "text", text, "send", 0, "isread", 0, "time", time,
				"createdate", time));
	}

	/** A call record as download_for_client/searchCdr_for_client send it (calldate as a SQL timestamp, "...:ss.0"). */
	synchronized JSONObject cdr(JSONObject r) throws JSONException {
		String name = "";
		int ownerType = 1;
		JSONObject peer = r.has("peer_user") ? user(r.getInt("peer_user")) : null;
		if (peer != null) {
			name = peer.getString("realname");
			ownerType = 0;
		} else if (r.has("peer_contact") && contact(r.getInt("peer_contact")) != null) {
			name = contact(r.getInt("peer_contact")).getString("realname");
		}
		return obj("id", r.getString("id"), "name", name, "recsize",
				r.optBoolean("recording") ? "" + recording.length : "0", "billsec", r.optInt("billsec"), "calldate",
				r.getString("calldate") + ".0", "call_phone", r.getString("call_phone"), "call_owner_type", ownerType,
				"call_user_id", r.optInt("peer_user"), "call_owner_id", r.has("peer_contact") ? "" + r.get("peer_contact") : "",
				"call_type", r.getString("call_type"), "disposition", r.getString("disposition"), "data_src",
				r.optInt("data_src", 2));
	}

	/** Call records of a user, newest first. */
	synchronized List<JSONObject> callsOf(int uid) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject c : calls)
			if (c.optInt("userid") == uid)
				r.add(c);
		r.sort(Comparator.comparing((JSONObject c) -> c.optString("calldate")).reversed());
		return r;
	}

	/** A call record the company's telephone exchange has just logged (runs and tests add them). */
	public synchronized void addCall(JSONObject c) {
		calls.add(c);
	}

	synchronized JSONObject call(String mark) {
		for (JSONObject c : calls)
			if (c.optString("id").equals(mark))
				return c;
		return null;
	}

	// ---------------------------------------------------------------- notices

	public synchronized List<JSONObject> notices() {
		return new ArrayList<>(notices);
	}

	synchronized JSONObject notice(String uuid) {
		for (JSONObject n : notices)
			if (n.optString("uuid").equals(uuid))
				return n;
		return null;
	}

	/** Everyone a notice is addressed to (listed users and the departments' users), sender left out. */
	synchronized Set<Integer> recipients(JSONObject n) {
		Set<Integer> r = usersInDepts(n.optJSONArray("department_ids"));
		JSONArray ids = n.optJSONArray("receiver_ids");
		for (int i = 0; ids != null && i < ids.length(); i++)
			r.add(ids.optInt(i));
		r.remove(n.optInt("from"));
		return r;
	}

	synchronized boolean hasRead(JSONObject n, int uid) {
		JSONArray read = n.optJSONArray("read");
		for (int i = 0; read != null && i < read.length(); i++)
			if (read.optInt(i) == uid)
				return true;
		return false;
	}

	synchronized void markRead(JSONObject n, int uid) throws JSONException {
		if (!hasRead(n, uid)) {
			if (!n.has("read"))
				n.put("read", new JSONArray());
			n.getJSONArray("read").put(uid);
		}
	}

	/** Stores a notice sent with 0x4001. */
	synchronized JSONObject addNotice(int from, JSONObject req) throws JSONException {
		JSONObject n = new JSONObject(req.toString());
		n.put("uuid", UUID.randomUUID().toString().replace("-", ""));
		n.put("from", from);
		n.put("datetime", now());
		n.put("read", new JSONArray());
		notices.add(n);
		return n;
	}

	/** A notice as pullNotice and the 0x4001 push send it. */
	synchronized JSONObject noticeRow(JSONObject n, Integer reader) throws JSONException {
		JSONObject u = user(n.optInt("from"));
		JSONObject o = obj("uuid", n.getString("uuid"), "title", n.optString("title"), "msg", n.optString("msg"),
				"ofrom_name", (u == null ? "" : u.optString("realname")) + ":" + n.optInt("from"), "datetime",
				n.getString("datetime"), "pictures", n.optJSONArray("pictures") == null ? new JSONArray() : n.getJSONArray("pictures"),
				"attachments", n.optJSONArray("attachments") == null ? new JSONArray() : n.getJSONArray("attachments"));
		if (reader != null) {
			o.put("read_flag", hasRead(n, reader) ? 1 : 0);
		} else {
			int read = 0;
			Set<Integer> all = recipients(n);
			for (int id : all)
				if (hasRead(n, id))
					read++;
			o.put("read", read);
			o.put("unread", all.size() - read);
		}
		return o;
	}

	static <T> List<T> page(List<T> l, int pageNum, int size) {
		int from = Math.max(0, (pageNum - 1) * size);
		return from >= l.size() ? Collections.emptyList() : l.subList(from, Math.min(l.size(), from + size));
	}
}
