package com.ibm.team.repository.common;

/**
 * Raised when an operation needs an authenticated user and the request has none.
 */
public class NotLoggedInException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public NotLoggedInException(String message) {
        // Leaves origin null; only the superclass constructors taking an Object origin set it, and
        // this class does not use them.
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public NotLoggedInException(String message, Throwable cause) {
        super(message, cause);
    }
}
