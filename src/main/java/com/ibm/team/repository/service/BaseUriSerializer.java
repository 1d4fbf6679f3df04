package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.IURISerializer;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Names the objects a CRUD entity refers to by their locations, and resolves such locations
 * back, through a CRUD service: item handles become item locations, virtuals their own
 * location, content locations a content description.
 */
public class BaseUriSerializer implements IURISerializer {

    private final ICrudService crudService;

    /**
     * Creates the serializer.
     *
     * @param crudService the CRUD service that computes and resolves the locations
     */
    public BaseUriSerializer(ICrudService crudService) {
        if (crudService == null) {
            throw new IllegalArgumentException("crudService must not be null"); //$NON-NLS-1$
        }
        this.crudService = crudService;
    }

    /**
     * Returns the location of an item handle or of a virtual that has one; absolute when the
     * repository URL is known. Other objects have no URI and are written in full.
     */
    public String toURI(Object object) throws TeamRepositoryException {
        // A virtual without a location, like any other object, gets null and is written in full
        // instead of by reference.
        boolean named = object instanceof IItemHandle
                || (object instanceof IVirtual && ((IVirtual) object).getLocation() != null);
        if (!named) {
            return null;
        }
        Location location;
        try {
            location = crudService.getLocation(object);
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
        // A relative location is made absolute only when the service is an AbstractService;
        // otherwise the relative form is returned.
        if (!location.isAbsolute() && crudService instanceof AbstractService) {
            location = Location.location(location, ((AbstractService) crudService).getRepositoryURL(), null);
        }
        return location.toString();
    }

    /**
     * Resolves a location: an item location to its handle, a content location to the content,
     * a virtual location to the virtual read through the CRUD service.
     */
    public Object fromURI(String uri) throws TeamRepositoryException {
        Location location;
        try {
            location = Location.location(new URI(uri));
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
        // Checks run in order: item, then content; anything else is read as a virtual.
        if (location.isItem()) {
            IItemHandle handle = crudService.getItemHandle(location);
            // An item location that names no handle fails here, with the URI in the message.
            if (handle == null) {
                throw new ItemNotFoundException("No item at " + uri); //$NON-NLS-1$
            }
            return handle;
        }
        if (location.isContent()) {
            return location.getContent();
        }
        return crudService.readVirtual(location);
    }
}
