package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Walks from a node up through its parents, stopping before the root.
 */
public class DoToRootMinusOneTreeIterator extends DoToRootTreeIterator {

    /**
     * Starts the walk at the node; a root node gives nothing.
     */
    public DoToRootMinusOneTreeIterator(AbstractDoubleLinkTreeNode aNode) {
        super(aNode);
    }

    /**
     * Answers true while a node below the root remains.
     */
    @Override
    public boolean hasNext() {
        // A node whose parent is null is the root, so the walk ends without answering it.
        return this.current != null && this.current.parent() != null;
    }
}
