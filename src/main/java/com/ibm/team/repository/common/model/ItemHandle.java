package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/**
 * A reference to a repository item by item id and, optionally, state id.
 */
public interface ItemHandle extends IItemHandle {

    /** @return the item id */
    UUID getItemId();

    /** @param value the item id */
    void setItemId(UUID value);

    /** @return the state id, or <code>null</code> for the current state */
    UUID getStateId();

    /** @param value the state id, or <code>null</code> for the current state */
    void setStateId(UUID value);

    /** @return whether the object is immutable */
    boolean isImmutable();

    /** @param value whether the object is immutable */
    void setImmutable(boolean value);
}
