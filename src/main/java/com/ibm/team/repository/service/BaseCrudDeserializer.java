package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for deserializing CRUD request entities on the server side.
 */
public class BaseCrudDeserializer implements ICrudDeserializer {
    private final ICrudService _crudService;
    private final IURISerializer _uriSerializer;

    /**
     * Constructs a new instance of this class.
     * 
     * @param crudService
     *            The CRUD service. Must not be <code>null</code>
     * 
     * @throws IllegalArgumentException
     *             if <code>crudService</code> is <code>null</code>
     */
    protected BaseCrudDeserializer(ICrudService crudService) {
        if (crudService == null)
            throw new IllegalArgumentException("crudService must not be null"); //$NON-NLS-1$

        _crudService = crudService;
        _uriSerializer = new BaseUriSerializer(_crudService);
    }

    // -------------------------------------------------------------------------
    // ICrudDeserializer
    // -------------------------------------------------------------------------
    /**
     * @see com.ibm.team.repository.service.ICrudDeserializer#deserializeVirtual(com.ibm.team.repository.common.IVirtualType,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    public IVirtual deserializeVirtual(IVirtualType type,
            HttpServletRequest request, HttpServletResponse response)
               throws IOException, TeamRepositoryException
    {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }

        // Test for the special case of no entity being sent, and create a new
        // blank virtual here.
        BufferedInputStream istream = new BufferedInputStream(request.getInputStream());
        // A read limit of 2 covers the single byte read below, so reset() stays valid; reading
        // more than the limit before reset() could invalidate the mark.
        istream.mark(2);   // Mark just enough stream for a single character of content.
        int eof = istream.read();
        // An empty body is not an error here: the caller gets a fresh blank virtual even when the
        // content type is missing or unsupported.
        if (eof == -1)  // empty could be unsupported content, but we can still work without it.
            return type.createVirtual();

        // The probed byte must be pushed back, otherwise the deserializer would miss the first
        // character of the entity.
        istream.reset();   // rewind all the way to mark

        MediaType mimeType = ServerHttpUtil.getEntityContentType(request);
        // The media type is checked only after the empty-body test, so an empty request with an
        // unknown type still succeeds.
        if (mimeType == MediaType.UNKNOWN) {
            String msg = Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType");
            // The caller must treat a null return as "response already sent" and write nothing
            // further.
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
            return null;
        }

        CharsetEncoding charset = ServerHttpUtil.getCharset(request);

        IVirtual item = null;
        try {
            // Only SerializeException becomes a 400 here; a TeamRepositoryException propagates to
            // the caller unchanged.
            item = deserializeResource(type, mimeType, charset, istream);
        } catch (SerializeException se) {
            String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedRepresentation"), se.getMessage());
            _logger.info(msg);
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg);
            return null;
        }

        return item;
    }

    /**
     * @see com.ibm.team.repository.service.ICrudDeserializer#deserializeNewItem(com.ibm.team.repository.common.IItemType,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    public IItem deserializeNewItem(IItemType itemType, HttpServletRequest request,
            HttpServletResponse response)
                throws IOException, TeamRepositoryException
    {
        if (itemType == null) {
            throw new IllegalArgumentException("itemType must not be null"); //$NON-NLS-1$
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }

        // Be sure to handle creation of blank Item using Item Type.
        BufferedInputStream istream = new BufferedInputStream(request.getInputStream());
        // Same one-byte probe as for virtuals; the mark limit must stay at least as large as the
        // bytes read before reset().
        istream.mark(2);   // only need to read one character to determine if there is any entity content.
        int eof = istream.read();
        // An empty body yields a blank item of the requested type rather than a parse error.
        if (eof == -1)  // empty could be unsupported content, but we can still work without it.
            return itemType.createItem();

        // Rewinding keeps the probed byte part of the entity handed to the marshaller.
        istream.reset();   // rewind all the way to mark

        MediaType mimeType = ServerHttpUtil.getEntityContentType(request);
        if (mimeType == MediaType.UNKNOWN) {
            String msg = Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType");
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
            return null;
        }

        CharsetEncoding charset = ServerHttpUtil.getCharset(request);

        IItem item = null;
        try {
            // MarshallingException from the XML path maps to 400; JSON parse failures arrive as
            // TeamRepositoryException and are not caught here.
            item = deserializeNewItem(itemType, mimeType, charset, istream);
        } catch (MarshallingException me) {
            String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedRepresentation"), me.getMessage());
            _logger.info(msg);
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg);
            return null;
        }

        return item;
    }

    // -------------------------------------------------------------------------
    // deserializeNewItem
    // -------------------------------------------------------------------------
    /**
     * Deserialize a new Item from the HTTP stream.
     * 
     * @param itemType
     *            The type of item being deserialized. Must not be
     *            <code>null</code>
     * @param mimeType
     *            The MIME type of the serialized representation. Must not be
     *            <code>null</code>
     * @param charset
     *            The character encoding of the serialized representation. Must
     *            not be <code>null</code>.
     * @param stream
     *            The stream to be read. Must not be <code>null</code>.
     * 
     * @throws IllegalArgumentException
     *             if a <code>null</code> method argument is passed.
     * 
     * @throws MarshallingException
     *             If an error occurs creating an item.
     * 
     * @throws TeamRepositoryException
     *             If an error occurs creating an item.
     */
    private IItem deserializeNewItem(IItemType itemType,
            MediaType mimeType, CharsetEncoding charset, InputStream stream)
               throws MarshallingException, TeamRepositoryException
    {
        if (itemType == null) {
            throw new IllegalArgumentException("itemType must not be null"); //$NON-NLS-1$
        }
        if (mimeType == null) {
            throw new IllegalArgumentException("mimeType must not be null"); //$NON-NLS-1$
        }
        if (charset == null) {
            throw new IllegalArgumentException("charset must not be null"); //$NON-NLS-1$
        }
        if (stream == null) {
            throw new IllegalArgumentException("stream must not be null"); //$NON-NLS-1$
        }

        IItem deserializedItem = null;

        // Check to see if this is JSON
        if (mimeType == MediaType.JSON) {
            IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mimeType, _uriSerializer);
            try {
                deserializedItem = deserializer.deserializeNewItem(itemType, HttpUtil.createReader(stream, charset));
            } catch (SerializeException e) {
                String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorDeserializingRepresentation"), e.getMessage());
                // The SerializeException is wrapped so callers see a TeamRepositoryException with
                // the cause preserved.
                throw new TeamRepositoryException(msg, e);
            }
        } else {
            // Get Marshaler for this MIME type
            MarshallerType marshallerType = getMarshallerType(mimeType);
            Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
            // The marshaller result is cast without a check, so a payload of another type fails
            // with ClassCastException, and the requested item type is not applied on this path.
            deserializedItem = (IItem) marshaller.demarshalInputStreamToObject(stream);
        }
        return deserializedItem;
    }

    // -------------------------------------------------------------------------
    // deserializeWorkingCopy
    // -------------------------------------------------------------------------
    /**
     * @see com.ibm.team.repository.service.ICrudDeserializer#deserializeWorkingCopy(com.ibm.team.repository.common.IItem,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    public IItem deserializeWorkingCopy(IItem item,
            HttpServletRequest request, HttpServletResponse response)
                throws IOException, TeamRepositoryException
    {
        // The item passed in must be the shared, non-working-copy item; its working copy is
        // created later and filled from the request.
        if (item == null || item.isWorkingCopy()) {
            throw new IllegalArgumentException("item must not be null and not be a working copy"); //$NON-NLS-1$
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
        }

        // Unlike the create paths, there is no empty-body probe: an empty entity is handed to the
        // deserializer, which decides how to fail.
        MediaType mimeType = ServerHttpUtil.getEntityContentType(request);
        if (mimeType == MediaType.UNKNOWN) {
            String msg = Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType");
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
            return null;
        }

        CharsetEncoding charset = ServerHttpUtil.getCharset(request);

        InputStream istream = request.getInputStream();
        try {
            // The parameter is reassigned, so the returned object is the deserialized working
            // copy, not the item passed in.
            item = deserializeWorkingCopy(item, mimeType, charset, istream);
        } catch (MarshallingException me) {
            String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedRepresentation"), me.getMessage());
            _logger.info(msg);
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg);
            return null;
        }
        
        return item;
    }

    /**
     * Deserialize an Item's working copy from the HTTP stream.
     * <p>
     * The resulting object is not persisted to the server by this method.
     * </p>
     * 
     * @param item
     *            The item whose working copy is being deserialized. Must not be
     *            <code>null</code>
     * @param mimeType
     *            The MIME type of the serialized representation. Must not be
     *            <code>null</code>
     * @param charset
     *            The character encoding of the serialized representation. Must
     *            not be <code>null</code>.
     * @param stream
     *            The stream to be read. Must not be <code>null</code>.
     * 
     * @throws IllegalArgumentException
     *             if a <code>null</code> method argument is passed.
     * 
     * @throws MarshallingException
     *             If an error occurs creating an item.
     * 
     * @throws TeamRepositoryException
     *             If an error occurs creating an item.
     */
    private IItem deserializeWorkingCopy(IItem item,
            MediaType mimeType, CharsetEncoding charset, InputStream stream)
                throws MarshallingException, TeamRepositoryException
    {
        if (item == null || item.isWorkingCopy()) {
            throw new IllegalArgumentException("item must not be null and must not be a working copy"); //$NON-NLS-1$
        }
        if (mimeType == null) {
            throw new IllegalArgumentException("mimeType must not be null"); //$NON-NLS-1$
        }
        if (charset == null) {
            throw new IllegalArgumentException("charset must not be null"); //$NON-NLS-1$
        }
        if (stream == null) {
            throw new IllegalArgumentException("stream must not be null"); //$NON-NLS-1$
        }

        IItem deserializedItem = null;

        // Check to see if this is JSON
        if (mimeType == MediaType.JSON) {
            IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mimeType, _uriSerializer);
            try {
            	// A working copy is taken from the given item so the JSON is applied on top of its
            	// current state rather than onto a blank item.
            	IItem workingCopyItem = item.getWorkingCopy();
                deserializedItem = deserializer.deserializeWorkingCopy(workingCopyItem, HttpUtil.createReader(stream, charset));
            } catch (SerializeException e) {
                String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorDeserializingRepresentation"), e.getMessage());
                throw new TeamRepositoryException(msg, e);
            }
        } else {
            // Get Marshaler for this MIME type
            MarshallerType marshallerType = getMarshallerType(mimeType);
            Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
            // On the non-JSON path the given item is ignored entirely; the result is whatever
            // object the stream describes.
            deserializedItem = (IItem) marshaller.demarshalInputStreamToObject(stream);
        }
        return deserializedItem;
    }

    // -------------------------------------------------------------------------
    // Private Methods
    // -------------------------------------------------------------------------
    /**
     * MimeTypes are symbolic. MarshallerType contains additional info.
     * 
     * @param mimeType
     *            Must not be <code>null</code>
     * 
     * @throws IllegalArgumentException
     *             if <code>mimeType</code> is <code>null</code>
     * 
     * @return A non-<code>null</code> value.
     */
    private MarshallerType getMarshallerType(MediaType mimeType) {
        if (mimeType == null) {
            throw new IllegalArgumentException("mimeType must not be null"); //$NON-NLS-1$
        }

        MarshallerType marshallerType = null;
        // JSON maps to the JSON marshaller, but the callers in this class never reach it because
        // JSON is handled before this lookup.
        if (mimeType == MediaType.JSON) {
            marshallerType = MarshallerType.JSON_LITERAL;
        } else if ((mimeType == MediaType.XML) ||
                   (mimeType == MediaType.TEXT) ||
                   (mimeType == MediaType.TEXT_PLAIN) ||
                   (mimeType == MediaType.ANY))
        {
            // Attempt to unmarshal plain text and any as if they were XML.
            marshallerType = MarshallerType.EOBJECT_LITERAL;
        } else {
            throw new IllegalArgumentException(String.format("MimeType '%s' not supported", mimeType)); //$NON-NLS-1$
        }

        return marshallerType;
    }

    /**
     * Deserialize an IVirtual instance of the given type from the stream.
     * 
     * @param type
     *            The type of virtual resource to be created. Must not be
     *            <code>null</code>
     * @param mimeType
     *            The MIME type of the resource representation to be
     *            deserialized. Must not be <code>null</code>.
     * @param charset
     *            The charset encoding of the resource representation to be
     *            deserialized. Must not be <code>null</code>.
     * @param stream
     *            The stream to be read. Must not be <code>null</code>. This
     *            will not be closed after this method returns.
     * 
     * @throws SerializeException
     *             If an error occurs reading the serialized representation.
     * 
     * @return A deserialized IVirtual instance built from the stream.
     */
    private IVirtual deserializeResource(IVirtualType type, MediaType mimeType,
            CharsetEncoding charset, InputStream stream)
               throws SerializeException
    {
        IVirtual deserializedVirtual = null;

        // No media type check is made here; the factory receives whatever type the request
        // declared, including XML.
        IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mimeType, _uriSerializer);

        // The reader wraps the caller's stream and is not closed, so closing stays with the
        // servlet container.
        deserializedVirtual = deserializer.deserializeVirtual(type, HttpUtil.createReader(stream, charset));

        return deserializedVirtual;
    }

    // -------------------------------------------------------------------------
    // Private Data
    // -------------------------------------------------------------------------
    private static Log _logger = LogFactory.getLog(BaseCrudDeserializer.class);
}
