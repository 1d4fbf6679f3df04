package com.ibm.team.repository.common.transport;

/**
 * Thrown when a service cannot be registered, found, created, activated or configured through
 * the team service registry.
 */
public class TeamServiceRegistryException extends Exception {

    /**
     * Throwable is Serializable; a fixed id keeps serialized forms readable while the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with a message.
     *
     * @param message the detail message
     */
    public TeamServiceRegistryException(String message) {
        super(message);
    }

    /**
     * Creates an exception with a message and a cause.
     *
     * @param message the detail message
     * @param cause the cause
     */
    public TeamServiceRegistryException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an exception that wraps a cause.
     *
     * @param cause the cause
     */
    public TeamServiceRegistryException(Throwable cause) {
        // Throwable then uses the cause's toString() as the message, or null when the cause is
        // null.
        super(cause);
    }
}
