package com.zendetro.notice;

import com.zendetro.domain.FileInfo;
import com.zendetro.domain.TreeNode;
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

import org.jboss.netty.buffer.ChannelBuffers;
import org.json.JSONObject;

import stubserver.StubServer;

/**
 * A second user's phone: a raw PTM connection logged in on the replacement server, framed as the
 * app's encoder and decoder frame it, and the file port for its uploads.
 */
final class NoticePeer implements AutoCloseable {
	private final StubServer server;
	private final int uid;
	private final Socket socket;
	private final DataInputStream in;

	NoticePeer(StubServer server, int uid, String password) throws Exception {
		this.server = server;
		this.uid = uid;
		socket = new Socket("127.0.0.1", server.getPtmPort());
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		send(PacketUtils.Get_Ptm_Login(uid, password));
		next(0x80000001);
	}

	void send(PacketHeader p) throws Exception {
		socket.getOutputStream().write(PacketUtils.packMsg(p));
	}

	/** The next frame with this command, skipping others (presence pushes). */
	PacketHeader next(int command) throws Exception {
		while (true) {
			byte[] rest = new byte[in.readInt() - 4];
			in.readFully(rest);
			PacketHeader p = new ClientMessageDecoder().decodeDataBuffer(ChannelBuffers.wrappedBuffer(rest));
			if (p.getCommand_Id() == command) {
				return p;
			}
		}
	}

	/** Sends a notice (0x4001) to one colleague, with pictures and attachments already uploaded. */
	void sendNotice(String title, String text, int to, List<FileInfo> pictures, List<FileInfo> files) throws Exception {
		TreeNode node = new TreeNode();
		node.setId(String.valueOf(to));
		node.setType(1);
		send(PacketUtils.getNoticeNew(title, text, to + ";", Collections.singletonList(node), pictures, files));
	}

	void sendNotice(String title, String text, int to) throws Exception {
		sendNotice(title, text, to, new ArrayList<FileInfo>(), new ArrayList<FileInfo>());
	}

	/** Uploads a file on the file port as FileUpLoad does; returns it as a notice lists it. */
	FileInfo upload(String name, byte[] body) throws Exception {
		String ext = name.substring(name.lastIndexOf('.'));
		StringBuilder md5 = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(body)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		try (Socket s = new Socket("127.0.0.1", server.getFilePort())) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream dis = new DataInputStream(s.getInputStream());
			FileConnectManager.registerFileServer(out, uid);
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
	public void close() throws Exception {
		socket.close();
	}
}
