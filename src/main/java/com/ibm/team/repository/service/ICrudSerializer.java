package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Interface which defines methods for serializing virtual and strongly-typed CRUD
 *  models.
 */
public interface ICrudSerializer {

	/**
	 * Serialize a given item to the response
	 * @param request
	 * @param response
	 * @param location
	 * @param item
	 * @throws IOException
	 */
	void serializeItem(HttpServletRequest request, HttpServletResponse response, Location location, IItem item) 
			throws IOException;
	
	/**
	 * Serialize a given collection of items to the response
	 * @param request
	 * @param response
	 * @param location
	 * @param items
	 * @throws IOException
	 */
	void serializeItems(HttpServletRequest request, HttpServletResponse response, Location location, List<IItem> items) 
			throws IOException;
	
	/**
	 * Serialize a given virtual type to the response
	 * @param request
	 * @param response
	 * @param location
	 * @param item
	 * @throws IOException
	 */
	void serializeVirtual(HttpServletRequest request, HttpServletResponse response, Location location, IVirtual item) 
			throws IOException;

	/**
	 * Serialize a given collection of virtual types to the response
	 * @param request
	 * @param response
	 * @param location
	 * @param items
	 * @throws IOException
	 */
	void serializeVirtuals(HttpServletRequest request, HttpServletResponse response, Location location, List<IVirtual> items)
	throws IOException;

	/**
	 * Untyped entry point for any model object, for callers that do not know whether they hold an
	 * item or a virtual.
	 */
	void serialize(HttpServletRequest request, HttpServletResponse response, Location location, Object item )
	throws IOException;
	
    /**
     * The status is boxed, so a null status lets the implementation choose the HTTP code for the
     * error.
     */
    public void serializeError(HttpServletRequest request, HttpServletResponse response, Throwable error, Integer status) 
    		throws IOException;
    
    // Allows overriding the location resolution
    Location getLocation(Object object) throws TeamRepositoryException, URISyntaxException;

}
