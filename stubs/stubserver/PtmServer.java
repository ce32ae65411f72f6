/*
 * Replacement of the company server for development and tests (not part of the app): the PTM TCP
 * channel. Frame: int32 total length (itself included) | int32 command | int32 sequence | payload,
 * big-endian, as the app's PacketUtils.packMsg/praseMsgNionew read and write it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PtmServer {
	static final Charset GBK = Charset.forName("GBK");
	static final int LOGIN = 0x1, LOGIN_RESP = 0x80000001, PRESENCE = 0x0B, PRESENCE_PUSH = 0x8000000B,
			ALIVE = 0x0C, ALIVE_RESP = 0x8000000C, ALL_DATA = 0x10001, ALL_DATA_RESP = 0x80010001, SHAKE = 0x10002,
			MSG = 0x01000009, MSG_SERVER_ACK = 0x81000009, MSG_RECEIVED = 0x91000009, MSG_DELIVERED = 0xA1000009,
			MSG_DONE = 0xB1000009, SMS = 0xFF10, SMS_RESP = 0x8080FF10, SMS_HISTORY = 0xD0001,
			SMS_HISTORY_RESP = 0x800D0001, NOTICE = 0x4001, NOTICE_STATE = 0xF031, NOTICE_STATE_RESP = 0x8000F031,
			NOTICE_READ = 0xF032, NOTICE_OLD = 0x4000, LOCATION = 0xC0000, LOCATION_RESP = 0x800C0000, CITY_PUSH = 0x800B0000;

	final Data data;
	final ServerSocket server;
	Thread acceptor;
	/** The logged-in connection of each user. */
	final Map<Integer, Session> online = new ConcurrentHashMap<>();
	/** Chat frames not yet acknowledged by their receiver, by user: re-sent at each login. */
	final Map<Integer, List<Object[]>> pending = new ConcurrentHashMap<>();
	final AtomicInteger seq = new AtomicInteger(1);

	PtmServer(Data data, int port) throws IOException {
		this.data = data;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Session s = new Session(server.accept());
					new Thread(s, "ptm-session").start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "ptm-accept");
		t.setDaemon(true);
		t.start();
		acceptor = t;
	}

	void close() throws IOException {
		server.close();
		try {
			acceptor.join(2000); // the port is free once the accepting thread has left accept()
		} catch (InterruptedException e) {
			// go on
		}
		for (Session s : online.values())
			s.close();
	}

	static String json(byte[] p, Charset cs) {
		return new String(p, cs).trim();
	}

	class Session implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		int uid = -1;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		synchronized void send(int cmd, int sequence, byte[] payload) {
			try {
				out.writeInt(12 + payload.length);
				out.writeInt(cmd);
				out.writeInt(sequence);
				out.write(payload);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int total = in.readInt();
					int cmd = in.readInt();
					int sq = in.readInt();
					byte[] p = new byte[Math.max(0, total - 12)];
					in.readFully(p);
					try {
						handle(cmd, sq, p);
					} catch (Exception e) {
						System.err.println("[ptm] request 0x" + Integer.toHexString(cmd) + " failed: " + e);
					}
				}
			} catch (IOException e) {
				// connection closed
			} finally {
				close();
				if (uid > 0 && online.remove(uid, this)) {
					data.setPresence(uid, 0);
					pushPresence(uid, 0);
				}
			}
		}

		void handle(int cmd, int sq, byte[] p) throws Exception {
			if (cmd == LOGIN) {
				login(sq, p);
				return;
			}
			if (uid < 0)
				return; // nothing but login before a login
			switch (cmd) {
			case ALIVE:
				send(ALIVE_RESP, sq, new byte[] { 0 });
				break;
			case PRESENCE:
				data.setPresence(uid, p[0]);
				pushPresence(uid, p[0]);
				break;
			case ALL_DATA: {
				JSONObject r = new JSONObject(json(p, GBK));
				String body = data.allData(uid, r.optString("smark"), r.optString("cmark"));
				send(ALL_DATA_RESP, sq, Data.gzip(body.getBytes(GBK)));
				flushPending(uid);
				break;
			}
			case MSG:
				message(sq, p);
				break;
			case MSG_SERVER_ACK:
				break; // flow 3: the sender saw the server's acknowledgement
			case MSG_RECEIVED:
				received(sq, new JSONObject(json(p, GBK)));
				break;
			case MSG_DELIVERED:
				delivered(new JSONObject(json(p, GBK)));
				break;
			case SHAKE: {
				int to = new JSONObject(json(p, StandardCharsets.UTF_8)).getInt("uid");
				Session s = online.get(to);
				if (s != null)
					s.send(SHAKE, seq.incrementAndGet(), ("{\"uid\":" + uid + "}").getBytes(StandardCharsets.UTF_8));
				break;
			}
			case SMS:
				sms(sq, new JSONObject(json(p, StandardCharsets.UTF_8)));
				break;
			case SMS_HISTORY:
				smsHistory(sq, new JSONObject(json(p, GBK)));
				break;
			case NOTICE: {
				JSONObject n = data.addNotice(uid, new JSONObject(json(p, GBK)));
				byte[] push = data.noticeRow(n, null).toString().getBytes(GBK);
				java.util.Set<Integer> offline = new java.util.HashSet<>();
				for (int to : data.recipients(n)) {
					Session s = online.get(to);
					if (s != null)
						s.send(NOTICE, seq.incrementAndGet(), push);
					else
						offline.add(to);
				}
				// kept for whoever is offline: pushed as 0x4000 at the next login
				pushLegacy(offline, n.optString("receiver_names").getBytes(GBK), n.optString("title").getBytes(GBK),
						n.optString("msg").getBytes(GBK));
				break;
			}
			case NOTICE_OLD:
				legacyNotice(p);
				break;
			case NOTICE_STATE: {
				JSONObject n = data.notice(new JSONObject(json(p, StandardCharsets.UTF_8)).getString("uuid"));
				JSONArray users = new JSONArray();
				if (n != null)
					for (int id : data.recipients(n))
						users.put(Data.obj("id", id, "read", data.hasRead(n, id) ? 1 : 0));
				send(NOTICE_STATE_RESP, sq, Data.obj("users", users).toString().getBytes(StandardCharsets.UTF_8));
				break;
			}
			case NOTICE_READ: {
				JSONObject n = data.notice(new JSONObject(json(p, GBK)).getString("uuid"));
				if (n != null && data.recipients(n).contains(uid))
					data.markRead(n, uid);
				break;
			}
			case LOCATION: {
				JSONObject r = new JSONObject(json(p, GBK));
				data.setCity(uid, Data.obj("province", r.optString("province"), "city", r.optString("city"),
						"district", r.optString("district")));
				send(LOCATION_RESP, sq, "{\"status\":0}".getBytes(GBK));
				byte[] push = data.citys(uid).toString().getBytes("GB2312");
				for (Session s : online.values())
					if (s != this)
						s.send(CITY_PUSH, seq.incrementAndGet(), push);
				break;
			}
			default:
				System.err.println("[ptm] no handler for 0x" + Integer.toHexString(cmd) + " from " + uid);
			}
		}

		/**
		 * 0x4000, the older binary notice: flag | dept ids | user ids | receiver names | title |
		 * content (GBK), pushed to each recipient.
		 */
		void legacyNotice(byte[] p) {
			ByteBuffer b = ByteBuffer.wrap(p);
			b.get();
			JSONArray depts = new JSONArray();
			for (int n = b.getShort(); n > 0; n--)
				depts.put(b.getInt());
			java.util.Set<Integer> to = data.usersInDepts(depts);
			for (int n = b.getShort(); n > 0; n--)
				to.add(b.getInt());
			byte[] names = new byte[b.getShort()], title, content;
			b.get(names);
			b.get(title = new byte[b.get() & 0xff]);
			b.get(content = new byte[b.getShort()]);
			pushLegacy(to, names, title, content);
		}

		/**
		 * Pushes a notice from this user as 0x4000 flag | BCD time | sender | names | title |
		 * content | 0 to each user now, or at its next login.
		 */
		void pushLegacy(java.util.Set<Integer> to, byte[] names, byte[] title, byte[] content) {
			String t = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
			ByteBuffer r = ByteBuffer.allocate(21 + names.length + title.length + content.length);
			r.put((byte) 0);
			for (int i = 0; i < 14; i += 2)
				r.put((byte) Integer.parseInt(t.substring(i, i + 2), 16));
			r.putInt(uid).putShort((short) names.length).put(names).put((byte) title.length).put(title)
					.putShort((short) content.length).put(content).putInt(0);
			String id = java.util.UUID.randomUUID().toString();
			for (int u : to) {
				Session s = online.get(u);
				if (s != null)
					s.send(NOTICE_OLD, seq.incrementAndGet(), r.array());
				else
					deliver(u, NOTICE_OLD, id, r.array());
			}
		}

		/** 0x1: uid | MD5 hex of the password | timestamp | version | device. */
		void login(int sq, byte[] p) {
			ByteBuffer b = ByteBuffer.wrap(p);
			int id = b.getInt();
			byte[] auth = new byte[p.length - 13];
			b.get(auth);
			int timestamp = b.getInt();
			byte version = b.get();
			JSONObject u = data.user(id);
			int status = u == null ? -1 : Data.md5Ok(u, new String(auth, StandardCharsets.ISO_8859_1).trim()) ? 0 : -2;
			ByteBuffer r = ByteBuffer.allocate(25);
			r.putInt(status);
			r.put(Data.md5(id + ":" + timestamp).substring(0, 16).getBytes(StandardCharsets.ISO_8859_1));
			r.put(version);
			r.putInt(0);
			send(LOGIN_RESP, sq, r.array());
			if (status != 0)
				return;
			uid = id;
			Session old = online.put(uid, this);
			if (old != null && old != this)
				old.close();
			if (data.presence(uid) == 0) {
				data.setPresence(uid, 5);
				pushPresence(uid, 5);
			}
			flushPending(uid);
		}

		/** Flow 1: a chat message from this user. Acknowledged (flow 2), then delivered (flow 4). */
		void message(int sq, byte[] p) throws Exception {
			JSONObject m = new JSONObject(json(p, GBK));
			if (data.conf.optBoolean("drop_chat"))
				return; // conf "drop_chat": messages are lost on the way (no ack), as on a bad network
			String u = m.optString("uniqueId", m.optString("uniqueid"));
			String target = m.optString("to", m.optString("targetId", m.optString("targetid", m.optString("target"))));
			JSONObject to = data.user(target);
			if (u.isEmpty() || to == null) {
				System.err.println("[ptm] chat message without uniqueId or known target: " + m);
				return;
			}
			boolean fresh = data.storeMessage(uid, to.getInt("userid"), u, m);
			send(MSG_SERVER_ACK, sq, Data.obj("uniqueId", u, "msgtrace", 1).toString().getBytes(GBK));
			if (fresh)
				deliver(to.getInt("userid"), MSG, u, p);
		}

		/** Flow 5: the target got (or read) a message. Answered (flow 6) and told the sender (flow 7). */
		void received(int sq, JSONObject a) throws Exception {
			String u = a.getString("uniqueId");
			boolean read = a.optBoolean("read");
			send(MSG_RECEIVED, sq, Data.obj("uniqueId", u, "msgtrace", 2).toString().getBytes(GBK));
			JSONObject m = data.message(u);
			if (m == null || m.getInt("to") != uid)
				return;
			removePending(uid, MSG, u);
			deliver(m.getInt("from"), MSG_DELIVERED, u, Data.obj("uniqueId", u, "msgtrace", read ? 3 : 2, "read", read,
					"from", "" + uid).toString().getBytes(GBK));
		}

		/** Flow 8: the sender saw the delivery notice; the target is told (flow 9). */
		void delivered(JSONObject a) throws Exception {
			String u = a.getString("uniqueId");
			JSONObject m = data.message(u);
			if (m == null || m.getInt("from") != uid)
				return;
			removePending(uid, MSG_DELIVERED, u);
			Session s = online.get(m.getInt("to"));
			if (s != null)
				s.send(MSG_DONE, seq.incrementAndGet(),
						Data.obj("uniqueId", u, "msgtrace", a.optInt("msgtrace", 2)).toString().getBytes(GBK));
		}

		/** 0xFF10: an SMS through the company gateway; the text is Base64 of GBK. */
		void sms(int sq, JSONObject r) throws Exception {
			String to = r.optString("to", r.optString("mobile", r.optString("phone")));
			String msg = r.optString("msg", r.optString("content", r.optString("text")));
			String time = r.optString("timeStamp", r.optString("timestamp", r.optString("stamp", Data.now())));
			String text;
			try {
				text = new String(Base64.getDecoder().decode(msg), GBK);
			} catch (IllegalArgumentException e) {
				text = msg;
			}
			boolean ok = !to.isEmpty();
			if (ok) {
				data.addSms(uid, to, text, time);
				System.out.println("[SMS gateway] from user " + uid + " to " + to + ": " + text);
			}
			r.put("state", ok ? "0" : "1");
			send(SMS_RESP, sq, r.toString().getBytes(StandardCharsets.UTF_8));
		}

		/** 0xD0001: SMS history with a colleague (orgnum), a contact (ctxnum) or a number (extnum). */
		void smsHistory(int sq, JSONObject r) throws Exception {
			List<String> numbers = new ArrayList<>();
			String key = r.has("ctxnum") ? "ctxnum" : r.has("orgnum") ? "orgnum" : "extnum";
			String id = r.optString(key);
			JSONObject who = key.equals("ctxnum") ? data.contact(Integer.parseInt(id))
					: key.equals("orgnum") ? data.user(id) : null;
			if (who == null)
				numbers.add(id);
			else
				for (String k : new String[] { "orgmobile", "extension", "orgphone", "mobile", "phone" })
					if (!who.optString(k).isEmpty())
						numbers.add(who.optString(k));
			String begin = r.optString("timebegin"), end = r.optString("timeend");
			JSONArray rows = new JSONArray();
			for (JSONObject s : data.smsOf(uid)) {
				String t = s.optString("time");
				if (rows.length() < r.optInt("msgcnt", 15) && numbers.contains(s.optString("mobile"))
						&& (begin.isEmpty() || t.compareTo(begin) > 0) && (end.isEmpty() || t.compareTo(end) < 0))
					rows.put(data.smsRow(s));
			}
			send(SMS_HISTORY_RESP, sq, Data.obj(key, id, "total", rows.length(), "rows", rows).toString().getBytes(GBK));
		}
	}

	static final int SMS_NOTIFY = 0xF025;

	/** An SMS from a phone reached the gateway for a user: stored, and pushed (0xF025) if the user is online. */
	void smsArrived(int uid, String from, String text, String time) throws Exception {
		data.addReceivedSms(uid, from, text, time);
		System.out.println("[SMS gateway] from " + from + " to user " + uid + ": " + text);
		Session s = online.get(uid);
		if (s != null)
			s.send(SMS_NOTIFY, seq.incrementAndGet(), Data.obj("from", from, "msg",
					Base64.getEncoder().encodeToString(text.getBytes(GBK)), "stamp", time).toString()
					.getBytes(StandardCharsets.UTF_8));
	}

	void pushPresence(int from, int status) {
		byte[] p = ByteBuffer.allocate(5).putInt(from).put((byte) status).array();
		for (Session s : online.values())
			if (s.uid != from)
				s.send(PRESENCE_PUSH, seq.incrementAndGet(), p);
	}

	/** Queues a chat frame for a user until acknowledged, and sends it now if the user is online. */
	void deliver(int to, int cmd, String uniqueId, byte[] payload) {
		pending.computeIfAbsent(to, k -> new ArrayList<>());
		synchronized (pending.get(to)) {
			pending.get(to).add(new Object[] { cmd, uniqueId, payload });
		}
		Session s = online.get(to);
		if (s != null)
			s.send(cmd, seq.incrementAndGet(), payload);
	}

	void removePending(int uid, int cmd, String uniqueId) {
		List<Object[]> l = pending.get(uid);
		if (l == null)
			return;
		synchronized (l) {
			for (Iterator<Object[]> it = l.iterator(); it.hasNext();) {
				Object[] f = it.next();
				if ((int) f[0] == cmd && f[1].equals(uniqueId))
					it.remove();
			}
		}
	}

	void flushPending(int uid) {
		List<Object[]> l = pending.get(uid);
		Session s = online.get(uid);
		if (l == null || s == null)
			return;
		List<Object[]> copy;
		synchronized (l) {
			copy = new ArrayList<>(l);
		}
		for (Object[] f : copy) {
			s.send((int) f[0], seq.incrementAndGet(), (byte[]) f[2]);
			if ((int) f[0] == NOTICE_OLD)
				removePending(uid, NOTICE_OLD, (String) f[1]); // notices are not acknowledged
		}
	}

	/** Pending chat frames for a user (command, uniqueId), for tests. */
	public List<Object[]> pendingFor(int uid) {
		List<Object[]> l = pending.get(uid);
		if (l == null)
			return new ArrayList<>();
		synchronized (l) {
			return new ArrayList<>(l);
		}
	}
}
