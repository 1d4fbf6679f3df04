/*
 * Declares access to items held in a separate migration store, keyed by item handle or item type.
 * Callers can list handles by type, list stored states per handle, fetch one exported state or its
 * unknown properties, and load content into an item. They can also record a deletion and test
 * whether an item or a state exists. The store's schema and content locator are exposed, and the
 * locator can be replaced.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.AbstractContentLocator;

public interface IInternalMigrationDataStore
{
    IItemHandle[] fetchDeferredItemsForType(IItemType itemType) throws TeamRepositoryException;

    IItemHandle[] fetchDeferredItemStates(IItemHandle handle) throws TeamRepositoryException;

    ExportedItem fetchDeferredItemState(IItemHandle handle) throws TeamRepositoryException;

    IUnknownProperties fetchDeferredUnknownProperties(IItemHandle handle) throws TeamRepositoryException;

    void readDeferredItemContents(IItem item) throws TeamRepositoryException;

    void storeDeletedItem(IDynamicItemHandle itemHandle) throws TeamRepositoryException;

    boolean deferredItemExists(IItemHandle handle) throws TeamRepositoryException;

    boolean deferredItemStateExists(IItemHandle handle) throws TeamRepositoryException;

    void setBlackboardContentLocator(AbstractContentLocator contentLocator);

    ISchema getBlackboardSchema();
    
}
