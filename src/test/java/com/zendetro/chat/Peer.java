package com.zendetro.chat;

import com.zendetro.utils.MD5CriUtil;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * A second user on another phone: a raw PTM client (int32 total | int32 command | int32 sequence |
 * body) logged in on the stub server, sending and receiving chat frames with GBK JSON bodies.
 */
class Peer implements AutoCloseable {
	static final Charset GBK = Charset.forName("GBK");
	final String id;
	private final Socket socket;
	private final DataOutputStream out;
	private final java.util.Collection<Object[]> frames = new java.util.concurrent.ConcurrentLinkedQueue<>();

	Peer(int port, String id, String password) throws Exception {
		this.id = id;
		socket = new Socket("127.0.0.1", port);
		out = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] body = new byte[in.readInt() - 12];
					int cmd = in.readInt();
					in.readInt();
					in.readFully(body);
					frames.add(new Object[] { cmd, body });
				}
			} catch (Exception e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		byte[] auth = MD5CriUtil.generatePassword(password).getBytes("ISO-8859-1");
		java.nio.ByteBuffer login = java.nio.ByteBuffer.allocate(13 + auth.length);
		login.putInt(Integer.parseInt(id)).put(auth).putInt(0).put((byte) 2).putInt(1);
		send(0x1, login.array());
		long end = System.currentTimeMillis() + 5000;
		while (frames.stream().noneMatch(f -> (int) f[0] == 0x80000001)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("peer " + id + " not logged in");
			}
			Thread.sleep(20);
		}
	}

	synchronized void send(int cmd, byte[] body) throws Exception {
		out.writeInt(12 + body.length);
		out.writeInt(cmd);
		out.writeInt(1);
		out.write(body);
		out.flush();
	}

	void send(int cmd, String json) throws Exception {
		send(cmd, json.getBytes(GBK));
	}

	/** Sends a chat message (0x01000009) to the user "to"; returns its uniqueId. */
	String say(String to, String messageArray) throws Exception {
		long now = System.currentTimeMillis();
		String uniqueId = now + "_" + id;
		send(0x01000009, "{\"uniqueId\":\"" + uniqueId + "\",\"from\":\"" + id + "\",\"to\":\"" + to + "\",\"date\":\"" + now
				+ "\",\"message\":[" + messageArray + "]}");
		return uniqueId;
	}

	/** Takes the first received frame with this command as JSON; null if none came yet. */
	JSONObject take(int cmd) throws Exception {
		for (Object[] f : frames) {
			if ((int) f[0] == cmd && frames.remove(f)) {
				return new JSONObject(new String((byte[]) f[1], GBK).trim());
			}
		}
		return null;
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
