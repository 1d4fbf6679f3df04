package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.model.Item;

import java.io.UnsupportedEncodingException;

/**
 * Base {@link IWebUIRedirectService} impl with helpers for fetching the Item behind a location
 * and building the WebUI URI of a project area.
 */
public abstract class AbstractWebUIRedirectService extends AbstractService implements IWebUIRedirectService {

    /**
     * Resolves the item state if the location names one, otherwise the current item.
     */
    protected IItem getItem(Location loc) throws TeamRepositoryException {
    	IItem item=null;
		ILocationService locService = getService(ILocationService.class);
    	IItemHandle handle=loc.getItemHandle();
    	// A handle that carries a state id names one historical state, so it is resolved as that
    	// state; without a state id the location resolves to the current item.
    	if (handle!=null && handle.hasStateId()) {
    		item = locService.resolveState(loc, null);
    	} else {
    		item = locService.resolveItem(loc,null);
    	}
		return item;
	}

    /**
     * @param item
     * @return The name of the project area if (and only if) the item contains a single projectArea property.
     * @throws TeamRepositoryException if no such property is found.
     * @deprecated this method relies on a hard coded property
     */
    @Deprecated
    protected String getProjectAreaNameByProperty(IItem item) throws TeamRepositoryException {
    	if (item == null) {
    		throw new IllegalArgumentException("item must not be null");
    	}
    	IItemHandle projectAreaHandle = null;
    	
		// A missing property surfaces as IllegalArgumentException from getPropertyValue; it is
		// swallowed so the null check below reports it as a TeamRepositoryException instead.
		try {
			projectAreaHandle = (IItemHandle)((Item)item).getPropertyValue("projectArea");
		} catch (IllegalArgumentException illegalArgument) {
			// property not available, check again below (projectAreaHandle==null)
		} 
    	if (projectAreaHandle == null) {
    		throw new TeamRepositoryException("Referenced item has no projectArea reference");
    	}
    	// The project area is fetched complete so its name property is populated before being
    	// read.
    	Item projectArea = (Item)getService(IRepositoryItemService.class).fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
    	String name = (String)projectArea.getPropertyValue("name");
    	if (name == null ){
    		throw new TeamRepositoryException("Referenced item has no name reference");
    	}
    	return name;
    }

    /**
     * @param projectArea
     * @return URI for the projectArea if maps onto a WebUI
     */
    protected String getWebAppUri(Location loc, String projectArea) throws UnsupportedEncodingException {
        StringBuffer buf = new StringBuffer(128);
        IServerDescriptionService descriptionService = getService(IServerDescriptionService.class);
        String prefix = descriptionService.getPublicUriRoot();
        // The configured public root wins so links work behind a proxy; the repository URI from
        // the location is only the fallback when none is configured.
        buf.append(prefix!=null ? prefix : loc.getRepoUri());
        buf.append("/web/projects/"); //$NON-NLS-1$
        // The project area name is encoded because it may contain spaces or slashes that would
        // otherwise break the path segment.
        buf.append(LocationUtil.encode(projectArea));
        return buf.toString();
    }

}
