package com.ibm.team.repository.common.validation;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown when an item to be saved breaks a constraint of its properties, e.g. a required
 * property is not set or a string is longer than its column allows. The item handle is
 * usually attached as the data of the exception.
 */
public class PropertyConstraintException extends TeamRepositoryException {

    /**
     * A fixed id keeps the serialized form from depending on a computed class id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the description of the broken constraints
     */
    public PropertyConstraintException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the description of the broken constraints
     * @param cause the cause, e.g. a less detailed exception of this type
     */
    public PropertyConstraintException(String message, Throwable cause) {
        // The cause is kept so the chained stack trace shows the underlying failure.
        super(message, cause);
    }
}
