package com.ibm.team.repository.common;

/**
 * Raised when an item (or an item state) asked for does not exist in the repository. The handle
 * concerned, when known, is attached as the exception's data.
 */
public class ItemNotFoundException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public ItemNotFoundException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public ItemNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an exception for the given handle, which is attached as data.
     *
     * @param handle the handle of the missing item
     */
    public ItemNotFoundException(IItemHandle handle) {
        // The handle goes both into the message and into the data, so callers can get it back
        // without parsing the text.
        this(describe(handle), handle);
    }

    /**
     * Creates an exception with the given message for the given handle, which is attached as
     * data.
     *
     * @param message the message
     * @param handle the handle of the missing item
     */
    public ItemNotFoundException(String message, IItemHandle handle) {
        super(message);
        // Set after the super call. The message is already built by then, so describe must not
        // depend on the data.
        setData(handle);
    }

    /**
     * Builds the default message for a handle: its type, item id and, if any, state id.
     */
    static String describe(IItemHandle handle) {
        return "Item not found: " + describeIds(handle); //$NON-NLS-1$
    }

    /**
     * Describes a handle by its type name, item id and, if any, state id.
     */
    static String describeIds(IItemHandle handle) {
        // A null handle still yields a message instead of failing: "Item not found: null".
        if (handle == null) {
            return "null"; //$NON-NLS-1$
        }
        StringBuilder b = new StringBuilder();
        IItemType type = handle.getItemType();
        // A handle with no type just leaves the prefix out, giving only the item id.
        if (type != null) {
            b.append(type.getName()).append(' ');
        }
        b.append(handle.getItemId());
        // The state id is added only when set, so a current-state handle reads "<type> <itemId>".
        if (handle.getStateId() != null) {
            b.append(" state ").append(handle.getStateId()); //$NON-NLS-1$
        }
        return b.toString();
    }
}
