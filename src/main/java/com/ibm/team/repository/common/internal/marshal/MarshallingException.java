package com.ibm.team.repository.common.internal.marshal;

/**
 * An object could not be marshalled to, or demarshalled from, its stored or transmitted form.
 */
public class MarshallingException extends Exception {

    /**
     * Exceptions are serializable; a fixed value keeps serialized forms readable while the fields
     * stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public MarshallingException(String message) {
        super(message);
    }

    /**
     * @param message what failed
     * @param cause the underlying failure
     */
    public MarshallingException(String message, Throwable cause) {
        super(message, cause);
    }
}
