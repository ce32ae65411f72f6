/*
 * Builds and parses the binary frames of the file-transfer protocol, and holds the hex,
 * fixed-width string and date helpers they use. The FtpDownReq and ftpUpReq factories fill request
 * objects with a command id and a preset total length. packMsg then writes those objects as
 * big-endian ints and fixed-width fields through a DataOutputStream. praseMsg reads an incoming
 * array back into a header object, selected by its command id. The class keeps no state, and every
 * member is static.
 */
package com.zendetro.packet.utils;

import com.zendetro.packet.FtpPacketHead;
import com.zendetro.packet.Msg_Ptm_FtpDown_Req;
import com.zendetro.packet.Msg_Ptm_FtpDown_Resp;
import com.zendetro.packet.Msg_Ptm_FtpUp_Req;
import com.zendetro.packet.PacketHeader;
import com.zendetro.utils.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *数据包解析类
 */
public class FtpPacketUtils {
	
	/**
	 * ftp数据报拼装
	 * @param msg
	 * @return
	 */
	public static byte[] packMsg(FtpPacketHead msg) {
		ByteArrayOutputStream boas = new ByteArrayOutputStream();
		DataOutputStream dous = new DataOutputStream(boas);
		byte[] data = null;
		// Only command ids 1 and 2 are encoded, each in its own switch; any other id leaves data
		// null, so the caller gets null.
		int commandId = msg.getCommand_Id();
		
		switch (commandId) {
			case 1: {
				try {
					Msg_Ptm_FtpDown_Req Msg_Ptm_FtpDownReq = (Msg_Ptm_FtpDown_Req) msg;
					dous.writeInt(Msg_Ptm_FtpDownReq.getTotal_Length());//通信层
					dous.writeInt(Msg_Ptm_FtpDownReq.getCommand_Id());
					// The 32-byte field always carries "000" followed by 29 zero bytes, whatever
					// token the request holds.
					writeString(dous, 32, "000");//公共层
					// With a 16-byte uuid the frame is 4 + 4 + 32 + 16 = 56 bytes, which matches
					// the total length set by FtpDownReq.
					dous.write(Msg_Ptm_FtpDownReq.getUuidbyte()); 
					dous.flush();
					data = boas.toByteArray();
				} 
				catch (Exception e) {
					// Any failure, including a ClassCastException when the object does not match
					// its command id, is printed and turned into a null result.
					e.printStackTrace();
					return null;
				}
				break;
			}
			
		}
		switch (commandId) {
			case 2: {
				try {
					Msg_Ptm_FtpUp_Req Msg_Ptm_FtpupReq = (Msg_Ptm_FtpUp_Req) msg;
					dous.writeInt(Msg_Ptm_FtpupReq.getTotal_Length());//通信层
					dous.writeInt(Msg_Ptm_FtpupReq.getCommand_Id());
					writeString(dous, 32, "000");//公共层
					dous.write(Msg_Ptm_FtpupReq.getUuidbyte());
					dous.writeInt(Msg_Ptm_FtpupReq.getSize());
					// With a 16-byte uuid the frame is 4 + 4 + 32 + 16 + 4 + 16 = 76 bytes, the
					// length that ftpUpReq presets.
					writeString(dous, 16, "000");
					dous.flush();
					data = boas.toByteArray();
				} 
				catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				
				break;
			}
			
		}
		
		return data;

	}

	
	
	/**
	 * Expects the array to start at the command id; a header's total length is the array length
	 * plus 4.
	 */
	public static FtpPacketHead praseMsg(byte[] msg) {
	
		int totalLen = msg.length + 4;// 包体长度
		ByteArrayInputStream bais = new ByteArrayInputStream(msg);
		DataInputStream dins = new DataInputStream(bais);
		FtpPacketHead packetHead = null;

		try {
			int command_Id = dins.readInt();
		
		// For any command other than 0x80000001, the result is a plain FtpPacketHead that holds
		// only the length and the id.
		packetHead = new FtpPacketHead();
		packetHead.setTotal_Length(totalLen);
		packetHead.setCommand_Id(command_Id);
		switch (command_Id) {						
			case 0x80000001: {
				packetHead = new Msg_Ptm_FtpDown_Resp();
				// The body read below is 4 + 16 + 1 bytes; with the 4-byte command id and 4 more
				// bytes that makes 29, so the fixed value replaces the computed length.
				packetHead.setTotal_Length(29);
				packetHead.setCommand_Id(command_Id);
				// 读取但不保存响应体中的字段
				dins.readInt();
				readStringnew(dins, 16);
				dins.readByte();
				}
				break;
	
			}
		
		
		} catch (IOException e) {
			packetHead = null;
			e.printStackTrace();
		}

		catch (Exception e) {
			// Every other exception also yields null, but nothing is printed.
			packetHead = null;
		}
		
		return packetHead;
		

	}
	public static byte[] getuuid(String uuid)
	{
		return hexStringToBytes(uuid);
	}
	
