/*
 * A Netty 3 frame decoder splits the incoming byte stream into length-prefixed frames and turns
 * each frame into a PacketHeader. decode waits until a whole frame has arrived and copies its body
 * into a separate buffer. decodeDataBuffer then hands those bytes to PacketUtils.praseMsgNionew
 * for parsing.
 */
package com.zendetro.packet.controller;

import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.utils.Logger;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class ClientMessageDecoder extends FrameDecoder {

	public static final String TAG = "ClientMessageDecoder";

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buffer) throws Exception {
		PacketHeader headerpack = null;
		ChannelBuffer dynamicBuffer;
		int totlelen = 0;
		Logger.e(TAG, "*************************************正在接受的消息长度:"+buffer.readableBytes());
		// Fewer than 4 bytes cannot hold the length prefix, and returning null tells FrameDecoder
		// to wait for more data.
		if (buffer.readableBytes() < 4) {
			Logger.e(TAG, "****************************消息长度过短，消息接受的长度:"+buffer.readableBytes());
			return headerpack;
		}
		// The mark lets an incomplete frame be rewound, so the prefix is read again on the next
		// call.
		buffer.markReaderIndex();
		totlelen = buffer.readInt();
		// The length counts its own 4 bytes, so a frame of 20 needs 16 more readable bytes.
		if (buffer.readableBytes() < totlelen - 4) {
			Logger.e(TAG, "总长度"+totlelen+"消息接受的长度"+buffer.readableBytes());
			buffer.resetReaderIndex();
			return headerpack;
		} else {
			Logger.e(TAG,"读取的消息长度：：："+buffer.readableBytes());
			// The buffer is sized to everything readable, but only the body of this frame is
			// copied into it.
			dynamicBuffer = ChannelBuffers.buffer(buffer.readableBytes()); // 消息包的缓冲
			// Only this frame's body is consumed, and any bytes of a following frame stay in
			// buffer for the next decode call.
			buffer.readBytes(dynamicBuffer, totlelen - 4);
			headerpack = decodeDataBuffer(dynamicBuffer);
			return headerpack;
		}
	}

	public PacketHeader decodeDataBuffer(ChannelBuffer dataBuffer)
			throws IOException, Exception {
		PacketHeader headerpack = new PacketHeader();
		Logger.e(TAG,"等待处理的消息包长度"+dataBuffer.readableBytes());
		if (dataBuffer == null || dataBuffer.readableBytes() <= 0) {
			return headerpack;// 没有数据时直接返回空包
		}
		byte[] contents;
		int totallen = dataBuffer.readableBytes();
		contents = new byte[totallen];
		dataBuffer.readBytes(contents);
		// The parser receives the body without the 4-byte length prefix.
		headerpack = PacketUtils.praseMsgNionew(contents);
		Logger.e(TAG,"消息包解析处理"+headerpack.getSequence_Id());
		return headerpack;
	}

}
