package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks a tree depth first, each node after all of its children, children in list order.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PostOrderTreeIterator implements Iterator {

    /** Pending nodes; the top node's children are expanded when its flag is false. */
    private final List nodes = new ArrayList();

    // Kept in step with nodes: slot i tells whether the children of node i have been pushed.
    private final List expanded = new ArrayList();

    /**
     * Starts the walk at the node; the node itself comes last.
     */
    public PostOrderTreeIterator(AbstractTreeNode aNode) {
        super();
        push(aNode);
    }

    private void push(Object aNode) {
        this.nodes.add(aNode);
        this.expanded.add(Boolean.FALSE);
    }

    /**
     * Answers true while nodes remain.
     */
    public boolean hasNext() {
        return !this.nodes.isEmpty();
    }

    /**
     * Answers the next node.
     */
    public Object next() {
        if (this.nodes.isEmpty()) {
            throw new NoSuchElementException("PostOrderTreeIterator"); //$NON-NLS-1$
        }
        while (true) {
            int top = this.nodes.size() - 1;
            // An expanded node on top means all its children have already been answered, so it
            // comes next.
            if (((Boolean) this.expanded.get(top)).booleanValue()) {
                this.expanded.remove(top);
                return this.nodes.remove(top);
            }
            // Marked before its children are pushed, so it is answered when the walk comes back to
            // it; a leaf is answered on the next pass.
            this.expanded.set(top, Boolean.TRUE);
            List children = ((Treelike) this.nodes.get(top)).children();
            // Pushing children last to first leaves the first child on top, so children are
            // answered in list order.
            for (int i = children.size() - 1; i >= 0; i--) {
                push(children.get(i));
            }
        }
    }

    /**
     * Removal is not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException("PostOrderTreeIterator"); //$NON-NLS-1$
    }
}
