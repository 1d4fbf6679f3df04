/*
 * Declares the fetch operations an item reader offers, each run on an open JDBC Connection. Items
 * can be fetched by one state id, by several state ids given as a UUID array or a list, as all
 * states of one item, or as the current state of one or several items. Each operation has a
 * Partial variant that also takes a list of structural features to limit what is read.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;

import java.sql.Connection;
import java.util.List;

/**
 * Defines the methods required for an ItemReader to retrieve data from a
 * relational database. The ItemReader classes are created and configured
 * using the ItemReaderFactory class.
 */
public interface IItemReader {
	
	/**
	 * In ItemReader this returns null unless the query yields exactly one state.
	 */
	public Item fetchItemState(Connection connection, UUID stateId) throws InternalRepositoryException;
    public Item fetchItemStatePartial(Connection connection, List structuralFeatures, UUID stateId) throws InternalRepositoryException;
	
	public Item[] fetchMultipleItemStates(Connection connection, UUID[] stateIds) throws InternalRepositoryException;
    public Item[] fetchMultipleItemStatesPartial(Connection connection, List structuralFeatures, UUID[] stateIds) throws InternalRepositoryException;
	
	/**
	 * In ItemReader the list must hold raw state id strings, not UUID objects, because it is
	 * copied into a String array.
	 */
	public Item[] fetchMultipleItemStates(Connection connection, List stateIds) throws InternalRepositoryException;
    public Item[] fetchMultipleItemStatesPartial(Connection connection, List structuralFeatures, List stateIds) throws InternalRepositoryException;
	
	public Item[] fetchAllStatesOfItem(Connection connection, UUID itemId) throws InternalRepositoryException;
    public Item[] fetchAllStatesOfItemPartial(Connection connection, UUID itemId, List structuralFeatures) throws InternalRepositoryException;
	
	public Item fetchCurrent(Connection connection, UUID itemId) throws InternalRepositoryException;
    public Item fetchCurrentPartial(Connection connection, UUID itemId, List structuralFeatures) throws InternalRepositoryException;
	
	public Item[] fetchCurrentMultiple(Connection connection, UUID[] itemIds) throws InternalRepositoryException;
    public Item[] fetchCurrentMultiplePartial(Connection connection, UUID[] itemIds, List structuralFeatures) throws InternalRepositoryException;

}
