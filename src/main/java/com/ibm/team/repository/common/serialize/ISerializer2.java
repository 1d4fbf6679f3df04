package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.Writer;

/**
 * Writes responses of the REST services in a media type, currently JSON.
 */
public interface ISerializer2 {

    /** Creates serializers. */
    IFactory FACTORY = SerializerFactory.INSTANCE;

    /**
     * Creates {@link ISerializer2} instances.
     */
    interface IFactory {
        /**
         * @param mediaType the media type to write; only {@link HttpUtil.MediaType#JSON}
         * @param repositoryUrl the public URL of the repository the response comes from
         * @param prettyPrint <code>true</code> to indent the output for people to read
         * @param uriSerializer names referenced objects by URI; may be <code>null</code>
         * @return the serializer
         * @throws IllegalArgumentException if the media type is not supported
         */
        ISerializer2 newInstance(HttpUtil.MediaType mediaType, String repositoryUrl, boolean prettyPrint, IURISerializer uriSerializer);
    }

    /**
     * Writes an error: the exception's class and message, the status code and, for a
     * {@link TeamRepositoryException} carrying an EMF object as data, that object. The writer is
     * flushed, not closed.
     *
     * @param exception the error
     * @param errorCode the HTTP status of the response, may be <code>null</code>
     * @param writer where the error is written
     * @throws TeamRepositoryException if the error cannot be written
     */
    void serializeException(Throwable exception, Integer errorCode, Writer writer) throws TeamRepositoryException;
}
