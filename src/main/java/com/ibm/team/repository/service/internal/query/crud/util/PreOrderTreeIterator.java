package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks a tree depth first, each node before its children, children in list order.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PreOrderTreeIterator implements Iterator {

    // The end of the list is the top of the stack; next() pops from there and pushes the popped
    // node's children on top.
    private final List stack = new ArrayList();

    /**
     * Starts the walk at the node.
     */
    public PreOrderTreeIterator(AbstractTreeNode aNode) {
        super();
        this.stack.add(aNode);
    }

    /**
     * Answers true while nodes remain.
     */
    public boolean hasNext() {
        return !this.stack.isEmpty();
    }

    /**
     * Answers the next node.
     */
    public Object next() {
        if (this.stack.isEmpty()) {
            throw new NoSuchElementException("PreOrderTreeIterator"); //$NON-NLS-1$
        }
        // The node is removed before its children are pushed, so a node is answered once and then
        // never seen again.
        Treelike node = (Treelike) this.stack.remove(this.stack.size() - 1);
        List children = node.children();
        // Children are pushed last to first so the first child ends up on top and comes out next.
        // For example, children a, b, c are pushed as c, b, a, and a is popped first.
        for (int i = children.size() - 1; i >= 0; i--) {
            this.stack.add(children.get(i));
        }
        return node;
    }

    /**
     * Removal is not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException("PreOrderTreeIterator"); //$NON-NLS-1$
    }
}
