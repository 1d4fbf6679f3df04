package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks from a node up through its parents to the root, the node and the root included.
 */
@SuppressWarnings("rawtypes")
public class DoToRootTreeIterator implements Iterator {

    /** The node that next() answers; null at the end. */
    protected DoubleLinkTreelike current;

    /**
     * Starts the walk at the node.
     */
    public DoToRootTreeIterator(DoubleLinkTreelike aNode) {
        super();
        // A null start node gives an empty walk.
        this.current = aNode;
    }

    /**
     * Answers true while nodes remain.
     */
    public boolean hasNext() {
        return this.current != null;
    }

    /**
     * Answers the next node up.
     */
    public Object next() {
        if (this.current == null) {
            throw new NoSuchElementException("DoToRootTreeIterator"); //$NON-NLS-1$
        }
        DoubleLinkTreelike answer = this.current;
        // Moving to the parent before answering means the root, whose parent is null, is answered
        // last and then ends the walk.
        this.current = answer.parent();
        return answer;
    }

    /**
     * Removal is not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException("DoToRootTreeIterator"); //$NON-NLS-1$
    }
}
