package com.ibm.team.repository.common;

import java.util.List;

/**
 * The result of fetching several items at once: the items found, the handles not found and
 * the handles the user may not read.
 */
public interface IFetchResult {

    /**
     * Returns the items that were fetched. The list may be added to; its element type is
     * chosen by the caller (all elements are items of the kind that was fetched).
     *
     * @param <T> the element type
     * @return the fetched items
     */
    <T extends IItem> List<T> getRetrievedItems();

    /**
     * Returns the handles of the items that do not exist. The list may be added to.
     *
     * @return the handles not found
     */
    List<IItemHandle> getNotFoundItems();

    /**
     * Returns the handles of the items the user may not read. The list may be added to.
     *
     * @return the handles denied
     */
    List<IItemHandle> getPermissionDeniedItems();
}
