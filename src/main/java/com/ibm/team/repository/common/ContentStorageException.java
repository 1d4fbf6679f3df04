package com.ibm.team.repository.common;

/**
 * Raised when stored content cannot be read or written.
 */
public class ContentStorageException extends TeamRepositoryException {

    /**
     * The value is fixed at 1, so serialized instances stay compatible while the fields stay
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public ContentStorageException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given cause.
     *
     * @param cause the cause
     */
    public ContentStorageException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public ContentStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
