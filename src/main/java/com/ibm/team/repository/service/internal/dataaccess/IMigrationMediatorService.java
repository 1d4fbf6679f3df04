package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * Queries and imports used during repository migration.
 */
public interface IMigrationMediatorService {

    public boolean itemStateExists(Connection db, ItemHandle item) throws InternalRepositoryException;

    public long getNumberOfUniqueItems(Connection db) throws InternalRepositoryException;

    /**
     * Counts every stored state, so it is at least getNumberOfUniqueItems.
     */
    public long getNumberOfItemStates(Connection db) throws InternalRepositoryException;

    /**
     * @return List of IItemHandles
     */
    public List findAllItemIds(Connection db) throws InternalRepositoryException;

    /**
     * @return list of item and context ids
     */
    public List findAllItemAndContextIds(Connection db) throws InternalRepositoryException;

    /**
     * Find all the item ids modified before the date specified.
     * 
     * @return IItemHandle list
     */
    public List findItemIdsModifiedBefore(Connection db, Timestamp date) throws InternalRepositoryException;

    /**
     * Find all the item ids modified between the dates specified. The start date is exclusive, the end date is inclusive.
     */
    public List findItemIdsModifiedBetween(Connection db, Timestamp startDate, Timestamp endDate)
        throws InternalRepositoryException;

    /**
     * Find all the deleted item ids deleted between the dates specified. The start date is exclusive, the end date is inclusive.
     */
    public List findDeletedItemIds(Connection db, Timestamp startDate, Timestamp endDate)
        throws InternalRepositoryException;

    /**
     * @return the states of the item that have been modified within the date range specified.
     */
    public List fetchModifiedStates(Connection db, UUID itemId, Timestamp lB, Timestamp uB)
        throws InternalRepositoryException;

    /**
     * @return the states of the item that have been modified before the date specified.
     */
    public List fetchModifiedStatesBefore(Connection db, UUID itemId, Timestamp uB) throws InternalRepositoryException;

    /**
     * Imports the non-auditable current item.
     */
    public void importItem(Connection db, Item newEntry, ItemImportStatus creationStatus) throws TeamRepositoryException;

    /**
     * Imports the history and establishes the current state information for an auditable.
     */
    public void importAuditableCurrent(Connection db, Auditable newEntry, ItemImportStatus creationStatus)
        throws TeamRepositoryException;

    /**
     * For use only when you know that the history does not exist in the database.
     */
    public void importNewAuditableCurrent(Connection db, Auditable newEntry, ItemImportStatus creationStatus)
        throws TeamRepositoryException;

}
