/*
 * Declares a store-and-fetch contract for migration data: unknown items, deferred items and their
 * states, deleted handles, handle replacements, unknown properties, and arbitrary properties keyed
 * by string. Every method runs on a JDBC Connection that the caller supplies, so the caller owns
 * the transaction scope and the commit. Stores and lookups come in matching pairs, but their keys
 * can differ in form. Unknown items and unknown properties are stored from an object or a handle
 * but fetched by UUID, and deleted items are stored by handle but checked by String id.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.export.ExportedItem;

import java.sql.Connection;
import java.util.List;

public interface IBlackboardMigrationMediatorService {

    public void storeUnknownItem(Connection db, DynamicItem dynamicItem) throws TeamRepositoryException;

    public DynamicItem fetchUnknownItem(Connection db, UUID itemId) throws TeamRepositoryException;

    public void storeDeferredItem(Connection db, Item item, boolean stateExists, UnknownProperties props)
        throws TeamRepositoryException;

    /**
     * fetchDeferredItemsForType and fetchDeferredItemStates return lists of handles rather than
     * items, while fetchDeferredItemState returns one ExportedItem for a handle.
     */
    public List<IItemHandle> fetchDeferredItemsForType(Connection db, ItemType type) throws TeamRepositoryException;

    public ExportedItem fetchDeferredItemState(Connection db, ItemHandle handle) throws TeamRepositoryException;

    public UnknownProperties fetchDeferredUnknownProperties(Connection db, IItemHandle item)
        throws TeamRepositoryException;

    public List<IItemHandle> fetchDeferredItemStates(Connection db, ItemHandle handle) throws TeamRepositoryException;

    public boolean deferredItemExists(Connection db, ItemHandle handle) throws TeamRepositoryException;

    public boolean deferredItemStateExists(Connection db, ItemHandle handle) throws TeamRepositoryException;

    public void storeDeletedItem(Connection db, IDynamicItemHandle handle) throws TeamRepositoryException;

    /**
     * Deleted items are recorded from a handle but tested with a plain String id.
     */
    public boolean isItemDeleted(Connection db, String handleId) throws TeamRepositoryException;

    /**
     * Replacements are keyed by the old dynamic handle: fetchReplacement takes only that handle
     * and returns the new ItemHandle.
     */
    public void storeReplacement(Connection db, DynamicItemHandle oldHandle, ItemHandle newHandle)
        throws TeamRepositoryException;

    public ItemHandle fetchReplacement(Connection db, DynamicItemHandle oldHandle) throws TeamRepositoryException;

    public void storeUnknownProperties(Connection db, ItemHandle item, UnknownProperties props)
        throws TeamRepositoryException;

    /**
     * Fetched by UUID, although stored against an ItemHandle.
     */
    public UnknownProperties fetchUnknownProperties(Connection db, UUID uuid) throws TeamRepositoryException;

    public void storeArbitraryProperties(Connection db, String key, ArbitraryProperties props)
        throws TeamRepositoryException;

    public IArbitraryProperties fetchArbitraryProperties(Connection db, String key) throws TeamRepositoryException;

    /**
     * The storeNew methods take the same parameters as storeDeferredItem, storeArbitraryProperties
     * and storeReplacement.
     */
    public void storeNewDeferredItem(Connection db, Item item, boolean stateExists, UnknownProperties props)
        throws TeamRepositoryException;

    public void storeNewArbitraryProperties(Connection db, String key, ArbitraryProperties props)
        throws TeamRepositoryException;

    public void storeNewReplacement(Connection db, DynamicItemHandle oldHandle, ItemHandle newHandle)
        throws TeamRepositoryException;

}
