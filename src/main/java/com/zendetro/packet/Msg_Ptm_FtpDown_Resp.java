/*
 * Response that carries only the inherited length and command, with no fields of its own.
 */
package com.zendetro.packet;

public class Msg_Ptm_FtpDown_Resp extends FtpPacketHead {
}
