/*
 * Reports, for one item type, how many distinct items and how many item states the database holds;
 * either query may throw TeamRepositoryException.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IDBTableSizeService {
    
    long getNumberOfUniqueItemsForType(IItemType itemType) throws TeamRepositoryException;
    long getNumberOfItemStatesForType(IItemType itemType) throws TeamRepositoryException;
}
