package com.ibm.team.repository.common;

/**
 * Raised when a user id is not known to the user registry.
 */
public class UnknownUserException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public UnknownUserException(String message) {
        // Only the message is set; no user id is attached as data, so the id appears only if the
        // message includes it.
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public UnknownUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
