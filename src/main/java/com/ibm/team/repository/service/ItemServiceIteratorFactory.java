package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.service.internal.ItemServiceFetchItemsIterator;
import com.ibm.team.repository.service.internal.ItemServiceFetchStatesIterator;

/**
 * Factory class for creation of the all IItemServiceIterator implementations.
 */
public class ItemServiceIteratorFactory {
    /**
     * Shared singleton; the private constructor keeps callers from creating others.
     */
    public static ItemServiceIteratorFactory INSTANCE = new ItemServiceIteratorFactory();

    private ItemServiceIteratorFactory() {
        super();
    }

    /**
     * Creates an iterator that iterates over an array of item states using the
     * specified item service.
     * 
     * @see IRepositoryItemService#fetchState
     * @see IRepositoryItemService#fetchStates
     * @param itemService
     *            item service that is to be used to fetch the items
     * @param handles
     *            array of the state handles to be retrieved
     * @param filter
     *            item filter to be applied to each retrieved state
     * @return iterator instance
     */
    public IItemServiceIterator createFetchStatesIterator(IRepositoryItemService itemService, IAuditableHandle[] handles, String[] filter) {
        // The iterator fetches states through the given service, so it runs in that service's
        // transaction and permission context.
        return new ItemServiceFetchStatesIterator(itemService, handles, filter);
    }

    /**
     * Creates an iterator that iterates over an array of items using the
     * specified item service.
     * 
     * @see IRepositoryItemService#fetchItem
     * @see IRepositoryItemService#fetchItems
     * @param itemService
     *            item service that is to be used to fetch the items
     * @param handles
     *            array of the item handles to be retrieved
     * @param filter
     *            item filter to be applied to each retrieved item
     * @return iterator instance
     */
    public IItemServiceIterator createFetchItemsIterator(IRepositoryItemService itemService, IItemHandle[] handles, String[] filter) {
        // Same as createFetchStatesIterator, but over item handles, fetched through the same
        // service.
        return new ItemServiceFetchItemsIterator(itemService, handles, filter);
    }


}
