package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;

import java.sql.Timestamp;
import java.util.List;

/**
 * Reads and writes repository items for import, with either preserved or new timestamps.
 */
public interface IRepositoryImportService {

	public UUID[] findItemIdsForType(ItemType itemType) throws TeamRepositoryException;
	
	/**
	 * Finds ids of items of the type that were last modified before the given timestamp.
	 */
	public UUID[] findItemIdsModifiedBeforeForType(ItemType itemType, Timestamp before) throws TeamRepositoryException;

	/**
	 * Lists ids of items of the type modified within the window from the first timestamp to the
	 * second.
	 */
	public UUID[] findItemIdsModifiedBetweenForType(IItemType itemType, Timestamp from, Timestamp until) throws TeamRepositoryException;

	/**
	 * Lists ids of items of the type that were deleted within the same kind of window.
	 */
	public UUID[] findDeletedItemsForType(IItemType itemType, Timestamp from, Timestamp until) throws TeamRepositoryException;

	/**
	 * Fetches the list of items of a specified type
	 * @param itemType
	 * @return the list of AuditableSpecIDs, one for each item in the list. A List of Lists of UUIDs (1) AuditableId, (2) Related Context Id - which may be null.
	 * @throws TeamRepositoryException
	 */
	public List findAllItemAndContextIdsForType(IItemType itemType) throws TeamRepositoryException;

	
	/**
	 * Returns the handles of this item's states that were modified before the timestamp.
	 */
	public IItemHandle[] fetchModifiedStatesBefore(IItemType itemType, UUID itemId, Timestamp before) throws TeamRepositoryException;

	public IItemHandle[] fetchModifiedStates(IItemType itemType, UUID itemId, Timestamp from, Timestamp until) throws TeamRepositoryException;

	/**
	 * A version of fetchAllVersionableStates
	 * @param unmanagedItemHandle
	 * @return array of all IVersionable revisions from current to first
	 * @throws TeamRepositoryException
	 */
	public IUnmanagedItemHandle[] fetchAllVersionableStates(IUnmanagedItemHandle unmanagedItemHandle) throws TeamRepositoryException;

	public ISimpleItem fetchSimpleItem(ISimpleItemHandle itemHandle) throws TeamRepositoryException;

	public IItem fetchHistoriedItemState(IItemHandle itemHandle) throws TeamRepositoryException;

	public List<IItem> fetchItemStates(List<IItemHandle> itemHandles) throws TeamRepositoryException;

	public void importSimpleItem(ISimpleItem item) throws TeamRepositoryException;

	public void updateSimpleItem(ISimpleItem item) throws TeamRepositoryException;

	/**
	 * Imports the previous current state, and records the outcome in itemImportStatus.
	 */
	public void importPreviousCurrent(IAuditable previous, ItemImportStatus itemImportStatus) throws TeamRepositoryException;

	public void importAuditableCurrent(IAuditable current, ItemImportStatus itemImportStatus) throws TeamRepositoryException;

	/**
	 * Restores the state of the specified item into a database that might contain an old state of it
	 */
	public void importNewAuditableCurrent(IAuditable auditableCurrent) throws TeamRepositoryException;
	
	/**
	 * Restores the state of the specified item into a database that might contain an old state of it, PRESERVING AUDIT & MODIFICATION TIMESTAMPS
	 */
	public void importNewAuditableCurrentPreserveAuditTrail(IAuditable auditableCurrent) throws TeamRepositoryException;
	
	public void importVersionable(IUnmanagedItem versionable, ItemImportStatus itemImportStatus) throws TeamRepositoryException;

    /**
     * Checks whether the item exists; itemStateExists checks one particular state instead.
     */
    public boolean itemExists(IItemHandle ref) throws TeamRepositoryException;
    
    public boolean itemStateExists(IItemHandle stateRef) throws TeamRepositoryException;
    
    public void deleteItemInTxn(IItemHandle ref) throws TeamRepositoryException;
    
    /**
     * Deprecated bulk imports that take whole arrays of states.
     */
    @Deprecated
	public void importAuditableStates(IAuditable[] auditables) throws TeamRepositoryException;
    
    @Deprecated
	public void importVersionableStates(IUnmanagedItem[] versionables) throws TeamRepositoryException;
}
