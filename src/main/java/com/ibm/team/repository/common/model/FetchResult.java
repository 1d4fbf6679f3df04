package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IFetchResult;

import java.util.List;

/**
 * The outcome of fetching several items.
 */
public interface FetchResult extends IFetchResult {

    /** @return the fetched items */
    List getRetrievedItems();

    /** @return the handles of the items not found */
    List getNotFoundItems();

    /** @return the handles of the items that may not be read */
    List getPermissionDeniedItems();
}
