package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Iterator over an array of items that uses the IRepositoryItemService.
 * <p>
 * Iterators are instantiated using the ItemServiceIteratorFactory.
 * {@link ItemServiceIteratorFactory}.
 * 
 */
public interface IItemServiceIterator {

    /**
     * Returns true if the iteration has more elements. <br>
     * (In other words, returns true if next would return an element rather than
     * throwing an exception.)
     * 
     * @return true if there are additional items to be returned
     */
    public boolean hasNext();

    /**
     * Returns the next element in the iteration. Calling this method repeatedly
     * until the {@link #hasNext()} method returns false will return each
     * element in the underlying array exactly once.
     * 
     * @return the next element in the iteration.
     * @exception TeamRepositoryException
     */
    public IItem next() throws TeamRepositoryException;
}
