package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IBaselineComparison;

import java.util.List;

/**
 * The difference between two baselines.
 */
public interface BaselineComparison extends IBaselineComparison {

    /** @return the items only in the later baseline */
    List getAddedItems();

    /** @return the items only in the earlier baseline */
    List getRemovedItems();

    /** @return the items in the same state in both */
    List getIdenticalItems();

    /** @return the items in different states */
    List getChangedItems();
}