	private static void writeString(DataOutputStream dous, int len, String s)
			throws IOException {
		// The encoded bytes are written and then padded with zeros to exactly len; text longer
		// than len is rejected rather than cut short.
		byte[] data = s.getBytes("GB2312");
		if (data.length > len) {
			throw new IOException("写入长度" + data.length + ",超长!");
		}
		dous.write(data);
		while (len > data.length) {
			dous.writeByte(0);
			len--;
		}
	}

	private static String readString(DataInputStream dins, int len)
			throws Exception {
		byte[] data = new byte[len];
		dins.readFully(data);
		// Reads exactly len bytes and keeps any trailing zero padding in the decoded text.
		return new String(data, "GB2312");
	}

	private static String readStringnew (DataInputStream dins, int len) throws Exception
	{
		
		byte[] data = new byte[len];
		dins.readFully(data);
		// Returns the bytes as lowercase hex, two characters per byte, so 16 bytes give 32
		// characters.
		return bytesToHexString(data);
	}
	
	private static void copyHead(PacketHeader head, PacketHeader dest) {
		dest.setTotal_Length(head.getTotal_Length());
		dest.setCommand_Id(head.getCommand_Id());
		// Copies only the length, the command id and the sequence id; other fields of dest keep
		// their values.
		dest.setSequence_Id(head.getSequence_Id());
	}
/**
 * 第一步，创建请求第二部创建回应
 * @param token
 * @param uuid
 * @return
 */
	public static Msg_Ptm_FtpDown_Req FtpDownReq(String token, String uuid) {
		Msg_Ptm_FtpDown_Req Msg_Ptm_FtpDownReq = new Msg_Ptm_FtpDown_Req();
		Msg_Ptm_FtpDownReq.setTotal_Length(56);
		Msg_Ptm_FtpDownReq.setCommand_Id(1);// 请求命令
		Msg_Ptm_FtpDownReq.setToken(token);
		// The uuid text is converted to bytes by CommonUtil.HexString2Bytes, and the token is
		// stored on the object only.
		Msg_Ptm_FtpDownReq.setUuidbyte(CommonUtil.HexString2Bytes(uuid));
		return Msg_Ptm_FtpDownReq;
	}
	
	/**
	 * @param token
	 * @param uuid
	 * @param uuidbyte
	 * @param ftpChat
	 * @return
	 */
	public static Msg_Ptm_FtpDown_Req FtpDownReq(String token,String uuid,byte[] uuidbyte,int ftpChat) {
		Msg_Ptm_FtpDown_Req Msg_Ptm_FtpDownReq = new Msg_Ptm_FtpDown_Req();
		Msg_Ptm_FtpDownReq.setTotal_Length(56);
		Msg_Ptm_FtpDownReq.setCommand_Id(1);// 请求命令
		Msg_Ptm_FtpDownReq.setToken(token);
		// Bytes passed in take priority; the hex uuid is decoded only when uuidbyte is null.
		Msg_Ptm_FtpDownReq.setUuidbyte(uuidbyte != null ? uuidbyte : CommonUtil.HexString2Bytes(uuid));
		return Msg_Ptm_FtpDownReq;
	}
	
