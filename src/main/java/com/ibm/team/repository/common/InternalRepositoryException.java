package com.ibm.team.repository.common;

/**
 * Raised when the repository fails internally (database error, inconsistent data), as opposed to
 * a failure caused by the caller's request.
 */
public class InternalRepositoryException extends TeamRepositoryException {

    /**
     * Fixed serial id, so serialized instances stay readable as long as the class's fields do not
     * change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with no message.
     */
    public InternalRepositoryException() {
        super();
    }

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public InternalRepositoryException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given cause.
     *
     * @param cause the cause
     */
    public InternalRepositoryException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public InternalRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
