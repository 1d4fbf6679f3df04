package com.ibm.team.jfs.app.http;

/**
 * Checked exception for a failed HTTP exchange with a remote application, such as an OAuth token
 * request that the remote server refused.
 */
public class JfsHttpException extends Exception {

    /**
     * Exceptions are serializable. The fixed id keeps the serialized form compatible while the
     * class adds no fields of its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message.
     * 
     * @param message the detail message
     */
    public JfsHttpException(String message) {
        super(message);
    }

    /**
     * Creates the exception with a message and the cause.
     * 
     * @param message the detail message
     * @param cause the underlying failure
     */
    public JfsHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
