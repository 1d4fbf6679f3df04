package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.SQLException;

/**
 * Thrown by a property transformer when a column holds a value the property cannot take, such as
 * SQL NULL for a primitive. Readers catch it and leave the feature unset.
 */
public class InvalidPropertyException extends SQLException {

    /**
     * SQLException is Serializable; a fixed id keeps serialized forms of this class compatible
     * across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message naming the property.
     *
     * @param message the message
     */
    public InvalidPropertyException(String message) {
        // Only the message is set; there is no SQL state, vendor code or cause.
        super(message);
    }
}
