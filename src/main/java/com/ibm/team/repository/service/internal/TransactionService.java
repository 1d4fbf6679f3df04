/*
 * Runs work in repository database transactions as a service. activate looks up four services and
 * reads the pool size and wait time from configuration, then builds the bootstrapping database.
 * Every other method delegates to that database, so calls are valid only between activate and
 * deactivate. Public ITransactionRunnable blocks are wrapped as IRepositoryRunnable adapters that
 * ignore the data mediator. Tasks queued with a component id, task id and parameters are handed to
 * the database to run after the outermost transaction.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterService;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import org.eclipse.emf.ecore.EObject;

public class TransactionService extends AbstractService implements ITransactionService, IInternalTransactionService {

    /**
     * Configuration keys read as integers in activate and passed as the pool's maximum entries and
     * maximum wait in milliseconds.
     */
    private static final String POOL_SIZE = "rdb.mediator.pool.size"; //$NON-NLS-1$
    private static final String WAIT_MS = "rdb.mediator.pool.wait"; //$NON-NLS-1$

    private IRepositoryDatabase repositoryDatabase;

    @Override
    protected void activate() {
        ICounterService counterService = getService(IStateCacheCounterService.class);
        
        IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
    
        IInternalAsynchronousTaskSchedulerService taskScheduler = getService(IInternalAsynchronousTaskSchedulerService.class);
    
        IConnectionPoolService connectionService = getService(IConnectionPoolService.class);
    
        int maxEntries = getIntegerConfigProperty(POOL_SIZE);
        int maxWaitMs = getIntegerConfigProperty(WAIT_MS);
    
        repositoryDatabase = RepositoryDatabase.initBootstrappingDatabase(cmpms, maxEntries, maxWaitMs,
                counterService, taskScheduler, connectionService);
    }

    @Override
    protected void deactivate() {
        // The field is nulled even if uninitialization throws, so the service never keeps a
        // reference to a torn-down database.
        try {
            RepositoryDatabase.uninitializeDatabase(repositoryDatabase);
        } finally {
            repositoryDatabase = null;
        }
    }

    @Override
    public final void checkValidTransaction(int validTxnMask) {
        int txnType = repositoryDatabase.currentTransactionType();
        if ((txnType & validTxnMask) != 0) {
            return;
        } else {
            throw new IllegalStateException("Illegal transaction in progress for service method call."); //$NON-NLS-1$
        }
    }

    @Override
    public final <T> T runInTransaction(boolean readOnly, final ITransactionRunnable<T> block)
            throws TeamRepositoryException {

        IRepositoryRunnable<T> runnable = createRepositoryRunnable(block);

        T result = runInTransaction(readOnly, runnable);

        return result;
    }

    @Override
    public final <T> T runReadUncommittedTransaction(final ITransactionRunnable<T> block)
            throws TeamRepositoryException {

        IRepositoryRunnable<T> runnable = createRepositoryRunnable(block);

        T result = runReadUncommittedTransaction(runnable);

        return result;
    }

    public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> block) throws TeamRepositoryException {
        E result = repositoryDatabase.runInTransaction(readOnly, block);
        return result;
    }

    public <E> E runReadUncommittedTransaction(IRepositoryRunnable<E> block) throws TeamRepositoryException {
        E result = repositoryDatabase.runInReadUncommittedTransaction(block);
        return result;
    }

    public <E> E runExclusive(IRepositoryRunnable<E> block) throws TeamRepositoryException {
        E result = repositoryDatabase.runExclusive(block);
        return result;
    }

    public int currentTransactionType() {
        return repositoryDatabase.currentTransactionType();
    }

    public void queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) {
        repositoryDatabase.queuePostOutermostTransactionTask(componentId, taskId, parameters);
    }

    /**
     * The mediator argument is dropped, and any TeamRepositoryException from block.run propagates
     * unchanged to the caller of the transaction.
     */
    private <T> IRepositoryRunnable<T> createRepositoryRunnable(final ITransactionRunnable<T> block) {
        return new IRepositoryRunnable<T>() {

            public T run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return block.run();
            }
        };
    }

    public ITransactionStatus getCurrentTransactionStatus() {
        return repositoryDatabase.getCurrentTransactionStatus();
    }

    /**
     * Delegates unchanged to queuePostOutermostTransactionTask.
     */
    public void executeTaskAfterCurrentOutermostTransaction(final String componentId, final String taskId,
            final EObject[] parameters) {
        queuePostOutermostTransactionTask(componentId, taskId, parameters);
    }

}
