package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of an object array, first to last; null slots are returned too.
 */
@SuppressWarnings("rawtypes")
public class ArrayIterator implements Iterator, Enumeration {

    private final Object[] array;

    private int index;

    /**
     * Creates an iterator over the array; a null array has no elements.
     */
    public ArrayIterator(Object[] anArray) {
        super();
        // A null array becomes an empty one, so hasNext answers false at once instead of failing
        // on length.
        this.array = anArray == null ? new Object[0] : anArray;
        this.index = 0;
    }

    /**
     * Answers true while elements remain.
     */
    public boolean hasNext() {
        return this.index < this.array.length;
    }

    /**
     * Answers the next element.
     */
    public Object next() {
        if (this.index >= this.array.length) {
            throw new NoSuchElementException("ArrayIterator"); //$NON-NLS-1$
        }
        // Null slots are answered like any other element, so callers cannot use null to detect the
        // end.
        return this.array[this.index++];
    }

    /**
     * Elements cannot be removed from an array.
     */
    public void remove() {
        // Always refused, since an array cannot shrink.
        throw new UnsupportedOperationException("ArrayIterator"); //$NON-NLS-1$
    }

    /**
     * Same as {@link #hasNext()}.
     */
    public boolean hasMoreElements() {
        return hasNext();
    }

    /**
     * Same as {@link #next()}.
     */
    public Object nextElement() {
        return next();
    }
}
