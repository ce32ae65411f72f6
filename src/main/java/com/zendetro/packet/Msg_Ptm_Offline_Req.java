/*
 * Request packet that adds no fields to those inherited from PacketHeader.
 */
package com.zendetro.packet;

public class Msg_Ptm_Offline_Req extends PacketHeader{
}
