package com.ibm.team.repository.common;

/**
 * Raised when the user's credentials are refused.
 */
public class LoginFailureException extends TeamRepositoryException {

    /**
     * Fixed serial version; the class adds no fields, so only the inherited message and cause are
     * serialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public LoginFailureException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public LoginFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
