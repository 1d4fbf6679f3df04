package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.UUID;

/**
 * Handle to one state of an item, identified by the old repository's names and ids.
 */
public interface IDynamicItemHandle {
    /**
     * @return the type of the item, as known by the old repository
     */
    public String getTypeName();

    /**
     * @return the namespace URI of the item, as known by the old repository
     */
    public String getNamespaceURI();

    /**
     * @return the item id of the item, as known by the old repository
     */
    public UUID getItemId();

    /**
     * @return the state id of the item, as known by the old repository
     */
    public UUID getStateId();
}
