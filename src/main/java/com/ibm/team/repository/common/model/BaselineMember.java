package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;

/**
 * One auditable state in a baseline.
 */
public interface BaselineMember extends Helper {

    /** @return the item */
    IAuditableHandle getItem();

    /** @param value the item */
    void setItem(IAuditableHandle value);

    /** @return the state id of the item in the baseline */
    UUID getStateId();

    /** @param value the state id of the item in the baseline */
    void setStateId(UUID value);
}
