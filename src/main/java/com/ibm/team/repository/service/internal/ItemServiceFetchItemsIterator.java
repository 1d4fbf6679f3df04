package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Iterates over the current states of items, fetched with
 * {@link IRepositoryItemService#fetchItems(IItemHandle[], String[])} a block at a time.
 */
public class ItemServiceFetchItemsIterator extends AbstractItemServiceIterator {

    private final IRepositoryItemService itemService;
    private final String[] filter;

    /**
     * @param itemService the service fetching the items
     * @param handles the handles of the items
     * @param filter the properties to fetch, or {@link IRepositoryItemService#COMPLETE}
     */
    public ItemServiceFetchItemsIterator(IRepositoryItemService itemService, IItemHandle[] handles, String[] filter) {
        super(handles);
        this.itemService = itemService;
        this.filter = filter;
    }

    /** {@inheritDoc} */
    @Override
    protected IItem[] fetch(IItemHandle[] all, int start, int count) throws TeamRepositoryException {
        // Copies the slice [start, start + count) of the handles; a range past the end of the
        // array makes arraycopy throw.
        IItemHandle[] part = new IItemHandle[count];
        System.arraycopy(all, start, part, 0, count);
        // One service call per block, so the block size bounds the number of handles in each
        // request.
        return itemService.fetchItems(part, filter);
    }
}
