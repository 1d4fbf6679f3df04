package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.UUID;

/**
 * An item of which only the current state is kept.
 */
public interface SimpleItem extends ManagedItem, SimpleItemHandle, ISimpleItem {

    /**
     * Tells whether this is the first state of the item (it has no predecessor).
     *
     * @return <code>true</code> if it has no predecessor
     */
    boolean isInitialState();

    /** @return the state id the working copy was made from */
    UUID getPredecessor();

    /** @param value the state id the working copy was made from */
    void setPredecessor(UUID value);
}
