package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A value could not be serialized to, or deserialized from, its transmitted form.
 */
public class SerializeException extends TeamRepositoryException {

    /**
     * Fixed so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public SerializeException(String message) {
        super(message);
    }

    /**
     * @param message what failed
     * @param cause the underlying failure
     */
    public SerializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
