package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Stands for null inside the hashed collections, where a null slot means "empty".
 */
public final class NullValue {

    private static final NullValue SINGLETON = new NullValue();

    private NullValue() {
        super();
    }

    /**
     * Answers the one instance.
     */
    public static NullValue singleton() {
        return SINGLETON;
    }

    /**
     * All null stand-ins hash alike.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints as the word null, so texts built from collections show it like a real null.
        return "null"; //$NON-NLS-1$
    }
}