	/**
	 * @param token
	 * @param uuid
	 * @param uuidbyte
	 * @return
	 */
	public static Msg_Ptm_FtpDown_Req FtpDownReq(String token,String uuid,byte[] uuidbyte) {
		Msg_Ptm_FtpDown_Req Msg_Ptm_FtpDownReq = new Msg_Ptm_FtpDown_Req();
		Msg_Ptm_FtpDownReq.setTotal_Length(56);
		Msg_Ptm_FtpDownReq.setCommand_Id(1);// 请求命令
		Msg_Ptm_FtpDownReq.setToken(token);
		Msg_Ptm_FtpDownReq.setUuidbyte(uuidbyte != null ? uuidbyte : CommonUtil.HexString2Bytes(uuid));
		return Msg_Ptm_FtpDownReq;
	}
	/**
	 * 上传请求
	 * @param uuid
	 * @param filesize
	 * @return
	 */
	public static Msg_Ptm_FtpUp_Req ftpUpReq(String uuid, int filesize) {

		Msg_Ptm_FtpUp_Req msg_Ptm_FtpUpReq = new Msg_Ptm_FtpUp_Req();
		msg_Ptm_FtpUpReq.setTotal_Length(76);
		msg_Ptm_FtpUpReq.setCommand_Id(2);// 上传请求
		// Every upload request carries the same fixed token.
		msg_Ptm_FtpUpReq.setToken("1212");
		msg_Ptm_FtpUpReq.setUuidbyte(CommonUtil.HexString2Bytes(uuid));
		msg_Ptm_FtpUpReq.setSize(filesize);
		
		return msg_Ptm_FtpUpReq;
	}
	
	
	/**
	 * 上传数据块请求
	 * @param uuid
	 * @param filesize
	 * @param ftpChat
	 * @return
	 */
	public static Msg_Ptm_FtpUp_Req ftpUpReq(String uuid, int filesize,int ftpChat) {

		Msg_Ptm_FtpUp_Req msg_Ptm_FtpUpReq = new Msg_Ptm_FtpUp_Req();
		msg_Ptm_FtpUpReq.setTotal_Length(76);
		// The command id comes from ftpChat, while length, token, uuid and size are set as in the
		// two-argument form.
		msg_Ptm_FtpUpReq.setCommand_Id(ftpChat);// 上传数据块请求
		msg_Ptm_FtpUpReq.setToken("1212");
		msg_Ptm_FtpUpReq.setUuidbyte(CommonUtil.HexString2Bytes(uuid));
		msg_Ptm_FtpUpReq.setSize(filesize);
		
		return msg_Ptm_FtpUpReq;
	}
	
	
	//将byte型数组转化为string型
	public static String bytesToHexString(byte[] src){     
	      
	        StringBuilder stringBuilder = new StringBuilder("");     
	        if (src == null || src.length <= 0) {     
	            return null;     
	        }     
	        for (int i = 0; i < src.length; i++) {     
	            // Masking turns a negative byte into 0..255, so -1 becomes 255 and is written as
	            // "ff".
	            int v = src[i] & 0xFF;     
	            String hv = Integer.toHexString(v);     
	            // Single-digit values get a leading zero, so 0x0A becomes "0a" and not "a".
	            if (hv.length() < 2) {     
	                stringBuilder.append(0);     
	            }     
	            stringBuilder.append(hv);     
	        }     
	        return stringBuilder.toString();     
	}
	

	
	
	//将string转化为byte数组
	public static byte[] hexStringToBytes(String hexString)
	{
		if(hexString==null || hexString.equals(""))
		{
			return null;
		}
		hexString = hexString.toUpperCase();
		// An odd trailing character is dropped, so "ABC" gives one byte, 0xAB.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for(int i = 0; i < length; i++)
		{
		    int pos = i * 2;
		    // The high digit is shifted into the top four bits: "3F" gives 3 << 4 | 15 = 0x3F.
		    d[i] = (byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	public static byte charToByte(char c) 
	{
		// The lookup uses uppercase digits only, which is why hexStringToBytes uppercases its
		// input first.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	
	//获取当前时间
	 public static byte[] getcreattime()
	    {
	       
	        Date nowTime=new Date();
	        System.out.println(nowTime);
	        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
	       
			// The 14 decimal digits are read as hex, so each digit pair becomes one byte in BCD
			// form (pair 12 becomes 0x12), which gives 7 bytes in all.
			return hexStringToBytes(time.format(nowTime));
	       
	    }

//时间格式转化
		public static String dateformat(String createtime)
	    {
	    	 SimpleDateFormat  df = new SimpleDateFormat("yyyyMMddHHmmss");
	         SimpleDateFormat  df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	         try {
	                Date date = df.parse(createtime);
	                createtime = df2.format(date);
	            } catch (Exception ex) {
	                System.out.println(ex.getMessage());
	            }
	            return createtime;
	    }
		//判断字符串是不是全部是数字
		public static boolean isemo(String msgcontent)
		{
			
			// True only for a non-empty string of ASCII digits; an empty string returns false and
			// null throws.
			boolean result=msgcontent.matches("[0-9]+");
			
			return result;
		}
		
}
