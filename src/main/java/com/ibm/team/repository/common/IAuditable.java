package com.ibm.team.repository.common;

/**
 * An item whose every saved state is kept.
 */
public interface IAuditable extends IManagedItem, IAuditableHandle {

    /**
     * Returns the state this state was derived from.
     *
     * @return the predecessor state, or <code>null</code>
     */
    IAuditableHandle getPredecessorState();

    /**
     * Returns the second state this state was merged from.
     *
     * @return the merge predecessor state, or <code>null</code>
     */
    IAuditableHandle getMergePredecessorState();
}
