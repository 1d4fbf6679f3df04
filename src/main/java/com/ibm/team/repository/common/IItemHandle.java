package com.ibm.team.repository.common;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A reference to a repository item, by item id and optionally state id.
 */
public interface IItemHandle extends IAdaptable {

    /**
     * Returns the type of the item.
     *
     * @return the item type
     */
    IItemType getItemType();

    /**
     * Returns the id of the item.
     *
     * @return the item id
     */
    UUID getItemId();

    /**
     * Returns the id of the state referred to.
     *
     * @return the state id, or <code>null</code> for the current state
     */
    UUID getStateId();

    /**
     * Tells whether this handle names a specific state.
     *
     * @return <code>true</code> if the state id is set
     */
    boolean hasStateId();

    /**
     * Tells whether the item is auditable.
     *
     * @return <code>true</code> if auditable
     */
    boolean isAuditable();

    /**
     * Tells whether the item is a simple item.
     *
     * @return <code>true</code> if simple
     */
    boolean isSimple();

    /**
     * Tells whether the item is unmanaged.
     *
     * @return <code>true</code> if unmanaged
     */
    boolean isUnmanaged();

    /**
     * Returns the full state carried by this handle, if any.
     *
     * @return the item state, or <code>null</code>
     */
    IItem getFullState();

    /**
     * Tells whether this handle carries a full item state.
     *
     * @return <code>true</code> if it does
     */
    boolean hasFullState();

    /**
     * Tells whether the other handle refers to the same item (same item id).
     *
     * @param other the other handle, may be <code>null</code>
     * @return <code>true</code> if the item ids are equal
     */
    boolean sameItemId(IItemHandle other);

    /**
     * Tells whether the other handle refers to the same state (same state id).
     *
     * @param other the other handle, may be <code>null</code>
     * @return <code>true</code> if the state ids are equal
     */
    boolean sameStateId(IItemHandle other);
}
