package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.Reader;

/**
 * Reads request entities of the REST services, in JSON or XML, and applies the properties they
 * give to the object being created or changed.
 */
public interface IDeserializer2 {

    /** Creates deserializers. */
    IFactory FACTORY = SerializerFactory.INSTANCE;

    /**
     * Creates {@link IDeserializer2} instances.
     */
    interface IFactory {
        /**
         * @param mediaType the media type to read: JSON, or XML (text/xml, application/xml; plain text and any type are
         *            read as XML)
         * @param uriSerializer resolves URIs of referenced objects; may be <code>null</code>
         * @return the deserializer
         * @throws IllegalArgumentException if the media type is not supported
         */
        IDeserializer2 newInstance(HttpUtil.MediaType mediaType, IURISerializer uriSerializer);
    }

    /**
     * Creates an item of <code>itemType</code> and sets the properties the entity gives.
     *
     * @throws SerializeException if the entity cannot be read or does not fit the type
     */
    IItem deserializeNewItem(IItemType itemType, Reader reader) throws SerializeException;

    /**
     * Sets the properties the entity gives on <code>workingCopy</code>.
     *
     * @return <code>workingCopy</code>
     * @throws SerializeException if the entity cannot be read or does not fit the item
     */
    IItem deserializeWorkingCopy(IItem workingCopy, Reader reader) throws SerializeException;

    /**
     * Creates a virtual resource of <code>type</code> and sets the properties the entity gives.
     *
     * @throws SerializeException if the entity cannot be read or does not fit the type
     */
    IVirtual deserializeVirtual(IVirtualType type, Reader reader) throws SerializeException;
}
