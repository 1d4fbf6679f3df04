/*
 * Stateless singleton that maps a format name or media type to a newly built RestSerializer,
 * fixing its JSON or XML mode, indentation and URI serializer; unsupported input raises
 * IllegalArgumentException.
 */
package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.transport.HttpUtil;

/**
 * The factory behind {@link ISerializerFactory#INSTANCE}, {@link ISerializer2#FACTORY} and
 * {@link IDeserializer2#FACTORY}.
 */
final class SerializerFactory implements ISerializerFactory, ISerializer2.IFactory, IDeserializer2.IFactory {

    static final SerializerFactory INSTANCE = new SerializerFactory();

    private SerializerFactory() {
    }

    public ISerializer getSerializer(String format) {
        // Case-insensitive, so "JSON" works; a null format matches neither branch and is reported
        // as null. Serializers from here never indent and have no URI serializer.
        if ("json".equalsIgnoreCase(format)) { //$NON-NLS-1$
            return new RestSerializer(true, false, null);
        }
        if ("xml".equalsIgnoreCase(format)) { //$NON-NLS-1$
            return new RestSerializer(false, false, null);
        }
        throw new IllegalArgumentException("Unsupported serialization format: " + format); //$NON-NLS-1$
    }

    public ISerializer2 newInstance(HttpUtil.MediaType mediaType, String repositoryUrl, boolean prettyPrint, IURISerializer uriSerializer) {
        // Only JSON can be written, whatever other media type is asked for.
        if (mediaType != HttpUtil.MediaType.JSON) {
            throw new IllegalArgumentException("Unsupported media type: " + mediaType); //$NON-NLS-1$
        }
        return new RestSerializer(true, prettyPrint, uriSerializer);
    }

    public IDeserializer2 newInstance(HttpUtil.MediaType mediaType, IURISerializer uriSerializer) {
        if (mediaType == HttpUtil.MediaType.JSON) {
            return new RestSerializer(true, false, uriSerializer);
        }
        // XML and the generic types APP, TEXT, TEXT_PLAIN and ANY all read the body as EObject
        // XML.
        if (mediaType == HttpUtil.MediaType.XML || mediaType == HttpUtil.MediaType.APP || mediaType == HttpUtil.MediaType.TEXT
                || mediaType == HttpUtil.MediaType.TEXT_PLAIN || mediaType == HttpUtil.MediaType.ANY) {
            return new RestSerializer(false, false, uriSerializer);
        }
        throw new IllegalArgumentException("Unsupported media type: " + mediaType); //$NON-NLS-1$
    }
}
