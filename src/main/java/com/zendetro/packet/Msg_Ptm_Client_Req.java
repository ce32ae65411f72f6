/*
 * Request packet with no fields of its own beyond those inherited from PacketHeader.
 */
package com.zendetro.packet;

public class Msg_Ptm_Client_Req extends PacketHeader {
}
