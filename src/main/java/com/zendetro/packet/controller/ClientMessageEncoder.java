/*
 * A Netty 3 encoder turns each outgoing PacketHeader into a ChannelBuffer holding the bytes that
 * PacketUtils.packMsg produces.
 */
package com.zendetro.packet.controller;

import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.utils.Logger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

/**
 * 
 * 描述 消息的编码
 * 
 */
public class ClientMessageEncoder extends OneToOneEncoder {

	public static final String TAG = "ClientMessageEncoder ";

	@Override
	protected Object encode(ChannelHandlerContext ctx, Channel channel,
			Object message) throws Exception {
		ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
		// The cast throws ClassCastException for any message that is not a PacketHeader, so only
		// packets can pass through this encoder.
		PacketHeader sendmsg = (PacketHeader) message;
		byte[] msg = PacketUtils.packMsg(sendmsg);
		buffer.writeBytes(msg);
		Logger.e(TAG, "发送的消息长度："+sendmsg.getTotal_Length());
		return buffer;
	}
}
