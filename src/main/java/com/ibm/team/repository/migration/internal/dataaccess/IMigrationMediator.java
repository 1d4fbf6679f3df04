/*
 * Declares the storage operations the migration code relies on. Item states are imported, and item
 * ids and states are queried by type and by time window. Simple items can be exported. Side
 * records are kept under a handle or a String key: unknown and deferred items, deleted items,
 * replacement handles, and unknown and arbitrary properties. Store and fetch methods come in pairs
 * with matching key types. Deferred items, replacements and arbitrary properties each also have a
 * storeNew method with the same parameters as the plain store method.
 */
package com.ibm.team.repository.migration.internal.dataaccess;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public interface IMigrationMediator {
	/**
	 * Every import method except importSimpleItemUpdate takes an ItemImportStatus next to the
	 * item, and all of them report failure as TeamRepositoryException.
	 */
	void importSimpleItem(SimpleItem item, ItemImportStatus status) throws TeamRepositoryException;
	
	/**
	 * Takes the item together with a second SimpleItem, newState, and no import status.
	 */
	void importSimpleItemUpdate(SimpleItem item, SimpleItem newState) throws TeamRepositoryException;
	
	void importAuditableCurrent(Auditable item, ItemImportStatus status) throws TeamRepositoryException;
	
	void importNewAuditableCurrent(Auditable item, ItemImportStatus status) throws TeamRepositoryException;
	
	void importPreviousCurrent(Auditable item, ItemImportStatus status) throws TeamRepositoryException;
	
	/**
	 * Takes an UnmanagedItem, not the Auditable used by the other imports, even though the
	 * parameter is named itemHandle.
	 */
	void importVersionable(UnmanagedItem itemHandle, ItemImportStatus status) throws TeamRepositoryException;
	
	/**
	 * The find methods return plain UUID arrays, select by EClass and throw only
	 * InternalRepositoryException, while the count methods further down select by ItemType.
	 */
	UUID[] findAllItemIdsForType(EClass itemType) throws InternalRepositoryException;
	
	UUID[] findItemIdsModifiedBeforeForType(EClass itemType, Timestamp timestampInclusiveUpperLimit) throws InternalRepositoryException;
	
	/**
	 * Only the lower bound is named inclusive here and in findDeletedItemIdsForType, whereas the
	 * single bound of the before query is named inclusive.
	 */
	UUID[] findItemIdsModifiedBetweenForType(EClass itemType, Timestamp timestampInclusiveLowerLimit, Timestamp timestampUpperLimit) throws InternalRepositoryException;
	
	UUID[] findDeletedItemIdsForType(EClass itemType, Timestamp timestampInclusiveLowerLimit, Timestamp timestampUpperLimit) throws InternalRepositoryException;
	
	/**
	 * Returns a raw List whose element type the signature leaves open.
	 */
	List findAllItemAndContextIds(EClass itemType) throws InternalRepositoryException;
	
	/**
	 * Unlike the find methods, these return state handles for one item, picked by itemId within
	 * the type, and throw TeamRepositoryException.
	 */
	IItemHandle[] fetchModifiedStatesBefore(EClass itemType, UUID itemId, Timestamp timestampInclusiveUpperLimit) throws TeamRepositoryException;
	
	IItemHandle[] fetchModifiedStates(EClass itemType, UUID itemId, Timestamp timestampInclusiveLowerLimit, Timestamp timestampUpperLimit) throws TeamRepositoryException;
	
	/**
	 * Takes a SimpleItemHandle despite the parameter name itemId, and returns the model Item type
	 * written out in full.
	 */
	com.ibm.team.repository.common.model.Item exportSimpleItem(SimpleItemHandle itemId, String[] properties) throws InternalRepositoryException;
	
	void storeUnknownItem(DynamicItem unknown) throws TeamRepositoryException;
	
	DynamicItem fetchUnknownItem(DynamicItemHandle dynamicItemId) throws TeamRepositoryException;
	
	/**
	 * Takes the item, a flag for updating context references, and the UnknownProperties to keep
	 * with it, the same parameters as storeNewDeferredItem.
	 */
	void storeDeferredItem(Item unknown, boolean updateContextRefs, UnknownProperties unknownProperties) throws TeamRepositoryException;
	
	/**
	 * Deferred items can be read back as handles for a type, as all states of one handle, as a
	 * single ExportedItem, or as their unknown properties.
	 */
	IItemHandle[] fetchDeferredItemsForType(ItemType type) throws TeamRepositoryException;
	
	IItemHandle[] fetchDeferredItemStates(ItemHandle handle) throws TeamRepositoryException;
	
	ExportedItem fetchDeferredItemState(ItemHandle handle) throws TeamRepositoryException;
	
	UnknownProperties fetchDeferredUnknownProperties(ItemHandle handle) throws TeamRepositoryException;
	
	/**
	 * There are separate existence checks for the deferred item and for a deferred state, both
	 * taking an ItemHandle.
	 */
	boolean deferredItemExists(ItemHandle handle) throws TeamRepositoryException;
	
	boolean deferredItemStateExists(ItemHandle handle) throws TeamRepositoryException;
	
	void storeDeletedItem(IDynamicItemHandle itemHandle) throws TeamRepositoryException;
	
	/**
	 * Deletion is stored through a handle but checked through a String id.
	 */
	boolean isItemDeleted(String itemId) throws TeamRepositoryException;
	
	void storeReplacement(DynamicItemHandle oldHandle, ItemHandle replacementHandle) throws TeamRepositoryException;
	
	/**
	 * Reads back, by the same DynamicItemHandle, the ItemHandle given to storeReplacement or
	 * storeNewReplacement.
	 */
	ItemHandle fetchReplacement(DynamicItemHandle oldHandle) throws TeamRepositoryException;
	
	void storeUnknownProperties(ItemHandle itemHandle, UnknownProperties properties) throws TeamRepositoryException;
	
	UnknownProperties fetchUnknownProperties(ItemHandle itemHandle) throws TeamRepositoryException;
	
	void storeArbitraryProperties(String key, ArbitraryProperties properties) throws TeamRepositoryException;
	
	/**
	 * Stored as the concrete ArbitraryProperties and returned as the IArbitraryProperties
	 * interface under the same String key.
	 */
	IArbitraryProperties fetchArbitraryProperties(String key) throws TeamRepositoryException;
	
	boolean itemStateExists(IItemHandle stateHandle) throws InternalRepositoryException;
	
	/**
	 * Counts are returned as long: unique items here, item states in getNumberOfItemStatesForType.
	 */
	long getNumberOfUniqueItemsForType(ItemType itemType) throws InternalRepositoryException;
	
	long getNumberOfItemStatesForType(ItemType itemType) throws InternalRepositoryException;
	
	/**
	 * Maps a list of handles to a list of IItem states.
	 */
	List<IItem> fetchStatesForExport(List<IItemHandle> items) throws TeamRepositoryException;
	
	void storeNewDeferredItem(Item item, boolean updateContextRefs, UnknownProperties unknownProps) throws TeamRepositoryException;
	
	void storeNewReplacement(DynamicItemHandle originalHandle, ItemHandle replacementHandle) throws TeamRepositoryException;
	
	void storeNewArbitraryProperties(String key, ArbitraryProperties properties) throws TeamRepositoryException;
	
}
