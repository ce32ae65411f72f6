package com.zendetro;

import com.zendetro.domain.FileInfo;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.Msg_Ptm_Login_Resp;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.ClientMessageDecoder;
import com.zendetro.packet.controller.FileConnectManager;
import com.zendetro.packet.utils.PacketUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.buffer.ChannelBuffers;
import org.json.JSONObject;

import stubserver.StubServer;

/**
 * A second user's phone: a raw PTM connection to the replacement server (int32 total | int32 command |
 * int32 sequence | body), framed as the app's encoder and decoder frame it, and the file port for its
 * uploads. A reader thread keeps the frames that come in.
 */
public final class PtmPeer implements AutoCloseable {
	private final StubServer server;
	private final Socket socket;
	private final LinkedBlockingQueue<PacketHeader> frames = new LinkedBlockingQueue<PacketHeader>();
	private int id;

	/** Connected, not logged in. */
	public PtmPeer(StubServer server) throws Exception {
		this.server = server;
		socket = new Socket("127.0.0.1", server.getPtmPort());
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] rest = new byte[in.readInt() - 4];
					in.readFully(rest);
					PacketHeader p = new ClientMessageDecoder().decodeDataBuffer(ChannelBuffers.wrappedBuffer(rest));
					if (p != null) {
						frames.add(p);
					}
				}
			} catch (Exception e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Connected and logged in as this user. */
	public PtmPeer(StubServer server, int uid, String password) throws Exception {
		this(server);
		login(uid, password);
	}

	public Msg_Ptm_Login_Resp login(int uid, String password) throws Exception {
		id = uid;
		send(PacketUtils.Get_Ptm_Login(uid, password));
		return (Msg_Ptm_Login_Resp) frame(0x80000001);
	}

	public synchronized void send(PacketHeader p) throws Exception {
		socket.getOutputStream().write(PacketUtils.packMsg(p));
	}

	/** Sends a frame with a GBK JSON body. */
	public synchronized void send(int cmd, String json) throws Exception {
		byte[] body = json.getBytes("GBK");
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(12 + body.length);
		out.writeInt(cmd);
		out.writeInt(1);
		out.write(body);
		out.flush();
	}

	/** Sends a chat message (0x01000009) to the user "to"; returns its uniqueId. */
	public String say(String to, String messageArray) throws Exception {
		long now = System.currentTimeMillis();
		String uniqueId = now + "_" + id;
		send(0x01000009, "{\"uniqueId\":\"" + uniqueId + "\",\"from\":\"" + id + "\",\"to\":\"" + to + "\",\"date\":\"" + now
				+ "\",\"message\":[" + messageArray + "]}");
		return uniqueId;
	}

	/** Sends a notice (0x4001) to one colleague, with pictures and attachments already uploaded. */
	public void sendNotice(String title, String text, int to, List<FileInfo> pictures, List<FileInfo> files) throws Exception {
		TreeNode node = new TreeNode();
		node.setId(String.valueOf(to));
		node.setType(1);
		send(PacketUtils.getNoticeNew(title, text, to + ";", Collections.singletonList(node), pictures, files));
	}

	public void sendNotice(String title, String text, int to) throws Exception {
		sendNotice(title, text, to, new ArrayList<FileInfo>(), new ArrayList<FileInfo>());
	}

	/** The next frame with this command as JSON, waiting for it; the frames before it are dropped (presence pushes). */
	public JSONObject next(int cmd) throws Exception {
		return new JSONObject(frame(cmd).getmJson().trim());
	}

	private PacketHeader frame(int cmd) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		PacketHeader p;
		do {
			p = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (p == null) {
				throw new AssertionError(this + " got no 0x" + Integer.toHexString(cmd));
			}
		} while (p.getCommand_Id() != cmd);
		return p;
	}

	/** Takes the first received frame with this command as JSON, leaving the others; null if none came yet. */
	public JSONObject take(int cmd) throws Exception {
		for (PacketHeader p : frames) {
			if (p.getCommand_Id() == cmd && frames.remove(p)) {
				return new JSONObject(p.getmJson().trim());
			}
		}
		return null;
	}

	/** Uploads a file on the file port as FileUpLoad does; returns it as a notice lists it. */
	public FileInfo upload(String name, byte[] body) throws Exception {
		String ext = name.substring(name.lastIndexOf('.'));
		StringBuilder md5 = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(body)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		try (Socket s = new Socket("127.0.0.1", server.getFilePort())) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream dis = new DataInputStream(s.getInputStream());
			FileConnectManager.registerFileServer(out, id);
			FileConnectManager.FileServerResp(dis);
			FileConnectManager.upLoadFileServer(out, md5.toString(), "" + body.length, ext.substring(1));
			String ufileid = new JSONObject(FileConnectManager.FileServerResp(dis)).getString("ufileid");
			FileConnectManager.upLoadFileBase(null, out, ufileid, "0", body);
			FileConnectManager.FileServerResp(dis);
		}
		FileInfo f = new FileInfo();
		f.setName(name);
		f.setMd5(md5.toString());
		f.setLastName(ext);
		f.setLength(body.length);
		return f;
	}

	@Override
	public String toString() {
		return "peer " + id;
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
