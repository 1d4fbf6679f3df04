package com.ibm.team.repository.common;

/**
 * Raised when a specific permission was not granted to the user.
 */
public class PermissionNotGrantedException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public PermissionNotGrantedException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public PermissionNotGrantedException(String message, Throwable cause) {
        // The cause is passed through unchanged, so getCause returns it and stack traces print it
        // after this exception's own trace.
        super(message, cause);
    }
}
