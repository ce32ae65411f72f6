/*
 * Checked exception for a write attempted on a closed session; it adds nothing beyond the two
 * constructors.
 */
package com.zendetro.packet.exception;

import java.io.Serializable;

public class WriteToClosedSessionException extends Exception implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public WriteToClosedSessionException() {
        super();
    }
    
    public WriteToClosedSessionException(String message) {
        super(message);
    }
}
