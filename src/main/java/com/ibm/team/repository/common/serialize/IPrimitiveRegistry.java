package com.ibm.team.repository.common.serialize;

/**
 * Finds the {@link IPrimitiveHandler} of a primitive type. Dates and timestamps are written as
 * ISO 8601 text in UTC with milliseconds (<code>2008-02-29T13:05:00.000Z</code>), UUIDs as their
 * text form.
 */
public interface IPrimitiveRegistry {

    /** The registry. */
    IPrimitiveRegistry INSTANCE = PrimitiveRegistry.INSTANCE;

    /**
     * @param type a primitive type, e.g. {@link java.util.Date}
     * @return its handler, or <code>null</code> if the type has none
     */
    IPrimitiveHandler getHandler(Class<?> type);
}
