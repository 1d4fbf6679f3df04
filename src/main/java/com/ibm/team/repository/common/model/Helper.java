package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.UUID;

/**
 * A value object owned by an item.
 */
public interface Helper extends IHelper {

    /** @return the id of this helper within its item */
    UUID getInternalId();

    /** @param value the id of this helper within its item */
    void setInternalId(UUID value);
}
