package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;

/**
 * Wraps an iterator and keeps the index of the element last returned, so callers can tell when
 * they are at the last element.
 */
@SuppressWarnings("rawtypes")
public class IteratorWithIndex implements Iterator {

    private final Iterator it;

    private final int size;

    /**
     * Starts at -1 because the index names the element last returned, not the next one.
     */
    private int index = -1;

    /**
     * Wraps an iterator over a collection of the given size.
     */
    public IteratorWithIndex(Iterator anIterator, int aSize) {
        super();
        this.it = anIterator;
        this.size = aSize;
    }

    /**
     * Iterates over a list.
     */
    public IteratorWithIndex(List aList) {
        this(aList.iterator(), aList.size());
    }

    /**
     * Answers true while elements remain.
     */
    public boolean hasNext() {
        return this.it.hasNext();
    }

    /**
     * Answers the next element and moves the index on.
     */
    public Object next() {
        Object each = this.it.next();
        this.index++;
        return each;
    }

    /**
     * Answers the 0-based index of the element last returned, -1 before the first.
     */
    public int index() {
        return this.index;
    }

    /**
     * Answers true when the element last returned is the last one.
     */
    public boolean isLast() {
        // Either test ends the sequence: the given size, or the wrapped iterator running out
        // early. Before any next on an empty list, -1 >= -1 answers true.
        return this.index >= this.size - 1 || !this.it.hasNext();
    }

    /**
     * Passes over up to n elements, stopping at the end.
     */
    public void skip(int n) {
        // Stops quietly at the end, so skipping more than remain leaves the iterator exhausted
        // without an exception.
        for (int i = 0; i < n && this.it.hasNext(); i++) {
            next();
        }
    }

    /**
     * Removes the element last returned, when the wrapped iterator supports it.
     */
    public void remove() {
        this.it.remove();
    }
}
