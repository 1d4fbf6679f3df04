package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.IItemHandle;

import java.util.List;

/**
 * A page of item query results.
 */
public interface IItemQueryPage extends IQueryPage {

    /** @return the item handles on this page, a list of IItemHandle */
    List getItemHandles();

    /** @return the item handles on this page as an array */
    IItemHandle[] handlesAsArray();
}
