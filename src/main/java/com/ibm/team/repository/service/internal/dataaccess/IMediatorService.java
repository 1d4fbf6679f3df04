/*
 * Declares create, save, update, delete and fetch operations on repository items over a connection
 * the caller supplies. Fetches work by state id, by item id, or in batches, and take a String
 * array of property names alongside the ids. getGenericMediatorService hands out the companion
 * interface for fetches that work across item types.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.Connection;
import java.util.List;

public interface IMediatorService {

    /**
     * COMPLETE is a null String array, typed to fit the property-array parameters of the fetch
     * methods below.
     */
    public final static String[] COMPLETE = null;

    public void saveNew(Connection db, Item item) throws TeamRepositoryException;

    public void saveNew(Connection db, List<Item> toSave) throws TeamRepositoryException;

    public void save(Connection db, Item item) throws TeamRepositoryException;

    /**
     * When no extra Items are passed, Java varargs rules make props an empty array.
     */
    public void update(Connection db, Item item, Item... props) throws TeamRepositoryException;

    public boolean itemExists(Connection db, ItemHandle item) throws TeamRepositoryException;

    public void delete(Connection db, ItemHandle itemId, ContributorHandle by) throws TeamRepositoryException;

    public void backgroundDelete(Connection db, ItemHandle itemId) throws TeamRepositoryException;

    public Item fetchState(Connection db, UUID stateId, String[] limitToProperties) throws InternalRepositoryException;

    public Item[] fetchMultipleStates(Connection db, UUID[] stateIds, String[] properties)
        throws InternalRepositoryException;

    /**
     * Returns handles rather than Items; the states can then be loaded with fetchState or
     * fetchMultipleStates.
     */
    public ItemHandle[] fetchAllStates(Connection db, UUID itemId) throws InternalRepositoryException;

    public Item fetchCurrent(Connection db, UUID itemId, String[] limitToProperties) throws InternalRepositoryException;

    /**
     * Will fetch multiple currents of the specified items.
     */
    public Item[] fetchMultipleCurrents(Connection db, UUID[] ids, String[] itemIds) throws InternalRepositoryException;
    
    /**
     * @return the mediator for handling generic fetch/write items of any type
     */
    public IGenericMediatorService getGenericMediatorService();
    
    
}
