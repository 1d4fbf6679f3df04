package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;

import java.sql.Connection;

/**
 * Adapts work that only needs the transaction's JDBC connection to an {@link IRepositoryRunnable}:
 * subclasses override {@link #run(Connection)}, and the transaction methods call
 * {@link #run(IRepositoryDataMediator)}, which hands on the mediator's connection. The result is
 * always null.
 */
public abstract class ConnectionRunnable implements IRepositoryRunnable<Object> {

    /**
     * Runs {@link #run(Connection)} with the connection of the transaction's mediator.
     *
     * @param mediator the mediator of the transaction; it must be an
     *            {@link IRdbRepositoryDataMediator}
     * @return null
     * @throws TeamRepositoryException as thrown by the work
     */
    public Object run(IRepositoryDataMediator mediator) throws TeamRepositoryException {
        // The cast throws ClassCastException for a mediator that is not an
        // IRdbRepositoryDataMediator.
        run(((IRdbRepositoryDataMediator) mediator).getTxConnection());
        // Any result of the work is dropped; the runnable always answers null.
        return null;
    }

    /**
     * Does the work on the transaction's connection; the transaction is committed or rolled back
     * by the caller.
     *
     * @param txConnection the connection of the current transaction
     * @throws TeamRepositoryException if the work fails
     */
    protected abstract void run(Connection txConnection) throws TeamRepositoryException;
}
