package com.ibm.team.repository.common.serialize;

import java.io.Writer;

/**
 * Writes objects in one format; obtained from {@link ISerializerFactory}.
 */
public interface ISerializer {

    /**
     * Writes <code>object</code> (an EMF object) to <code>writer</code>, which is not closed.
     *
     * @throws SerializeException if the object cannot be serialized or written
     */
    void serialize(Writer writer, Object object) throws SerializeException;
}
