package com.zendetro.packet;

import java.nio.charset.Charset;

/**
 * A request whose body is the JSON text in mJson (notice read receipt, structure list, message
 * and SMS sync, location upload).
 */
public class Msg_Ptm_Read_Req extends PacketHeader {

	/**
	 * The body as GBK bytes, the charset the sibling commands of this request use.
	 */
	public byte[] getBytes() {
		return getmJson() == null ? new byte[0] : getmJson().getBytes(Charset.forName("GBK"));
	}
}
