package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * @param <T> the return type of the transaction
 */
public interface ITransactionRunnable<T> {
    /**
     * The body of a transaction; its result is returned by ITransactionService.runInTransaction.
     */
    T run() throws TeamRepositoryException;
}
