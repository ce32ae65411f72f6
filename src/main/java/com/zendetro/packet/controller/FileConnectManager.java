/*
 * Builds and reads the framed messages exchanged with a file server over plain data streams. Each
 * sender method writes a small JSON text and encodes it as GBK, gzipping it first for the
 * upload-chunk message. It then fills a FileHead with the command id, the body length and the
 * CRC32 of the body, and passes it to writePack. writePack writes three ints and the body, then
 * flushes. The two reader methods consume the same three-int header and then read exactly the
 * announced body length through readBody.
 */
package com.zendetro.packet.controller;

import android.content.Context;
import android.util.Base64;

import com.zendetro.packet.FileHead;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.CRC32;

public class FileConnectManager {
	private static final String TAG = null;


	/**
	 * Sends one file chunk as command 19. The chunk bytes go into the JSON as Base64 without line
	 * breaks, and the whole JSON is then gzipped, so the length and CRC both cover the compressed
	 * bytes.
	 */
	public static void upLoadFileBase(Context context, DataOutputStream out,String ufileid,String pos,byte[] body)throws Exception{
		//连接参数（要上传到的文件的主键，传输位置，得到实际字节， 并且进行了Base64变成文件内容）
		FileHead pack=new FileHead();
		StringBuilder sb=new StringBuilder();
		sb.append("{\"ufileid\":\"");
		sb.append(ufileid);
		sb.append("\",\"pos\":\"");
		sb.append(pos);
		sb.append("\",\"body\":\"");
		sb.append(Base64.encodeToString(body, Base64.NO_WRAP));
		sb.append("\"}");
		pack.setMjson(CommonUtils.gZip(sb.toString().getBytes("gbk")));
	    pack.setCommand_Id(19);
		// The length counts only the body, not the 12 header bytes written before it.
		pack.setTotal_Length(pack.getMjson().length);//json串的长度
		CRC32 c=new CRC32();
		c.update(pack.getMjson());
		// CRC32 yields an unsigned 32-bit value in a long, and the cast keeps its low 32 bits, so
		// values above Integer.MAX_VALUE become negative ints with the same bit pattern on the
		// wire.
		pack.setCrc((int)c.getValue());
		writePack(out,pack); 
	}
	
	/**
	 * Command 1; for userid 7 the body is {"uid":7,"platform":0}.
	 */
	public static void registerFileServer(DataOutputStream out,int userid) throws Exception{
		FileHead pack=new FileHead();
		StringBuilder sb=new StringBuilder();
		sb.append("{\"uid\":");
		sb.append((userid));
		sb.append(",\"platform\"");
		sb.append(":0}");
		pack.setMjson(sb.toString().getBytes("gbk"));
		pack.setCommand_Id(1);
		pack.setTotal_Length(pack.getMjson().length);//json串的长度
		CRC32 c=new CRC32();
		c.update(pack.getMjson());
		pack.setCrc((int)c.getValue());
		writePack(out,pack); 
	}
	/**
	 * Command 2 carries only the user id, for example {"uid":7}.
	 */
	public static void unRegisterFileServer(DataOutputStream out,int userid)throws Exception{
		FileHead pack=new FileHead();
		StringBuilder sb=new StringBuilder();
		sb.append("{\"uid\":");
		sb.append(userid);
		sb.append("}");
		pack.setMjson(sb.toString().getBytes("gbk"));
		pack.setCommand_Id(2);  //这个是2,上面是1
		pack.setTotal_Length(pack.getMjson().length);//json串的长度
		CRC32 c=new CRC32();
		c.update(pack.getMjson());
		pack.setCrc((int)c.getValue());
		writePack(out,pack);
	}
	/**
	 * Announces a file as command 16, with the size sent as a JSON string rather than a number,
	 * for example "filesize":"1024".
	 */
	public static void upLoadFileServer(DataOutputStream out,String md5,String length,String ext)throws Exception{
		FileHead pack=new FileHead();
		StringBuilder sb=new StringBuilder();
		sb.append("{\"md5\":\"");
		sb.append(md5);  //文件的md5值
		sb.append("\",\"ext\":\"");  //文件的后缀名
		sb.append(ext);
		sb.append("\",\"filesize\":\"");  //文件大小
		sb.append(length);
		sb.append("\"}");  
		String msg=sb.toString();
		Logger.e("", "上传文件基本信息到服务器协议10"+msg);
		pack.setMjson(msg.getBytes("gbk"));
	    pack.setCommand_Id(16);
		pack.setTotal_Length(pack.getMjson().length);//json串的长度
		CRC32 c=new CRC32();
		c.update(pack.getMjson());
		pack.setCrc((int)c.getValue());
		writePack(out,pack); 
	}
	/**
	 * Command 17 sends the md5 and the position, both as JSON strings.
	 */
	public static void FileLoadAll(DataOutputStream out,String md5,int uid,String pos)throws Exception{
		FileHead pack=new FileHead();
		StringBuilder sb=new StringBuilder();
		sb.append("{\"md5\":\"");
		sb.append(md5);
		sb.append("\",\"pos\":\"");
		sb.append(pos);
		sb.append("\"}");
		pack.setMjson(sb.toString().getBytes("gbk"));
		pack.setCommand_Id(17);
        pack.setTotal_Length(pack.getMjson().length);//json串的长度
		CRC32 c=new CRC32();
		c.update(pack.getMjson());
		pack.setCrc((int)c.getValue());
		writePack(out,pack);
	}
	/**
	 * Command 18 sends only the file id.
	 */
	public static void FileLoad(DataOutputStream out,String ufileid)throws Exception{
		FileHead pack=new FileHead();
		StringBuilder sb=new StringBuilder();
		sb.append("{\"ufileid\":\"");
		sb.append(ufileid);
		sb.append("\"}");
		pack.setMjson(sb.toString().getBytes("gbk"));
		pack.setCommand_Id(18);
		pack.setTotal_Length(pack.getMjson().length);//json串的长度
		CRC32 c=new CRC32();
		c.update(pack.getMjson());
		pack.setCrc((int)c.getValue());
		writePack(out,pack);
	}

