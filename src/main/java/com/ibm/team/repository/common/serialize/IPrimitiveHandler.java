package com.ibm.team.repository.common.serialize;

/**
 * Converts values of one primitive type (dates, UUIDs) to and from their serialized text.
 */
public interface IPrimitiveHandler {

    /**
     * @param value a value of the handler's type
     * @return its serialized form, a {@link String}
     * @throws SerializeException if the value is not of the handler's type
     */
    Object objectToString(Object value) throws SerializeException;

    /**
     * @param serialized a serialized form as returned by {@link #objectToString(Object)}
     * @return the value
     * @throws SerializeException if the form is not valid
     */
    Object stringToObject(Object serialized) throws SerializeException;
}
