package com.ibm.team.repository.common;

/**
 * Raised when a query result page is asked for after its cached result has expired.
 */
public class QueryExpiredException extends TeamRepositoryException {

    /**
     * Fixed serial version; instances serialize only message and cause, because the inherited
     * origin and data fields are transient.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public QueryExpiredException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public QueryExpiredException(String message, Throwable cause) {
        super(message, cause);
    }
}
