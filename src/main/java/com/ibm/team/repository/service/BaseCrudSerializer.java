/*
 * Writes CRUD entities to servlet responses. Single items and virtuals get cache headers and then
 * go through write, which picks XML or JSON from the request; lists always go through writeList as
 * a JSON array. Both paths use open, which sets the content type before creating the writer, and
 * both close the writer at the end, so each call finishes the response body. Locations come from
 * the CRUD service and errors are written by ServerHttpUtil.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.ISerializer;
import com.ibm.team.repository.common.serialize.ISerializerFactory;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;

import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes CRUD entities (items, virtuals and lists of them) to HTTP responses, as XML when the
 * client asks for XML and as JSON otherwise. A list is written as a JSON array.
 */
public class BaseCrudSerializer implements ICrudSerializer {

    private final AbstractCrudService crudService;

    private final String repositoryURL;

    /**
     * Creates the serializer.
     *
     * @param crudService the CRUD service whose entities are written
     * @param repositoryURL the URL of the repository, used in error entities
     */
    public BaseCrudSerializer(AbstractCrudService crudService, String repositoryURL) {
        // Only the service is checked; repositoryURL may be null and is passed as is to
        // serializeError.
        if (crudService == null) {
            throw new IllegalArgumentException("crudService must not be null"); //$NON-NLS-1$
        }
        this.crudService = crudService;
        this.repositoryURL = repositoryURL;
    }

    public void serializeItem(HttpServletRequest request, HttpServletResponse response, Location location, IItem item)
            throws IOException {
        // Headers are set before write, because writing the body can commit the response, and
        // after that the headers can no longer change.
        ServerHttpUtil.setCacheResponseHeaders(response, item);
        write(request, response, item);
    }

    /**
     * Lists get no cache headers, and the location argument is not used.
     */
    public void serializeItems(HttpServletRequest request, HttpServletResponse response, Location location,
            List<IItem> items) throws IOException {
        writeList(request, response, items);
    }

    public void serializeVirtual(HttpServletRequest request, HttpServletResponse response, Location location,
            IVirtual item) throws IOException {
        ServerHttpUtil.setCacheResponseHeaders(response, item);
        write(request, response, item);
    }

    public void serializeVirtuals(HttpServletRequest request, HttpServletResponse response, Location location,
            List<IVirtual> items) throws IOException {
        writeList(request, response, items);
    }

    /**
     * Writes an item, a virtual or a list of them.
     */
    @SuppressWarnings("unchecked")
    public void serialize(HttpServletRequest request, HttpServletResponse response, Location location, Object item)
            throws IOException {
        // IItem is tested first, so an object that is both an item and a virtual is written as an
        // item.
        if (item instanceof IItem) {
            serializeItem(request, response, location, (IItem) item);
        } else if (item instanceof IVirtual) {
            serializeVirtual(request, response, location, (IVirtual) item);
        } else if (item instanceof List) {
            // The elements of the list are not type-checked; each one goes straight to the JSON
            // serializer.
            writeList(request, response, (List<Object>) item);
        } else {
            throw new IllegalArgumentException("Cannot serialize " + item); //$NON-NLS-1$
        }
    }

    public void serializeError(HttpServletRequest request, HttpServletResponse response, Throwable error,
            Integer status) throws IOException {
        ServerHttpUtil.serializeError(request, response, repositoryURL, error, status);
    }

    public Location getLocation(Object object) throws TeamRepositoryException, URISyntaxException {
        return crudService.getLocation(object);
    }

    /** Writes one entity in the representation the client asked for. */
    private void write(HttpServletRequest request, HttpServletResponse response, Object entity) throws IOException {
        // Any representation other than XML, including no stated preference, yields JSON.
        boolean xml = ServerHttpUtil.getRequestedRepresentation(request) == HttpUtil.MediaType.XML;
        Writer writer = open(request, response, xml ? HttpUtil.MediaType.XML : HttpUtil.MediaType.JSON);
        try {
            ISerializerFactory.INSTANCE.getSerializer(xml ? "xml" : "json").serialize(writer, entity); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (SerializeException e) {
            // The cause is kept so the serializer failure stays visible. The cast is needed
            // because initCause returns Throwable.
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        } finally {
            // The writer is closed even when serialization fails, which also closes the response
            // output stream.
            writer.close();
        }
    }

    /** Writes a list of entities as a JSON array. */
    private void writeList(HttpServletRequest request, HttpServletResponse response, List<?> entities)
            throws IOException {
        Writer writer = open(request, response, HttpUtil.MediaType.JSON);
        ISerializer serializer = ISerializerFactory.INSTANCE.getSerializer("json"); //$NON-NLS-1$
        try {
            // With entities a, b and c the body is "[a,b,c]"; an empty list gives "[]".
            writer.write('[');
            boolean first = true;
            for (Object entity : entities) {
                if (!first) {
                    // A comma goes before every entity except the first, so there is never a
                    // trailing comma.
                    writer.write(',');
                }
                first = false;
                serializer.serialize(writer, entity);
            }
            writer.write(']');
        } catch (SerializeException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        } finally {
            writer.close();
        }
    }

    private Writer open(HttpServletRequest request, HttpServletResponse response, HttpUtil.MediaType type)
            throws IOException {
        // The same request charset is used for the Content-Type header and for the writer, so the
        // declared encoding matches the bytes sent.
        HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);
        ServerHttpUtil.setContentType(type, charset, response);
        return HttpUtil.createWriter(response.getOutputStream(), charset);
    }
}
