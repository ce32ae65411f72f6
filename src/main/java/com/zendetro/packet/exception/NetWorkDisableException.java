/*
 * Checked exception signalling that the network is unavailable; it carries only an optional
 * message.
 */
package com.zendetro.packet.exception;

/**
 * 网络不可用 容错
 *
 */
public class NetWorkDisableException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public NetWorkDisableException() {
        super();
    }
    
    public NetWorkDisableException(String message) {
        super(message);
    }
    
}
