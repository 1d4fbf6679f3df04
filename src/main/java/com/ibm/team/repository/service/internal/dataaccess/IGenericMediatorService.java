/*
 * Declares fetches of items and of item states for a list of handles over a connection the caller
 * supplies, plus the item types covered.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;

import java.sql.Connection;
import java.util.List;

public interface IGenericMediatorService {

    public abstract List<ItemType> supportedItemTypes();

    public abstract List<Item> fetchItems(Connection db, List<? extends IItemHandle> items) throws InternalRepositoryException;

    /**
     * Both fetches accept handle lists of any IItemHandle subtype and return lists of Item.
     */
    public abstract List<Item> fetchStates(Connection db, List<? extends IItemHandle> itemHandles)
        throws InternalRepositoryException;

}
