package com.ibm.team.repository.common;

/**
 * Raised when an item is saved from a state that is no longer the current state of the item
 * (another save came first). The handle concerned is attached as the exception's data.
 */
public class StaleDataException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public StaleDataException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public StaleDataException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an exception with the given message for the given handle, attached as data.
     *
     * @param message the message
     * @param handle the handle concerned
     */
    public StaleDataException(String message, IItemHandle handle) {
        super(message);
        // The handle goes into the inherited data slot, so catchers read it with getData; being
        // transient, it is lost if the exception is serialized.
        setData(handle);
    }

    /**
     * Creates an exception for a save based on <code>used</code> while <code>current</code> is
     * the item's current state; <code>used</code> is attached as data.
     *
     * @param used the handle or item the caller based its change on
     * @param current the current state found in the repository
     */
    public StaleDataException(IItemHandle used, IItemHandle current) {
        // A null current makes the message end in the text "null", since concatenation prints a
        // null state id that way.
        this("Stale data: " + ItemNotFoundException.describeIds(used) //$NON-NLS-1$
                + " is not based on the current state " //$NON-NLS-1$
                + (current == null ? null : current.getStateId()), used);
    }
}
