package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemServiceIterator;

import java.util.NoSuchElementException;

/**
 * Iterates over the items of an array of handles, fetching them through the item service a block
 * at a time, so that only one block is held in memory.
 */
abstract class AbstractItemServiceIterator implements IItemServiceIterator {

    /** Number of handles fetched in one call to the item service. */
    static final int BLOCK_SIZE = 256;

    private final IItemHandle[] handles;
    /**
     * Starts empty, so the first call to next triggers a fetch.
     */
    private IItem[] block = new IItem[0];
    private int nextHandle = 0;
    private int nextInBlock = 0;

    /**
     * @param handles the handles, fetched in this order
     */
    AbstractItemServiceIterator(IItemHandle[] handles) {
        // Null handles behave like an empty array, so hasNext is false at once.
        this.handles = handles == null ? new IItemHandle[0] : handles;
    }

    /** {@inheritDoc} */
    public boolean hasNext() {
        // True while unfetched handles remain. It does not fetch, so it cannot tell whether the
        // fetch will succeed.
        return nextInBlock < block.length || nextHandle < handles.length;
    }

    /** {@inheritDoc} */
    public IItem next() throws TeamRepositoryException {
        if (nextInBlock >= block.length) {
            if (nextHandle >= handles.length) {
                throw new NoSuchElementException();
            }
            // The last block may be short: 600 handles are fetched as 256, 256 and 88.
            int count = Math.min(BLOCK_SIZE, handles.length - nextHandle);
            // fetch should return exactly count items, since next hands out whatever the array
            // holds. An empty array makes next throw ArrayIndexOutOfBoundsException. nextHandle
            // moves on only after fetch returns, so a failed fetch is retried for the same run on
            // the next call.
            block = fetch(handles, nextHandle, count);
            nextHandle += count;
            nextInBlock = 0;
        }
        return block[nextInBlock++];
    }

    /**
     * Fetches the items of a run of the handles.
     *
     * @param all all the handles
     * @param start the first handle to fetch
     * @param count the number of handles to fetch
     * @return one item per handle, in order
     * @throws TeamRepositoryException if the fetch fails
     */
    protected abstract IItem[] fetch(IItemHandle[] all, int start, int count) throws TeamRepositoryException;
}
