/*
 * Holds static server connection flags for the whole process; isConnect starts false and
 * specialIsConnect starts true.
 */
package com.zendetro.packet.utils;

/**
 * 表示与服务器的连接状态
 */
public class NetWorkStatus {

    public static boolean isConnect;
    public static boolean specialIsConnect = true;
}