	/**
	 * Reads the 12-byte header, keeping the body length and skipping the command and checksum,
	 * then reads exactly that many body bytes and decodes them as GBK. A stream that ends early
	 * raises EOFException.
	 */
	public static String FileServerResp(DataInputStream inPutStream)throws Exception{
		int length=inPutStream.readInt(); //包体长度
		inPutStream.readInt(); //类型
		inPutStream.readInt();  //校验码
		byte bi[]=readBody(inPutStream,length);
		String json=new String(bi,"GBK");
		Logger.e("", "文件图片服务器返回json"+json);
		return json;
	}
	/**
	 * Uses the same header handling, but the body is gzip data and is returned decompressed as raw
	 * bytes.
	 */
	public static byte[] FileServerRespunGzip(DataInputStream inPutStream)throws IOException{
		int totalLength=inPutStream.readInt();
		inPutStream.readInt();  //类型
		inPutStream.readInt();  //校验码
		byte[] bi=readBody(inPutStream,totalLength);  //此时为被压缩过的
		return CommonUtils.unGZip(bi);
	}
	/**
	 * Reads in chunks of at most 8192 bytes until length bytes are collected, since one read may
	 * return fewer bytes than asked for. A negative length is rejected, and zero gives an empty
	 * array. For length 20000 the reads ask for 8192, 8192, then 3616.
	 */
	private static byte[] readBody(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid body length: " + length);
		}
		byte[] buf = new byte[8192];
		// The starting capacity is capped at 8192, so a large announced length does not reserve
		// the whole body up front.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, buf.length));
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
	private static void writePack(DataOutputStream out, FileHead pack)
			throws IOException {

		// Only these six command ids are written; any other id sends nothing and raises no error.
		switch (pack.getCommand_Id()) {
		case 16:
		case 17:
		case 18:
		case 19:
		case 1:
		case 2:
			// The readers above expect this same order: body length, command id, CRC, then the
			// body.
			out.writeInt(pack.getTotal_Length());
			out.writeInt(pack.getCommand_Id());
			out.writeInt(pack.getCrc());
			out.write(pack.getMjson());
			Logger.e("", "文件图片pack.getTotal_Length()"+pack.getTotal_Length()+"json"+pack.getMjson());
			// Flushing pushes each message out at once instead of leaving it in any buffering
			// beneath out.
			out.flush();
			break;
		default:
			break;
		}
	}
}
