package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks a sequence two elements at a time and answers each pair as an {@link Association}
 * (first element as key, second as value). A trailing odd element is paired with null.
 */
@SuppressWarnings("rawtypes")
public class PairwiseIterator implements Iterator {

    private final Iterator it;

    /**
     * Creates a pairwise iterator over an array.
     */
    public PairwiseIterator(Object[] anArray) {
        // A null array gives no pairs, since ArrayIterator treats it as empty.
        this(new ArrayIterator(anArray));
    }

    /**
     * Creates a pairwise iterator over a list.
     */
    public PairwiseIterator(List aList) {
        this(aList.iterator());
    }

    /**
     * Creates a pairwise iterator over another iterator.
     */
    public PairwiseIterator(Iterator anIterator) {
        super();
        this.it = anIterator;
    }

    /**
     * Answers true while another pair can be formed.
     */
    public boolean hasNext() {
        // One element left is enough for another pair, since its partner becomes null.
        return this.it.hasNext();
    }

    /**
     * Answers the next pair as an Association.
     */
    public Object next() {
        if (!this.it.hasNext()) {
            throw new NoSuchElementException("PairwiseIterator"); //$NON-NLS-1$
        }
        Object first = this.it.next();
        // An odd element at the end is paired with null, so 1, 2, 3 gives (1, 2) then (3, null).
        Object second = this.it.hasNext() ? this.it.next() : null;
        return new Association(first, second);
    }

    /**
     * Removal is not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException("PairwiseIterator"); //$NON-NLS-1$
    }
}
