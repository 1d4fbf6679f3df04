package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * Entry point for CRUD over both strongly typed items and virtual types, addressed by Location.
 */
public interface ICrudService {

	/**
	 * Maps a location to its model type without resolving any item.
	 */
	IType getType(Location location);
	
	/**
	 * Resolves a location to a handle only; the item state is not fetched.
	 */
	IItemHandle getItemHandle(Location location) throws TeamRepositoryException;
	
	/**
	 * Look up a location
	 * @param object
	 * @return
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException
	 */
	Location getLocation(Object object) throws TeamRepositoryException, URISyntaxException;
	
	/**
	 * Params carry the request's query parameters; an implementation may refuse creation with
	 * UnsupportedOperationException.
	 */
	IItemHandle createItem(IItem typedItem, Map<String, String[]> params) throws TeamRepositoryException, UnsupportedOperationException;

	/**
	 * Reads the item behind the handle, with request parameters passed through to the
	 * implementation.
	 */
	IItem readItem(IItemHandle itemHandle, Map<String, String[]> params) throws TeamRepositoryException;
	
	/**
	 * Read all items for a given type
	 * @param itemType The specific item type to query on
	 * @param filters User model filters for pageSize, Page etc.
	 * @throws TeamRepositoryException, UnsupportedOperationException
	 */
	List<IItem> readItemCol(IItemType itemType, Map<String, String[]> filters) throws UnsupportedOperationException, TeamRepositoryException;
	
	/**
	 * Returns the handle of the saved version, which may differ from the handle of the input copy.
	 */
	IItemHandle updateItem(IItem typedItem, Map<String, String[]> params) throws UnsupportedOperationException, TeamRepositoryException;

	/**
	 * Removes the item behind the handle; params are the request's query parameters.
	 */
	void deleteItem(IItemHandle itemHandle, Map<String, String[]> params) throws TeamRepositoryException;
	
	// Virtual CRUD operations
	
    /**
     * @deprecated Use create(IVirtual, Location)
     */
    @Deprecated
    IVirtual createVirtual(IVirtual typedItem, Map<String, String[]> params) throws UnsupportedOperationException, TeamRepositoryException;

    /**
     * Location replaces the parameter map used by the deprecated createVirtual.
     */
    IVirtual create(IVirtual typedItem, Location location) throws UnsupportedOperationException, TeamRepositoryException;

    /**
     * Superseded by read(Location), which may return any object rather than only a virtual.
     */
    @Deprecated
    IVirtual readVirtual(Location location) throws UnsupportedOperationException, TeamRepositoryException;

	/**
	 * Returns an untyped result, so it can serve both single objects and collections.
	 */
	Object read(Location location) throws UnsupportedOperationException, TeamRepositoryException;

	
	/**
	 * Read an entire collection of virtual types for a given type
	 * @param typedItem
	 * @return
	 * @throws UnsupportedOperationException
	 * @throws TeamRepositoryException
	 */
	@Deprecated
	List<IVirtual> readVirtualCol(IVirtualType typedItem, Map<String, String[]> params) throws UnsupportedOperationException, TeamRepositoryException;
	
	
	/**
	 * Location names the virtual to update; typedItem carries the new values.
	 */
	IVirtual updateVirtual(Location location, IVirtual typedItem, Map<String, String[]> params) throws UnsupportedOperationException, TeamRepositoryException;
	
	
	/**
	 * The media type tells the implementation how to parse the input reader.
	 */
	void deleteVirtual(Location location, HttpUtil.MediaType type, InputStreamReader input) throws UnsupportedOperationException, TeamRepositoryException;

	/**
	 * Serializer and deserializer used to move this service's objects over HTTP.
	 */
	ICrudSerializer getSerializer();
	
	
	ICrudDeserializer getDeserializer();
}
