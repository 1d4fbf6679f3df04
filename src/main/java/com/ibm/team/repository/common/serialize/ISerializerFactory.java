package com.ibm.team.repository.common.serialize;

/**
 * Provides the serializer of a format.
 */
public interface ISerializerFactory {

    /** The factory. */
    ISerializerFactory INSTANCE = SerializerFactory.INSTANCE;

    /**
     * @param format <code>"json"</code> or <code>"xml"</code>
     * @return the serializer of that format
     * @throws IllegalArgumentException if the format is not supported
     */
    ISerializer getSerializer(String format);
}
