/*
 * Runs units of repository work inside JDBC transactions and keeps the current transaction of each
 * thread in a thread-local. The outermost call on a thread takes the shared or the exclusive side
 * of a read-write lock, then runs its block on a pooled connection with a pooled mediator. It
 * prepares the connection for its transaction kind, runs the block, then commits or rolls back.
 * Nested calls skip all of that: they reuse the outer transaction's mediator and status and run
 * only their block. The shared status records the outcome and then runs tasks queued during the
 * transaction. A static bootstrapping instance can be created, started and stopped through
 * synchronized static methods.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.FutureValue;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.ContentService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.lang.ref.ReferenceQueue;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

/**
 * Runs repository work inside database transactions, nesting inner transactions
 * within the outermost one on the same thread.
 **/
public class RepositoryDatabase implements IRepositoryDatabase {

    /**
     * Outcome of one outermost transaction, shared by every transaction nested inside it. The
     * value becomes TRUE after a normal end and FALSE after a failure, and the queued tasks run
     * once it is set. Methods that set the value must be called from the thread that created the
     * status.
     */
    private static class Status extends FutureValue<Boolean> implements ITransactionStatus {
        /**
         * Tasks queued while the transaction runs. The list is replaced by null in done(), so
         * nothing can be added afterwards; the isDone() check when queuing rejects late calls
         * first.
         */
        private Collection<Task> pendingPostOutermostTasks = new LinkedList<Task>();

        /**
         * Set by txnEnding() just before the commit or rollback, so isDone(true) knows a final
         * outcome is imminent and worth waiting for.
         */
        private volatile boolean atEndOfTxn = false;

        private final byte txnType;

        private IInternalAsynchronousTaskSchedulerService schedulerService;

        /**
         * The type is read once from the outermost transaction, so nested transactions of another
         * subclass still report the outer kind here.
         */
        public Status(IInternalAsynchronousTaskSchedulerService scheduler, Transaction outermostTransaction) {
            schedulerService = scheduler;
            txnType = outermostTransaction.getType();
        }

        public byte transactionType() {
            return txnType;
        }

        /**
         * Always refuses, so callers cannot cancel the outcome; only the transaction thread
         * decides it.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        /**
         * A second call on the same status throws, so each outermost transaction can mark its end
         * at most once.
         */
        public void txnEnding() {
            if (!isCreatorThread())
                throw new IllegalStateException(CALL_FROM_TX_THREAD_MSG);
            if (atEndOfTxn)
                throw new IllegalStateException(CALL_TX_END_ONCE_MSG);
            atEndOfTxn = true;
        }

        /**
         * Called only after the commit or rollback call returned without an exception.
         */
        public void txnSucceeded() {
            if (!isCreatorThread())
                throw new IllegalStateException(CALL_FROM_TX_THREAD_MSG);
            super.set(Boolean.TRUE);
        }

        /**
         * Returns at once if an outcome is already set, so a success recorded by txnSucceeded() is
         * never overwritten with FALSE. This lets callers invoke it from finally blocks and
         * failure paths as often as they like.
         */
        public void txnComplete() {
            if (isDone())
                return;
            if (!isCreatorThread())
                throw new IllegalStateException("Must only call from txn thread!"); //$NON-NLS-1$
            super.set(Boolean.FALSE);
        }

        /**
         * The contributor identity is captured now, from the queuing thread's service context,
         * because the task runs later. Throws if called from another thread or after the outcome
         * is set.
         */
        public void queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) {
            if (!isCreatorThread())
                throw new UnsupportedOperationException(CALL_FROM_TX_THREAD_MSG);
            if (isDone())
                throw new UnsupportedOperationException(CALL_ONLY_DURING_TX_MSG);
            UUID contributorHandle = TeamServiceContext.getCurrent().getContributorUUID();
            String contributorId = TeamServiceContext.getCurrent().getUserid();
            Task task = new Task(componentId, taskId, parameters, contributorId, contributorHandle);

            pendingPostOutermostTasks.add(task);
        }

