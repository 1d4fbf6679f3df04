package com.ibm.team.repository.common;

/**
 * Checked exception raised by repository operations. It may carry the object that raised it
 * (its origin) and any object that describes the failing data, such as an item handle.
 */
public class TeamRepositoryException extends Exception {

    /**
     * Only the message and cause are serialized; origin and data are transient and read back as
     * null.
     */
    private static final long serialVersionUID = 1L;

    /** The object that raised the error, or <code>null</code>. */
    private transient Object origin;

    /** Data attached to the error, e.g. the item handle concerned, or <code>null</code>. */
    private transient Object data;

    /**
     * Creates an exception with no message.
     */
    public TeamRepositoryException() {
        super();
    }

    /**
     * Creates an exception with the given message.
     *
     * @param message the message
     */
    public TeamRepositoryException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given cause; the message is the cause's message.
     *
     * @param cause the cause
     */
    public TeamRepositoryException(Throwable cause) {
        // Passing the cause's message avoids Throwable's default of cause.toString(), which would
        // prefix the class name; a null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    /**
     * Creates an exception with the given message and cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public TeamRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an exception raised by the given origin.
     *
     * @param origin the object that raised the error
     * @param message the message
     */
    public TeamRepositoryException(Object origin, String message) {
        super(message);
        // Origin is set only here and in the constructor below; with no setter, it cannot change
        // after creation.
        this.origin = origin;
    }

    /**
     * Creates an exception raised by the given origin, with a cause.
     *
     * @param origin the object that raised the error
     * @param message the message
     * @param cause the cause
     */
    public TeamRepositoryException(Object origin, String message, Throwable cause) {
        super(message, cause);
        this.origin = origin;
    }

    /**
     * Returns the object that raised this error.
     *
     * @return the origin, or <code>null</code>
     */
    public Object getOrigin() {
        return origin;
    }

    /**
     * Returns the data attached to this error.
     *
     * @return the data, or <code>null</code>
     */
    public Object getData() {
        return data;
    }

    /**
     * Attaches data to this error, e.g. the item handle or the working copy concerned.
     *
     * @param data the data, may be <code>null</code>
     */
    public void setData(Object data) {
        // Later calls replace earlier data; there is one slot, not a list.
        this.data = data;
    }
}
