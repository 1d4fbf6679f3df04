package com.ibm.team.repository.common;

import java.sql.Timestamp;

/**
 * The state of a repository item.
 */
public interface IItem extends IItemHandle {

    /** Name of the item id property. */
    String ITEM_ID_PROPERTY = "itemId"; //$NON-NLS-1$

    /** Name of the state id property. */
    String STATE_ID_PROPERTY = "stateId"; //$NON-NLS-1$

    /** Name of the context id property. */
    String CONTEXT_ID_PROPERTY = "contextId"; //$NON-NLS-1$

    /** Name of the modification time property. */
    String MODIFIED_PROPERTY = "modified"; //$NON-NLS-1$

    /**
     * Returns a handle to the item (without state id).
     *
     * @return the item handle
     */
    IItemHandle getItemHandle();

    /**
     * Returns a handle to this state of the item.
     *
     * @return the state handle
     */
    IItemHandle getStateHandle();

    /**
     * Returns a new working copy of this item, which may be changed and saved.
     *
     * @return the working copy
     */
    IItem getWorkingCopy();

    /**
     * Tells whether this item is a working copy.
     *
     * @return <code>true</code> if it is
     */
    boolean isWorkingCopy();

    /**
     * Tells whether all properties of the item have been fetched.
     *
     * @return <code>true</code> if complete
     */
    boolean isComplete();

    /**
     * Tells whether a property has been set (or fetched) on this item.
     *
     * @param propertyName the property name
     * @return <code>true</code> if it is set
     */
    boolean isPropertySet(String propertyName);

    /**
     * Makes this item and its contents unchangeable.
     */
    void makeImmutable();

    /**
     * Protects this item against changes by callers that did not create it.
     */
    void protect();

    /**
     * Returns the id of the read access context of the item.
     *
     * @return the context id
     */
    UUID getContextId();

    /**
     * Sets the id of the read access context of the item.
     *
     * @param contextId the context id
     */
    void setContextId(UUID contextId);

    /**
     * Returns the contributor that saved this state.
     *
     * @return the contributor
     */
    IContributorHandle getModifiedBy();

    /**
     * Returns the time this state was saved.
     *
     * @return the modification time, or <code>null</code>
     */
    Timestamp modified();
}
