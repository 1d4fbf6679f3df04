package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Iterates over states of auditable items, fetched with
 * {@link IRepositoryItemService#fetchStates(IAuditableHandle[], String[])} a block at a time.
 */
public class ItemServiceFetchStatesIterator extends AbstractItemServiceIterator {

    private final IRepositoryItemService itemService;
    private final String[] filter;

    /**
     * @param itemService the service fetching the states
     * @param handles the handles of the states
     * @param filter the properties to fetch, or {@link IRepositoryItemService#COMPLETE}
     */
    public ItemServiceFetchStatesIterator(IRepositoryItemService itemService, IAuditableHandle[] handles, String[] filter) {
        super(handles);
        this.itemService = itemService;
        this.filter = filter;
    }

    /** {@inheritDoc} */
    @Override
    protected IItem[] fetch(IItemHandle[] all, int start, int count) throws TeamRepositoryException {
        // The array is typed IAuditableHandle for fetchStates. The constructor only accepts
        // auditable handles, so the copy cannot raise an ArrayStoreException.
        IAuditableHandle[] part = new IAuditableHandle[count];
        System.arraycopy(all, start, part, 0, count);
        // Returns states, not current items, and one call covers a whole block.
        return itemService.fetchStates(part, filter);
    }
}
