package com.ibm.team.repository.common;

/**
 * Raised when the current user lacks the permission an operation needs.
 */
public class PermissionDeniedException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public PermissionDeniedException(String message) {
        // A null message is allowed and makes getMessage return null, so handlers that display it
        // must cope with null.
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public PermissionDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
