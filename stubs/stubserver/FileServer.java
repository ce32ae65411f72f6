/*
 * Replacement of the company server for development and tests (not part of the app): the file
 * service on port 8555. Frame both ways: int32 body length | int32 command | int32 CRC32 of the body
 * | body, as FileConnectManager writes and reads it; files are kept by md5 in Data.
 */
package stubserver;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

public class FileServer {
	static final int CHUNK = 16 * 1024;
	final Data data;
	final ServerSocket server;
	Thread acceptor;

	FileServer(Data data, int port) throws IOException {
		this.data = data;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s), "file-session").start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "file-accept");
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
	}

	static void reply(DataOutputStream out, int cmd, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(body);
		out.writeInt(body.length);
		out.writeInt(cmd);
		out.writeInt((int) crc.getValue());
		out.write(body);
		out.flush();
	}

	static void reply(DataOutputStream out, int cmd, JSONObject o) throws IOException {
		reply(out, cmd, o.toString().getBytes(PtmServer.GBK));
	}

	static byte[] gunzip(byte[] b) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			in.transferTo(bos);
			return bos.toByteArray();
		}
	}

	void serve(Socket socket) {
		String dlMd5 = null;
		long dlPos = 0;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				int len = in.readInt();
				int cmd = in.readInt();
				in.readInt(); // crc
				byte[] body = new byte[len];
				in.readFully(body);
				JSONObject r = new JSONObject(new String(cmd == 19 ? gunzip(body) : body, PtmServer.GBK));
				switch (cmd) {
				case 1: // register
					reply(out, cmd, Data.obj("status", data.user(r.optInt("uid")) != null ? 0 : -10));
					break;
				case 16: { // upload info: answers the offset already held, for resuming
					String md5 = r.getString("md5");
					long pos = data.beginUpload(md5, Long.parseLong(r.getString("filesize")));
					reply(out, cmd, Data.obj("status", 0, "pos", "" + pos, "ufileid", md5));
					break;
				}
				case 19: { // upload chunk; the one final reply comes when the file is complete
					String id = r.getString("ufileid");
					if (data.chunk(id, Long.parseLong(r.getString("pos")), Base64.getDecoder().decode(r.getString("body"))))
						reply(out, cmd, Data.obj("status", 0, "md5", id, "filesize", "" + data.file(id).length));
					break;
				}
				case 17: { // download info
					byte[] f = data.file(r.getString("md5"));
					if (f == null) {
						reply(out, cmd, Data.obj("status", -1));
					} else {
						dlMd5 = r.getString("md5");
						dlPos = Long.parseLong(r.optString("pos", "0"));
						reply(out, cmd, Data.obj("status", 0, "ufileid", dlMd5, "filesize", "" + f.length));
					}
					break;
				}
				case 18: { // download start: the bytes from the client's offset, then the client closes
					byte[] f = dlMd5 == null ? null : data.file(dlMd5);
					reply(out, cmd, Data.obj("status", f == null ? -1 : 0));
					if (f == null)
						break;
					int pos = (int) Math.min(dlPos, f.length);
					do {
						int n = Math.min(CHUNK, f.length - pos);
						String b64 = Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(f, pos, pos + n));
						reply(out, cmd, Data.gzip(Data.obj("body", b64).toString().getBytes(PtmServer.GBK)));
						pos += n;
					} while (pos < f.length);
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			// connection closed by the client, or a malformed frame
		}
	}
}
