package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;

/**
 * The states of one item in two baselines.
 */
public interface BaselineMemberComparison {

    /** @return the item */
    IAuditableHandle getItem();

    /** @param value the item */
    void setItem(IAuditableHandle value);

    /** @return the state in the earlier baseline */
    UUID getPriorStateId();

    /** @param value the state in the earlier baseline */
    void setPriorStateId(UUID value);

    /** @return whether the state in the earlier baseline is set */
    boolean isSetPriorStateId();

    /** @return the state in the later baseline */
    UUID getAfterStateId();

    /** @param value the state in the later baseline */
    void setAfterStateId(UUID value);

    /** @return whether the state in the later baseline is set */
    boolean isSetAfterStateId();
}
