package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.internal.IVirtualRestService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * REST service for virtual locations (any path that names no item or content): reads, creates,
 * updates and deletes virtuals through the CRUD service registered for the location, and writes
 * results and errors with that service's serializer.
 */
public class VirtualRestService extends TeamRawService implements IVirtualRestService {

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        perform("GET", uri, request, response); //$NON-NLS-1$
    }

    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        perform("PUT", uri, request, response); //$NON-NLS-1$
    }

    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        perform("POST", uri, request, response); //$NON-NLS-1$
    }

    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        perform("DELETE", uri, request, response); //$NON-NLS-1$
    }

    private void perform(String method, String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // This stays null until the location resolves to a service, so if getLocation or
        // crudService throws, serializeError receives null.
        ICrudService crud = null;
        try {
            Location loc = ItemRenderService.getLocation(uri, request.getParameterMap(), null, getRepositoryURL());
            crud = ItemRestService.crudService(loc);
            if ("GET".equals(method)) { //$NON-NLS-1$
                // read gives one virtual, or the collection of a virtual type
                crud.getSerializer().serialize(request, response, loc, crud.read(loc));
            } else if ("DELETE".equals(method)) { //$NON-NLS-1$
                // DELETE hands the body to the service as a reader in the request's charset,
                // together with its content type. Nothing is written on success.
                crud.deleteVirtual(loc, ServerHttpUtil.getEntityContentType(request),
                        new InputStreamReader(request.getInputStream(), ServerHttpUtil.getCharset(request).toCharset()));
            } else {
                // Every method other than GET and DELETE lands here, PUT among them. The cast
                // needs the location's type to be a virtual type; a failed cast goes to the error
                // path.
                IVirtual virtual = crud.getDeserializer().deserializeVirtual((IVirtualType) crud.getType(loc), request, response);
                // null: the deserializer has already answered the request
                if (virtual != null && "POST".equals(method)) { //$NON-NLS-1$
                    virtual = crud.create(virtual, loc);
                    // The status has to be set before the serializer writes, since a committed
                    // response keeps its status.
                    response.setStatus(HttpServletResponse.SC_CREATED);
                    crud.getSerializer().serializeVirtual(request, response, loc, virtual);
                } else if (virtual != null) {
                    crud.getSerializer().serializeVirtual(request, response, loc, crud.updateVirtual(loc, virtual, loc.getQueryParms()));
                }
            }
        } catch (Exception e) {
            ItemRestService.serializeError(request, response, crud, e, getRepositoryURL());
        }
    }
}
