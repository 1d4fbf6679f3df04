package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

/**
 * This exception is thrown when invalid service configuration properties are passed in
 * to register or reconfigure a service.
 */
public class InvalidConfigurationPropertyException extends TeamServiceRegistryException {

    /**
     * Fixed version id; changing it breaks deserialization of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an exception with the specified detail message and
     * cause.
     *
     * @param message
     *            the detail message
     * @param cause
     *            the cause
     */
    public InvalidConfigurationPropertyException(String message, Throwable cause) {
        // Keeps the message and chains the cause for logging.
        super(message, cause);
    }

    /**
     * Constructs an exception with the specified cause.
     *
     * @param cause
     *            the cause
     */
    public InvalidConfigurationPropertyException(Throwable cause) {
        // Wraps only the cause; the message then comes from the superclass.
        super(cause);
    }

    /**
     * Constructs an exception with the specified detail message.
     *
     * @param message
     *            the detail message
     */
    public InvalidConfigurationPropertyException(String message) {
        // Used when there is no underlying exception to chain.
        super(message);
    }

}
