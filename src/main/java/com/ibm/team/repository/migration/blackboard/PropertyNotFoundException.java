package com.ibm.team.repository.migration.blackboard;

/**
 * Thrown when a property that is asked for is not present in a dynamic element.
 */
public class PropertyNotFoundException extends RuntimeException {

    /**
     * Unchecked, so lookups that may throw it need no throws clause.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the message that names the missing property
     */
    public PropertyNotFoundException(String message) {
        super(message);
    }
}