        // Runs the queued post-transaction tasks once the outcome has been set.
        @Override
        protected void done() {
            memoryAnchor = null; // we're done with it
            // Only TRUE counts as success; FALSE means the transaction failed or was rolled back
            // on error.
            boolean succeeded = getIfSet() == Boolean.TRUE;
            // Write and exclusive transactions report type 4. Read (2) and read-uncommitted (8)
            // transactions therefore reach the scheduler with readOnly true.
            boolean readOnly = transactionType() != 4;
            IInternalAsynchronousTaskSchedulerService scheduler = schedulerService;

            for (Task task : pendingPostOutermostTasks) {
                String componentId = task.getComponentId();
                String taskId = task.getTaskId();
                EObject[] parameters = task.getParameters();
                UUID contributorHandle = task.getContributorHandle();
                String contributorId = task.getContributorId();
                // A TeamRepositoryException from one task is logged and the loop moves on to the
                // next task.
                try {
                    scheduler.executeTaskNow(componentId, taskId, parameters, succeeded, readOnly, contributorId, contributorHandle);
                } catch (TeamRepositoryException e) {
                    String message = NLS.bind(POST_TX_ERROR_MSG, taskId, new Object[] { componentId });
                    logger.error(message, e);
                }
            }
            // Dropping the list and scheduler releases them. Together with the isDone() check in
            // queuePostOutermostTransactionTask, this means tasks are only accepted before the
            // outcome is set.
            pendingPostOutermostTasks = null;
            schedulerService = null;
        }

        /**
         * With waitIfEnding false, this is a plain check. With it true, the caller blocks only if
         * the transaction has already entered its commit or rollback. Example: a caller polling
         * during the block gets false at once, while one polling just after txnEnding() waits for
         * the final value.
         */
        public boolean isDone(boolean waitIfEnding) throws InterruptedException {
            boolean result = isDone();
            if (result)
                return true;

            if (!waitIfEnding)
                return false;

            if (!atEndOfTxn)
                return false;

            get(); // blocks until the outcome is set
            return isDone();
        }

        /**
         * Shared referent handed to every MemoryAnchor created by this status. done() drops it, so
         * after completion the status no longer refers to it.
         */
        private volatile Object memoryAnchor = new Object();

