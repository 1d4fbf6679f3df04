package com.ibm.team.repository.service.internal.verticalRegistry;

import com.ibm.team.repository.common.InternalRepositoryException;

/**
 * Signals that a model could not be mapped to the relational schema, for example a type with no
 * database type or a class with more than one concrete supertype.
 */
public class MappingException extends InternalRepositoryException {

    /**
     * Changing this value stops instances serialized with the old value from being deserialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message.
     *
     * @param message the message
     */
    public MappingException(String message) {
        super(message);
    }

    /**
     * Creates the exception with a message and the exception that caused it.
     *
     * @param message the message
     * @param cause the cause
     */
    public MappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
