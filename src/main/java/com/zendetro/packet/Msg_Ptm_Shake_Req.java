package com.zendetro.packet;

/**
 * Carries only the JSON body held in PacketHeader.mJson.
 */
public class Msg_Ptm_Shake_Req extends PacketHeader {
}
