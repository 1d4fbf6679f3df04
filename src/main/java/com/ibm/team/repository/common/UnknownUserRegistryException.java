package com.ibm.team.repository.common;

/**
 * Raised when the configured user registry type is not known.
 */
public class UnknownUserRegistryException extends TeamRepositoryException {

    /**
     * Fixed serial version for a class with no fields of its own; its serialized form is that of
     * TeamRepositoryException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public UnknownUserRegistryException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public UnknownUserRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
