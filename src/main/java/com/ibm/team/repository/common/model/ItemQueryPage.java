package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.query.IItemQueryPage;

import java.util.List;

/**
 * One page of item query results.
 */
public interface ItemQueryPage extends QueryPage, IItemQueryPage {

    /** @return the handles found */
    List getItemHandles();
}
