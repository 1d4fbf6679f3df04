package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates over a list from its last element to its first.
 */
@SuppressWarnings("rawtypes")
public class ReverseListIterator implements Iterator {

    private final ListIterator it;

    /**
     * Creates an iterator that starts at the end of the list.
     */
    public ReverseListIterator(List aList) {
        super();
        // Starting the list iterator at size() puts it after the last element, so the first
        // previous() answers the last element. On an empty list, hasNext() is false at once.
        this.it = aList.listIterator(aList.size());
    }

    /**
     * Answers true while elements remain before the current position.
     */
    public boolean hasNext() {
        return this.it.hasPrevious();
    }

    /**
     * Answers the element before the current position.
     */
    public Object next() {
        return this.it.previous();
    }

    /**
     * Removes the element last returned from the list.
     */
    public void remove() {
        // The element removed is the one the last previous() answered. Without a prior next(),
        // this fails as ListIterator.remove() does.
        this.it.remove();
    }
}
