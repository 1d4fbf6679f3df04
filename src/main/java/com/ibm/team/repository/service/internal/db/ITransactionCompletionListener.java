package com.ibm.team.repository.service.internal.db;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Used by an application component that wishes to be notified during a DB transaction (to be executed immediately
 * prior to the commit or rollback).
 *
 */
public interface ITransactionCompletionListener {
    
    /**
     * Called before the transaction is committed or aborted to allow the application to prepare.
     * The application could decide at this point to rollback the commit and force an abort.
     * 
     * @param commit True if the transaction is commiting, false if it is being rollbacked.
     *   If the transaction is read-only, it will be rollbacked instead of commited even if this is true.
     * @throws TeamRepositoryException If the commit should be aborted.
     */
    void prepareToComplete(boolean commit) throws TeamRepositoryException;
    
    /**
     * Called after the transaction commits successfully to allow the application to cleanup
     * its internal state.
     * 
     * @param wasCompleted True if the transaction was completed - which it usually is - but
     *   False if the transaction was opened read-only. Read-only is a less expensive call than commit.
     */
    void completedSuccessfully(boolean wasCompleted);
    
    /**
     * Called if the transaction fails to commit to allow the application to cleanup
     * its internal state.
     */
    void failed();
}