        /**
         * A null queue is rejected. After the outcome is set this returns null instead of an
         * anchor, so callers must handle null.
         */
        public <T> MemoryAnchor<T> createMemoryAnchor(T context, ReferenceQueue<Object> q) {
            if (q == null)
                throw new IllegalArgumentException(REF_QUEUE_MSG);
            Object ma = memoryAnchor;
            if (ma == null) // Status is done and no longer hands out anchors
                return null;
            MemoryAnchor<T> result = new ITransactionStatus.MemoryAnchor<T>(context, ma, q);
            return result;
        }

    }

    static final String NO_CURRENT_DB_MSG = Messages.getServerString("RepositoryDatabase.noCurrentDb"); //$NON-NLS-1$
    static final String INNER_RUNNING_BEFORE_OUTER_STARTED_MSG =
        Messages.getServerString("RepositoryDatabase.innerTxRunningBeforeOuter"); //$NON-NLS-1$
    static final String INNER_RUNNING_AFTER_OUTER_FINISHED_MSG =
        Messages.getServerString("RepositoryDatabase.innerTxRunnintAfterOuter"); //$NON-NLS-1$

    static final String UNABLE_TO_GET_LOCK_MSG = Messages.getServerString("RepositoryDatabase.unableToGetLock"); //$NON-NLS-1$
    static final String INTERRUBPTED_WAITINGFOR_LOCK_MSG =
        Messages.getServerString("RepositoryDatabase.waitingForLock"); //$NON-NLS-1$
    static final String INNER_TX_CANNOT_BE_NESTED_MSG =
        Messages.getServerString("RepositoryDatabase.cannotBeNested"); //$NON-NLS-1$
    static final String TX_BEGINNING_MSG = Messages.getServerString("RepositoryDatabase.beginningOne"); //$NON-NLS-1$
    static final String FAILED_TXN_MODE_MSG =
        Messages.getServerString("RepositoryDatabase.failedToPrepare"); //$NON-NLS-1$
    static final String TX_FAILED_TO_COMPLETE_MSG =
        Messages.getServerString("RepositoryDatabase.failedToComplete"); //$NON-NLS-1$
    static final String SQLWARNING_MSG = Messages.getServerString("RepositoryDatabase.sqlWarning"); //$NON-NLS-1$

    static final String FAILED_TO_LOG_SQL_MSG = Messages.getServerString("RepositoryDatabase.failedToLog"); //$NON-NLS-1$

    static final String TX_COMPLETING_MSG = Messages.getServerString("RepositoryDatabase.completingOne");//$NON-NLS-1$
    static final String FAILED_TO_COMPLETE_TX_MSG =
        Messages.getServerString("RepositoryDatabase.failedToCompleteDbTx"); //$NON-NLS-1$

    /**
     * Logged at debug level around the commit of write transactions and around rollbacks, to mark
     * transaction ends in the log.
     */
    static final String ROLLBACK_MARKER = ">>>>>>>>>>>>>>>>>>REPO ROLLBACK<<<<<<<<<<<<<<<<<<<<<<"; //$NON-NLS-1$
    static final String COMMIT_MARKER = ">>>>>>>>>>>>>>>>>>REPO COMMIT<<<<<<<<<<<<<<<<<<<<<<";//$NON-NLS-1$

    static final String CALL_FROM_TX_THREAD_MSG =
        Messages.getServerString("RepositoryDatabase.callFromTxThread");//$NON-NLS-1$
    static final String CALL_TX_END_ONCE_MSG = Messages.getServerString("RepositoryDatabase.callEndOnce");//$NON-NLS-1$
    static final String CALL_ONLY_DURING_TX_MSG =
        Messages.getServerString("RepositoryDatabase.callDuringTx");//$NON-NLS-1$
    static final String POST_TX_ERROR_MSG =
        Messages.getServerString("RepositoryDatabase.errorInPostTxTask");//$NON-NLS-1$

    static final String REF_QUEUE_MSG =
        Messages.getServerString("RepositoryDatabase.refQueue");//$NON-NLS-1$

    private static Log logger = LogFactory.getLog(RepositoryDatabase.class);

    /**
     * Process-wide instance guarded by the class monitor through the three synchronized static
     * methods below.
     */
    private static RepositoryDatabase BOOTSTRAPPING_DATABASE = null;

    /**
     * Creates the instance only on the first call; later calls ignore their arguments but still
     * call start() again, which re-registers the connection pool and metadata service with
     * ItemTypesToDBIDs.
     */
    public synchronized static RepositoryDatabase initBootstrappingDatabase(IComponentMetadataProviderManagerService cmpms, int maxEntries, int maxWaitMs, ICounterService counterService, IInternalAsynchronousTaskSchedulerService schedulerService, IConnectionPoolService connectionService) {
        if (BOOTSTRAPPING_DATABASE == null)
            BOOTSTRAPPING_DATABASE = new RepositoryDatabase(cmpms, maxEntries, maxWaitMs, counterService, schedulerService, connectionService);
        BOOTSTRAPPING_DATABASE.start();
        return BOOTSTRAPPING_DATABASE;
    }

    public synchronized static RepositoryDatabase getBootstrappingDatabase() {
        return BOOTSTRAPPING_DATABASE;
    }

    /**
     * Any RepositoryDatabase passed in is stopped, but the static instance is cleared only when it
     * is that same object. Objects of other IRepositoryDatabase types are ignored.
     */
    public synchronized static void uninitializeDatabase(IRepositoryDatabase db) {
        if (!(db instanceof RepositoryDatabase))
            return;

        RepositoryDatabase rdb = (RepositoryDatabase) db;
        rdb.stop();

        if (BOOTSTRAPPING_DATABASE != db)
            return;

        // Release the bootstrap database which was just stopped
        BOOTSTRAPPING_DATABASE = null;
    }

    /**
     * Thread-specific transaction information
     */
    private static final ThreadLocal<Transaction> threadLocalTransaction = new ThreadLocal<Transaction>();

    /**
     * Returns the innermost transaction running on the calling thread, or null when none is
     * active.
     */
    private static Transaction getCurrentTransaction() {
        return threadLocalTransaction.get();
    }

    private static void setCurrentTransaction(Transaction txn) {
        threadLocalTransaction.set(txn);
    }

    /**
     * Only works from inside a transaction block. Every transaction, nested or not, carries the
     * database that created it.
     */
    public static IRepositoryDatabase getCurrentDatabase() {
        Transaction t = getCurrentTransaction();
        if (t == null)
            throw new IllegalStateException(NO_CURRENT_DB_MSG);
        return t.database;
    }

    /**
     * Admission control for transactions. Exclusive transactions take the write
     * lock; all other transactions share the read lock.
     */
    private final ReadWriteLock parallelOrExclusiveLock = new ReentrantReadWriteLock();

    /**
     * Taken from the mediator pool after construction, so lock waits and mediator waits share the
     * same bound.
     */
    private final int maxWaitMilliseconds;

    private final IInternalAsynchronousTaskSchedulerService schedulerService;

    private final IDbProvider provider;

    /**
     * Pool of mediators handed out to outermost transactions
     */
    private final RdbMediatorPool mediatorPool;

    private final IConnectionPoolService connectionPoolService;

    public RepositoryDatabase(IComponentMetadataProviderManagerService cmpms, int maxEntries, int maxWaitMs, ICounterService counterService, IInternalAsynchronousTaskSchedulerService scheduler, IConnectionPoolService connectionService) {
        mediatorPool = new RdbMediatorPool(cmpms, maxEntries, maxWaitMs, counterService);

        maxWaitMilliseconds = mediatorPool.getMaxWaitMilliseconds();

        schedulerService = scheduler;

        provider = cmpms.getDbProvider();

        connectionPoolService = connectionService;
    }

    public IInternalAsynchronousTaskSchedulerService getScheduler() {
        return schedulerService;
    }

    /**
     * Publishes this database's connection pool and metadata service to the global
     * ItemTypesToDBIDs state; stop() clears that state again.
     */
    private void start() {
        ItemTypesToDBIDs.INSTANCE.setState(connectionPoolService, mediatorPool.getMetadataProviderManagerService());
}

    /**
     * Clears the global type mapping state before deactivating the mediator pool.
     */
    private void stop() {
        ItemTypesToDBIDs.INSTANCE.setState(null, null);
        mediatorPool.deactivate();
    }

    public IDbProvider getDbProvider() {
        return provider;
    }

    /**
     * Returns 1 when no transaction is active on this thread; otherwise the type of the innermost
     * transaction: 2 for read, 4 for write and exclusive, 8 for read-uncommitted.
     */
    public byte currentTransactionType() {
        Transaction txn = getCurrentTransaction();
        if (txn == null)
            return 1;
        return txn.getType();
    }

    /**
     * Nested transactions return their outermost transaction's status, because the constructor
     * shares it.
     */
    public ITransactionStatus getCurrentTransactionStatus() {
        Transaction txn = getCurrentTransaction();
        if (txn == null)
            return null;
        return txn.getStatus();
    }

    /**
     * Returns false without queuing when no transaction is active. The status may still throw if
     * it has already finished.
     */
    public boolean queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) {
        Transaction txn = getCurrentTransaction();
        if (txn == null)
            return false;
        Status status = txn.getStatus();

        status.queuePostOutermostTransactionTask(componentId, taskId, parameters);
        return true;
    }

    public <E> E runInTransaction(boolean readOnly, final IRepositoryRunnable<E> txBlock)
            throws TeamRepositoryException {
        // Read and write transactions both use the shared side of the lock, so they run alongside
        // each other but never alongside an exclusive transaction. Only outermost transactions
        // actually acquire it.
        Lock parallelLock = getParallelLock();

        final Transaction outerTxn = getCurrentTransaction();

        Transaction<E> txn;
        // The constructor checks nesting against the current transaction and may throw before
        // anything runs. Example: a write request inside a read transaction fails, because
        // WriteTransaction is not a subclass of ReadTransaction.
        if (readOnly)
            txn = new ReadTransaction<E>(this, outerTxn, txBlock);
        else
            txn = new WriteTransaction<E>(this, outerTxn, txBlock);

        E result = runTransaction(txn, parallelLock);

        return result;
    }

    public <E> E runInReadUncommittedTransaction(final IRepositoryRunnable<E> txBlock)
            throws TeamRepositoryException {
        Lock parallelLock = getParallelLock();

        final Transaction outerTxn = getCurrentTransaction();

        // ReadUncommittedTransaction is a subclass of every other kind, so it can nest inside any
        // of them, but only another read-uncommitted transaction may nest inside it.
        Transaction<E> txn = new ReadUncommittedTransaction<E>(this, outerTxn, txBlock);

        E result = runTransaction(txn, parallelLock);

        return result;

    }

    /**
     * The write lock waits until no other outermost transaction holds either side of the lock.
     * Only an exclusive transaction may nest another exclusive one, since every other kind is a
     * subclass of it.
     */
    public <E> E runExclusive(IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
        final Lock exclusiveLock = getExclusiveLock();

        final Transaction outerTxn = getCurrentTransaction();

        Transaction<E> txn = new WriteExclusiveTransaction<E>(this, outerTxn, txBlock);
        return runTransaction(txn, exclusiveLock);
    }

    /**
     * Outermost transactions run the full lifecycle; nested ones only run their block on the
     * shared mediator and leave commit or rollback to the outermost transaction.
     */
    private <E> E runTransaction(final Transaction<E> txn, final Lock txnLock) throws TeamRepositoryException {
        E result;
        if (txn.outerTxn == null) {
            // Set before locking so that code reached from the block, and nested calls, see this
            // transaction. It is always reset to null in the finally below.
            setCurrentTransaction(txn);
            Status status = txn.getStatus();
            try {
                try {

                    // Throws when the lock is not granted within the wait bound. Because the
                    // thread-local is already set, the finally blocks still clear it and mark the
                    // status FALSE.
                    tryLock(txnLock, maxWaitMilliseconds);
                    try {
                        // Start, run and finish happen in this order on one connection. Start
                        // binds the mediator, run sets the block flags used by nesting checks, and
                        // finish commits or rolls back and returns the mediator.
                        result = connectionPoolService.withCurrentConnection(new IConnectionRunnable<E>() {
                            public E run(Connection txConnection) throws TeamRepositoryException {
                                txn.startTransaction(txConnection);

                                E result = txn.run();

                                txn.finishTransaction();

                                return result;
                            }
                        });
                    } finally {
                        // The lock is released whether or not the transaction succeeded, before
                        // post-processing runs.
                        txnLock.unlock();
                    }
                    // Reached only when the transaction completed without throwing.
                    txn.postProcess();
                } finally {
                    // The thread-local is cleared and the content delete list erased even on
                    // failure, so the next transaction on this thread starts clean.
                    setCurrentTransaction(null);
                    ContentService.eraseContentToDeleteList();
                }
            } finally {
                // Last step for every outermost run: if nothing set an outcome, for example after
                // a lock timeout, it becomes FALSE here, which triggers the queued tasks.
                status.txnComplete();
            }
        } else {
            // A nested block may only run while the outer block is executing. Example: the outer
            // has set startedTxBlock but not yet finishedTxBlock.
            if (!txn.outerTxn.startedTxBlock)
                throw new InternalRepositoryException(INNER_RUNNING_BEFORE_OUTER_STARTED_MSG);

            if (txn.outerTxn.finishedTxBlock)
                throw new InternalRepositoryException(INNER_RUNNING_AFTER_OUTER_FINISHED_MSG);

            setCurrentTransaction(txn);

            try {
                txn.startedTxBlock = true;
                // Runs directly on the shared mediator: there is no lock, no connection
                // preparation, and no call to failed(), because nested transactions have no
                // mediator pool.
                result = txn.txBlock.run(txn.txMediator);
            } finally {
                // Marks the nested block finished, so further blocks nested in it are refused, and
                // restores the outer transaction as current even when the block threw.
                txn.finishedTxBlock = true;
                setCurrentTransaction(txn.outerTxn);
            }
        }

        return result;
    }

    /**
     * Return the exclusive lock. This method does not acquire the lock.
     */
    private Lock getExclusiveLock() {
        Lock l = parallelOrExclusiveLock.writeLock();
        return l;
    }

    /**
     * Returns the shared side of the lock without acquiring it; runTransaction acquires it only
     * for outermost transactions.
     */
    private Lock getParallelLock() {
        Lock l = parallelOrExclusiveLock.readLock();
        return l;
    }

    /**
     * Acquire the lock or throw an exception if it cannot be acquired in the
     * specified amount of time.
     *
     * @throws InternalRepositoryException
     *             if may not be acquired
     */
    private static void tryLock(Lock lock, int ms) throws InternalRepositoryException {
        try {
            // Standard timed tryLock: with ms at zero or below it does not wait, so the call fails
            // unless the lock is free right away.
            if (!lock.tryLock(ms, TimeUnit.MILLISECONDS))
                throw new InternalRepositoryException(new TimeoutException(NLS.bind(UNABLE_TO_GET_LOCK_MSG,
                        Integer.valueOf(ms), new Object[0])));
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the interrupted wait, so code further up can
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new InternalRepositoryException(INTERRUBPTED_WAITINGFOR_LOCK_MSG);
        }
    }

    /**
     * Base for the four transaction kinds. The subclass chain WriteExclusive, Write, Read,
     * ReadUncommitted decides which kinds may nest in which, and each subclass supplies the
     * connection setup and the way the transaction ends.
     */
    private abstract static class Transaction<E> {

        protected final RepositoryDatabase database;

        protected final RdbMediatorPool mediatorPool;

        /**
         * The application runnable to be invoked
         */
        protected final IRepositoryRunnable<E> txBlock;

        /**
         * If this is a nested transaction then this refers to the transaction in effect
         * when this transaction was started
         */
        protected final Transaction outerTxn;

        protected final Status status;

        /**
         * The database mediator for this transaction, possibly inherited from an outer
         * transaction
         */
        protected IRdbRepositoryDataMediator txMediator;

        /**
         * Non-null from startTransaction until finishTransaction succeeds. finishTransaction uses
         * a non-null value to detect that completion failed.
         */
        protected Connection txConnection;

        /**
         * Set when the block starts, so nested transactions created from inside it pass the check
         * in runTransaction.
         */
        private boolean startedTxBlock = false;

        /**
         * Set once the block ends, whatever the result, so nested transactions started afterwards
         * are refused.
         */
        private volatile boolean finishedTxBlock = false;

        /**
         * A null database or block is rejected with IllegalArgumentException.
         */
        protected Transaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock)
                throws TeamRepositoryException {
            if (database == null)
                throw new IllegalArgumentException();
            if (txBlock == null)
                throw new IllegalArgumentException();
            this.txBlock = txBlock;
            this.database = database;

            if (outerTxn != null) {
                if (database != outerTxn.database)
                    throw new IllegalArgumentException();
                // The outer mediator exists only after the outer transaction's startTransaction
                // ran, so nesting is refused before that point.
                if (outerTxn.txMediator == null)
                    throw new IllegalArgumentException();
                Class innerTxnClass = this.getClass();
                Class outerTxnClass = outerTxn.getClass();

                // The inner class must equal or extend the outer class. Example: Read inside Write
                // passes; Write inside Read throws TransactionNestingException.
                if (!outerTxnClass.isAssignableFrom(innerTxnClass))
                    throw new TransactionNestingException(NLS.bind(INNER_TX_CANNOT_BE_NESTED_MSG,
                            innerTxnClass.getName(), new Object[] { outerTxnClass.getName() }));

                this.outerTxn = outerTxn;
                mediatorPool = null;
                // reuse mediator from outer transaction
                txMediator = outerTxn.txMediator;

                // Sharing the status lets tasks queued from a nested block run when the outermost
                // transaction ends.
                status = outerTxn.status;
            } else {
                mediatorPool = database.mediatorPool;
                this.outerTxn = null;
                // The status reads getType() from within this constructor. That works because each
                // subclass returns a constant that needs no other fields.
                status = new Status(database.getScheduler(), this);
            }
        }

        public Status getStatus() {
            return status;
        }

        /**
         * 4 for write and exclusive, 2 for read, 8 for read-uncommitted.
         */
        public abstract byte getType();

        /**
         * Called only for outermost transactions, since nested ones have a null mediatorPool. Any
         * failure here, checked or not, calls failed(true), which discards the mediator instead of
         * returning it and skips the rollback.
         */
        public void startTransaction(Connection connection) throws TeamRepositoryException {
            boolean prepared = false;
            try {
                txMediator = mediatorPool.getMediator();

                txMediator.setTxConnection(connection);

                txConnection = connection;

                if (logger.isDebugEnabled())
                    logger.debug(NLS.bind(TX_BEGINNING_MSG, getClass().getName(), new Object[] {
                            Integer.valueOf(txConnection.hashCode()) }));

                // Clears old warnings so that logWarnings later reports only those raised in this
                // transaction.
                txConnection.clearWarnings();

                prepareConnection();
                prepared = true;
            } catch (SQLException e) {
                throw new TeamRepositoryException(FAILED_TXN_MODE_MSG, e);
            } finally {
                if (!prepared)
                    failed(true);
            }
        }

        /**
         * Sets auto-commit, read-only and isolation on txConnection before the block runs. An
         * SQLException here fails the start.
         */
        protected abstract void prepareConnection() throws SQLException, InternalRepositoryException;

        /**
         * Runs the block on the mediator. Any exit other than a normal return, including runtime
         * exceptions, triggers failed(false), which rolls back and returns the mediator to the
         * pool.
         */
        public E run() throws TeamRepositoryException {
            boolean completed = false;
            try {
                startedTxBlock = true;
                E result = txBlock.run(txMediator);
                completed = true;
                return result;
            } catch (UncheckedRepositoryException e) {
                /*
                 * If our txBlock threw an exception through a caller then we'll get an
                 * unchecked version. Cast it back to checked.
                 */
                TeamRepositoryException tre = e.getCause();
                // Unwraps the checked exception that was tunnelled through code unable to throw
                // it, so callers see the original TeamRepositoryException.
                throw tre;
            } catch (StaleDataException e) {
                throw e; // StaleDataException is not logged.
            } catch (TeamRepositoryException e) {
                logger.debug(NLS.bind(TX_FAILED_TO_COMPLETE_MSG, e, new Object[0]));
                throw e;
            } finally {
                // Set even when the block throws, so nested transactions cannot start afterwards.
                finishedTxBlock = true;
                if (!completed)
                    failed(false);
            }
        }

        /**
         * The order is: hook, then commit or rollback, then success hook. txConnection is nulled
         * only after all of them pass, so any exception along the way leaves it set and the
         * finally block calls failed(false).
         */
        public void finishTransaction() throws TeamRepositoryException {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug(NLS.bind(TX_COMPLETING_MSG, getClass().getName(), new Object[] {
                            Integer.valueOf(txConnection.hashCode()) }));
                }
                notifyOfPrepareToComplete();
                completeTransaction();
                notifyOfCompletedSuccessfully();

                try {
                    logWarnings();
                } catch (SQLException e) {
                    logger.error(FAILED_TO_LOG_SQL_MSG, e);
                }
                // Marks success for the finally check below; failures in logging warnings do not
                // fail the transaction.
                txConnection = null;
            } catch (SQLException e) {
                try {
                    logWarnings();
                } catch (SQLException e2) {
                    logger.error(FAILED_TO_LOG_SQL_MSG, e2);
                }
                throw new TeamRepositoryException(FAILED_TO_COMPLETE_TX_MSG, e);
            } catch (UncheckedRepositoryException e) {
                try {
                    logWarnings();
                } catch (SQLException e2) {
                    logger.error(FAILED_TO_LOG_SQL_MSG, e2);
                }

                TeamRepositoryException tre = e.getCause();
                throw tre;
            } finally {
                if (txConnection != null)
                    failed(false);
            }

            // Reached only on success; failure paths already released or discarded the mediator
            // through failed(), so it goes back to the pool exactly once.
            mediatorPool.releaseMediator(txMediator);
            txMediator = null;
        }

        /**
         * Only active at debug level and while a connection is bound; walks the whole SQLWarning
         * chain.
         */
        private void logWarnings() throws SQLException {
            if (!logger.isDebugEnabled() || txConnection == null)
                return;

            for (SQLWarning warning = txConnection.getWarnings(); warning != null; warning = warning.getNextWarning()) {
                logger.debug(NLS.bind(SQLWARNING_MSG, warning.getLocalizedMessage(), new Object[0]));
            }
        }

        protected abstract void completeTransaction() throws SQLException, TeamRepositoryException;

        /**
         * Runs only after a successful outermost transaction, once the lock is released.
         */
        public void postProcess() throws TeamRepositoryException {
            ContentService.cleanupTempStorage();
        }

        /**
         * Cleans up after any failure: it marks the outcome FALSE if it is unset, notifies
         * listeners, rolls back unless discard is set, and returns or discards the mediator.
         */
        private void failed(boolean discard) {

            /*
             * Just in case something went wrong
             */
            getStatus().txnComplete();

            /*
             * Notify listeners
             */
            notifyOfFailed();

            // A rollback is skipped when auto-commit is on, since there is then nothing open to
            // undo.
            if (txConnection != null && !discard) {
                try {
                    if (logger.isDebugEnabled())
                        logger.debug(ROLLBACK_MARKER);

                    if (!txConnection.getAutoCommit())
                        txConnection.rollback();
                } catch (Exception e) {
                    // A failed rollback leaves the mediator's connection state unknown, so it is
                    // discarded rather than reused.
                    discard = true;
                }
            }
            try {
                if (txMediator != null) {

                    txMediator.rolledBack();

                    // Nulling txMediator afterwards stops a second call from releasing the same
                    // mediator twice.
                    if (discard)
                        mediatorPool.discardMediator(txMediator);
                    else
                        mediatorPool.releaseMediator(txMediator);

                    txMediator = null;
                }
            } catch (TeamRepositoryException e) {
                // failures while releasing the mediator are ignored
            }
        }

        /**
         * Called by finishTransaction before completeTransaction; in this class it does nothing.
         * An exception thrown here aborts completion and leads to failed(false).
         */
        protected void notifyOfPrepareToComplete() throws TeamRepositoryException {

        }

        /**
         * Called after completeTransaction returns normally; in this class it does nothing.
         */
        protected void notifyOfCompletedSuccessfully() {

        }

        /**
         * Called from failed(); in this class it does nothing.
         */
        protected void notifyOfFailed() {

        }

        protected IDbProvider getDbProvider() {
            return database.getDbProvider();
        }

    }

    /**
     * Write transaction that holds the exclusive side of the lock. WriteTransaction,
     * ReadTransaction and ReadUncommittedTransaction all extend it and inherit its commit logic
     * unless they override it.
     */
    private static class WriteExclusiveTransaction<E> extends Transaction<E> {

        protected WriteExclusiveTransaction(RepositoryDatabase database, Transaction outerTxn,
                IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }

        /**
         * Auto-commit is turned off so that all statements of the block commit together, using the
         * read-committed isolation level the provider supplies.
         */
        @Override
        protected void prepareConnection() throws SQLException, InternalRepositoryException {
            /*
             * Auto-commit is off; the commit happens in completeTransaction().
             */
            txConnection.setAutoCommit(false);
            txConnection.setReadOnly(false);
            txConnection.setTransactionIsolation(getDbProvider().readCommitted());
        }

        @Override
        protected void completeTransaction() throws SQLException, TeamRepositoryException {
            if (logger.isDebugEnabled()) {
                logger.debug(COMMIT_MARKER);
            }
            // The mediator is notified before the status is marked ending. If the commit throws,
            // the finally block sets the outcome to FALSE and postCommitNotify is skipped.
            txMediator.preCommitNotify();
            try {
                getStatus().txnEnding();
                txConnection.commit();
                getStatus().txnSucceeded();
            } finally {
                // A no-op after txnSucceeded(); after a failed commit it records FALSE.
                getStatus().txnComplete();
            }
            txMediator.postCommitNotify();
        }

        /**
         * Same value as WriteTransaction, so the transaction type alone cannot tell exclusive from
         * plain writes.
         */
        @Override
        public byte getType() {
            return 4;
        }

    }

    /**
     * Behaves exactly like the exclusive kind but is created under the shared lock. Its place in
     * the class chain lets it nest inside an exclusive transaction but not the reverse.
     */
    private static class WriteTransaction<E> extends WriteExclusiveTransaction<E> {

        protected WriteTransaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock)
                throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }

        @Override
        public byte getType() {
            return 4;
        }
    }

    /**
     * Read transaction that never commits. It extends WriteTransaction only so that nesting checks
     * allow reads inside writes.
     */
    private static class ReadTransaction<E> extends WriteTransaction<E> {

        protected ReadTransaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock)
                throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }

        @Override
        protected void prepareConnection() throws SQLException, InternalRepositoryException {
            /*
             * The database provider decides the auto-commit mode for reads.
             */
            txConnection.setReadOnly(true);
            txConnection.clearWarnings();
            // Unlike the write kinds, auto-commit is not forced off here; the provider sets it,
            // which is why the rollback in completeTransaction checks getAutoCommit first.
            getDbProvider().setAutoCommitForReadTransactions(txConnection);
            txConnection.setTransactionIsolation(getDbProvider().readCommitted());
        }

        @Override
        protected void completeTransaction() throws SQLException {
            if (logger.isDebugEnabled()) {
                logger.debug(ROLLBACK_MARKER);
            }
            // A read ends by rolling back any open transaction, yet the outcome is still TRUE,
            // since nothing failed.
            try {
                getStatus().txnEnding();
                if (!txConnection.getAutoCommit())
                    txConnection.rollback();
                getStatus().txnSucceeded();
            } finally {
                getStatus().txnComplete();
            }
            // Runs only after the status is set without an exception; a rollback failure skips it
            // and goes through failed() instead.
            txMediator.rolledBack();
        }

        /**
         * Reported as read-only to post-transaction tasks, because it is not 4.
         */
        @Override
        public byte getType() {
            return 2;
        }
    }

    /**
     * Read transaction that may see uncommitted data. It inherits the rollback-only completion of
     * ReadTransaction, and as the last class in the chain it can nest inside every other kind.
     */
    private static class ReadUncommittedTransaction<E> extends ReadTransaction<E> {

        protected ReadUncommittedTransaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock)
                throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }

        /**
         * Unlike ReadTransaction, auto-commit is always turned off here, so completeTransaction
         * always issues a rollback.
         */
        @Override
        protected void prepareConnection() throws SQLException, InternalRepositoryException {
            /*
             * Read-only connection that may see uncommitted data.
             */
            txConnection.setAutoCommit(false);
            txConnection.setReadOnly(true);
            txConnection.setTransactionIsolation(getDbProvider().readUncommitted());
        }

        @Override
        public byte getType() {
            return 8;
        }
    }

    /**
     * Immutable record of one queued post-transaction task. It stores the parameter array as
     * passed, without copying.
     */
    private static class Task {
        private final String componentId;

        private final String taskId;

        private final EObject[] parameters;

        private final String contributorId;

        private final UUID contributorHandle;

        /**
         * Contributor id and handle come from the service context at queue time, so the scheduler
         * runs the task for whoever queued it.
         */
        public Task(String componentId, String taskId, EObject[] parameters, String contributorId, UUID contributorHandle) {
            this.componentId = componentId;
            this.taskId = taskId;
            this.parameters = parameters;
            this.contributorHandle = contributorHandle;
            this.contributorId = contributorId;
        }

        public String getComponentId() {
            return componentId;
        }

        public String getTaskId() {
            return taskId;
        }

        public EObject[] getParameters() {
            return parameters;
        }

        public String getContributorId() {
            return contributorId;
        }

        public UUID getContributorHandle() {
            return contributorHandle;
        }
    }

}
