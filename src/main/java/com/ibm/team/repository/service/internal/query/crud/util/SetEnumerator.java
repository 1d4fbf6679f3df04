package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Enumerates the occupied slots of a hashed collection's slot array, passing over empty (null)
 * slots. On a {@link StSet} it answers the elements, on a {@link StDictionary} the associations.
 * Subclasses set {@link #array} and {@link #count} and may answer something else per slot.
 */
@SuppressWarnings("rawtypes")
public class SetEnumerator implements Enumeration, Iterator {

    /** The live slot array being enumerated. */
    protected Object[] array;

    /** The index of the next slot to look at. */
    protected int count;

    /**
     * For subclasses, which set the array themselves.
     */
    protected SetEnumerator() {
        super();
    }

    /**
     * Enumerates the elements of a set.
     */
    public SetEnumerator(StSet aSet) {
        this(aSet.getElementsArray());
    }

    /**
     * Enumerates the associations of a dictionary.
     */
    public SetEnumerator(StDictionary aDictionary) {
        this(aDictionary.getElementsArray());
    }

    private SetEnumerator(Object[] anArray) {
        super();
        this.array = anArray;
        // The walk starts at slot zero and only moves forward.
        this.count = 0;
    }

    /**
     * Moves {@link #count} past the empty slots ahead of it.
     */
    protected void skipNulls() {
        // The loop stops at the array's end, so count never passes array.length.
        while (this.count < this.array.length && this.array[this.count] == null) {
            this.count++;
        }
    }

    /**
     * Answers true while an occupied slot remains.
     */
    public boolean hasMoreElements() {
        // Skipping and the bounds test happen under the array's lock, so code that locks the same
        // array cannot interleave with them.
        synchronized (this.array) {
            skipNulls();
            return this.count < this.array.length;
        }
    }

    /**
     * Answers the content of the next occupied slot.
     */
    public Object nextElement() {
        synchronized (this.array) {
            skipNulls();
            if (this.count < this.array.length) {
                // count moves past the answered slot, so the next call starts after it.
                return this.array[this.count++];
            }
        }
        // This is thrown outside the lock, once every slot from count onwards is empty.
        throw new NoSuchElementException("SetEnumerator"); //$NON-NLS-1$
    }

    /**
     * Same as {@link #hasMoreElements()}.
     */
    public boolean hasNext() {
        return hasMoreElements();
    }

    /**
     * Same as {@link #nextElement()}.
     */
    public Object next() {
        return nextElement();
    }

    /**
     * Removal through the enumerator is not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException("SetEnumerator"); //$NON-NLS-1$
    }
}
