/*
 * Checks the binary framing PacketUtils writes and reads: the size and field order of a login
 * request, and how praseMsgNionew decodes a login reply and a notice with a long title. Frames are
 * handed to the decoder without their first four bytes, the total-length field the reader has
 * already consumed.
 */
package com.zendetro.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendetro.packet.utils.PacketUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPacketTest {

	@Test
	public void loginRequestPacksTo57Bytes() {
		byte[] data = PacketUtils.packMsg(PacketUtils.Get_Ptm_Login(1001, "123456"));

		// Four ints of 4 bytes, 32 bytes of auth text, then an int, a byte and an int: 16 + 32 + 4
		// + 1 + 4 = 57.
		assertEquals(57, data.length);
		ByteBuffer buf = ByteBuffer.wrap(data);
		assertEquals(57, buf.getInt());
		assertEquals(1, buf.getInt());
		buf.getInt();
		assertEquals(1001, buf.getInt());
		byte[] auth = new byte[32];
		buf.get(auth);
		// The auth field is 32 ASCII hex characters, not raw digest bytes.
		assertArrayEquals("e10adc3949ba59abbe56e057f20f883e".getBytes(), auth);
		buf.getInt();
		assertEquals(2, buf.get());
		assertEquals(1, buf.getInt());
	}

	@Test
	public void loginReplyStatusDecodes() throws Exception {
		assertEquals(0, decodeLoginReply(0).getStatus());
		assertEquals(-2, decodeLoginReply(-2).getStatus());
	}

	@Test
	public void noticeSentAtNoonWithALongTitleDecodes() throws Exception {
		String title = "关于今年第二季度各部门预算执行情况检查及下半年度费用报销流程调整的通知，请各部门负责人于本周五下班前将书面材料和电子版本一并提交至财务部办公室";
		byte[] titleBytes = title.getBytes("GB2312");
		// Above 127 the length byte has its top bit set, so reading it as a signed byte would give
		// a negative length. writeByte keeps only the low eight bits, so the title must also stay
		// under 256 bytes.
		assertTrue(titleBytes.length > 127);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// This length field is cut off before decoding, so its value does not matter.
		dos.writeInt(0);
		dos.writeInt(0x4000);
		dos.writeInt(5);
		dos.writeByte(0);
		// Seven bytes of creation time, expected to decode to the timestamp asserted below.
		dos.write(new byte[] { 0x20, 0x24, 0x05, 0x01, 0x12, 0x30, 0x00 });
		dos.writeInt(1002);
		dos.writeShort(0);
		dos.writeByte(titleBytes.length);
		dos.write(titleBytes);
		dos.writeShort(4);
		dos.write("正文".getBytes("GB2312"));
		dos.writeInt(0);
		byte[] frame = bos.toByteArray();

		Msg_Ptm_Notice_Req notice = (Msg_Ptm_Notice_Req) PacketUtils.praseMsgNionew(Arrays.copyOfRange(frame, 4, frame.length));

		assertEquals(title, notice.getMsgtitle());
		assertEquals("2024-05-01 12:30:00", notice.getMsgcreatetime());
	}

	/** The reply as the server sends it, minus the length field the decoder has already read. */
	private Msg_Ptm_Login_Resp decodeLoginReply(int status) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// 37 = 4 length + 4 command + 4 + 4 status + 16 + 1 + 4.
		dos.writeInt(37);
		dos.writeInt(0x80000001);
		dos.writeInt(5);
		dos.writeInt(status);
		dos.write(new byte[16]);
		dos.writeByte(2);
		dos.writeInt(1);
		byte[] frame = bos.toByteArray();

		PacketHeader packet = PacketUtils.praseMsgNionew(Arrays.copyOfRange(frame, 4, frame.length));

		// 0x80000001 read as a signed int is -2147483647.
		assertEquals(-2147483647, packet.getCommand_Id());
		assertTrue(packet instanceof Msg_Ptm_Login_Resp);
		return (Msg_Ptm_Login_Resp) packet;
	}
}
