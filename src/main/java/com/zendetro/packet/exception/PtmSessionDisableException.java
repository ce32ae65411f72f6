/*
 * Checked exception for an unusable push session; PtmEnventListenerReceiver.onSentFailed
 * reconnects when it sees one.
 */
package com.zendetro.packet.exception;

/**
 * 会话不可用 容错
 *
 */
public class PtmSessionDisableException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public PtmSessionDisableException() {
        super();
    }
    
    public PtmSessionDisableException(String message) {
        super(message);
    }
}
