package com.ibm.team.repository.common;

/**
 * Raised when the current user holds no licence that grants the requested operation.
 */
public class LicenseNotGrantedException extends TeamRepositoryException {

    /**
     * Fixed serial id, so serialized instances stay readable while the class's fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public LicenseNotGrantedException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public LicenseNotGrantedException(String message, Throwable cause) {
        super(message, cause);
    }
}
