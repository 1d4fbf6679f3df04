package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.internal.IItemRestService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.crud.CrudServiceRegistry;
import com.ibm.team.repository.service.internal.crud.CrudUtils;
import com.ibm.team.repository.service.internal.crud.ICrudServiceDescriptor;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * REST service for item locations (<code>resource/itemOid/&lt;type&gt;[/&lt;itemId&gt;]</code>,
 * named items, item paths): reads, creates, updates and deletes items through the CRUD service
 * that serves the location, and writes results and errors with that service's serializer.
 */
public class ItemRestService extends TeamRawService implements IItemRestService {

    private static final String REPOSITORY_COMPONENT_ID = "com.ibm.team.repository"; //$NON-NLS-1$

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
        // Stays null when resolving the location or its CRUD service fails; the error is then
        // written without a serializer.
        ICrudService crud = null;
        try {
            Location loc = ItemRenderService.getLocation(uri, request.getParameterMap(), null, getRepositoryURL());
            crud = crudService(loc);
            Map<String, String[]> parms = loc.getQueryParms();
            // An item collection is read only for GET; the other methods always address a single
            // item handle.
            if ("GET".equals(method) && loc.isItemCollection()) { //$NON-NLS-1$
                crud.getSerializer().serializeItems(request, response, loc, crud.readItemCol((IItemType) crud.getType(loc), parms));
            } else if ("GET".equals(method)) { //$NON-NLS-1$
                crud.getSerializer().serializeItem(request, response, loc, crud.readItem(crud.getItemHandle(loc), parms));
            } else if ("DELETE".equals(method)) { //$NON-NLS-1$
                crud.deleteItem(crud.getItemHandle(loc), parms);
            } else {
                // POST deserializes a new item of the location's type. PUT reads the current item
                // and applies the request to its working copy, so the update starts from the
                // stored state.
                boolean create = "POST".equals(method); //$NON-NLS-1$
                IItem item = create ? crud.getDeserializer().deserializeNewItem((IItemType) crud.getType(loc), request, response)
                        : crud.getDeserializer().deserializeWorkingCopy(crud.readItem(crud.getItemHandle(loc), parms).getWorkingCopy(), request, response);
                // null: the deserializer has already answered the request
                if (item != null) {
                    // Either call answers with the handle of the saved item, and its serializer
                    // location becomes the absolute Location header.
                    IItemHandle saved = create ? crud.createItem(item, parms) : crud.updateItem(item, parms);
                    Location savedLoc = Location.location(crud.getSerializer().getLocation(saved), getRepositoryURL(), null);
                    response.setHeader("Location", savedLoc.toAbsoluteUri().toString()); //$NON-NLS-1$
                    // Only the status is set, so a successful PUT or POST has no body: 201 for a
                    // create, 200 for an update.
                    response.setStatus(create ? HttpServletResponse.SC_CREATED : HttpServletResponse.SC_OK);
                }
            }
        } catch (Exception e) {
            // Every failure is written into the response and never thrown, whether it comes from
            // parsing, the registry, the CRUD call or the serializer.
            serializeError(request, response, crud, e, getRepositoryURL());
        }
    }

    /**
     * Returns the CRUD service of a location; the repository's CRUD service is the default. It is
     * taken from its descriptor, so that a service that cannot be activated (e.g. without the
     * database) reports why.
     */
    static ICrudService crudService(Location loc) throws TeamServiceRegistryException {
        ICrudService repositoryCrudService = null;
        // The loop does not stop at the first match, so when several descriptors carry the
        // repository component id, the last one wins.
        for (ICrudServiceDescriptor descriptor : CrudServiceRegistry.INSTANCE.getDescriptors()) {
            if (REPOSITORY_COMPONENT_ID.equals(descriptor.getComponentIdAttribute())) {
                // A failure to create the implementation propagates, so perform reports it as a
                // plain error.
                repositoryCrudService = descriptor.getExtensionServiceElementDescriptor().getImplementation();
            }
        }
        return CrudUtils.getCrudService(loc, repositoryCrudService);
    }

    /**
     * Writes an error with the CRUD service's serializer, or as a plain error when there is no
     * CRUD service.
     */
    static void serializeError(HttpServletRequest request, HttpServletResponse response, ICrudService crud,
            Exception e, String repositoryURL) throws IOException {
        // A serializer error comes out in the CRUD service's own format. Without a service, the
        // repository's plain error format is used.
        if (crud != null) {
            crud.getSerializer().serializeError(request, response, e, null);
        } else {
            ServerHttpUtil.serializeError(request, response, repositoryURL, e);
        }
    }
}
