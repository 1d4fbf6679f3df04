package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Walks a tree level by level, starting with the node itself.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BreadthFirstTreeIterator implements Iterator {

    private final LinkedList queue = new LinkedList();

    /**
     * Starts the walk at the node.
     */
    public BreadthFirstTreeIterator(AbstractTreeNode aNode) {
        super();
        this.queue.add(aNode);
    }

    /**
     * Answers true while nodes remain.
     */
    public boolean hasNext() {
        return !this.queue.isEmpty();
    }

    /**
     * Answers the next node.
     */
    public Object next() {
        if (this.queue.isEmpty()) {
            throw new NoSuchElementException("BreadthFirstTreeIterator"); //$NON-NLS-1$
        }
        Treelike node = (Treelike) this.queue.removeFirst();
        // Children are queued behind nodes already waiting, so a whole level is answered before
        // the next starts: root A with children B and C gives A, B, C, then their children.
        this.queue.addAll(node.children());
        return node;
    }

    /**
     * Removal is not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException("BreadthFirstTreeIterator"); //$NON-NLS-1$
    }
}
