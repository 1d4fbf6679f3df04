package com.ibm.team.repository.common;

/**
 * An item whose states are managed by the repository (auditable or simple).
 */
public interface IManagedItem extends IItem, IManagedItemHandle {

    /**
     * Tells whether this item has never been saved.
     *
     * @return <code>true</code> if new
     */
    boolean isNewItem();
}
