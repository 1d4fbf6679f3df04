package com.ibm.team.repository.common;

/**
 * Raised for a database failure that may succeed when the operation is run again (e.g. a deadlock).
 */
public class RetryableDatabaseException extends InternalRepositoryException {

    /**
     * Code that retries must catch this type before InternalRepositoryException, since a catch of
     * the superclass would also match it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public RetryableDatabaseException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public RetryableDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
