package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Receives row operations ({@link IRow}) for insert, update and delete, possibly deferring and batching them.
 */
public interface IRowReceiver {

    /**
     * Locator for the row receiver of the current thread.
     */
    public static final IRowReceiverLocator Locator = new IRowReceiverLocator();

    /**
     * Keeps one row receiver per thread.
     */
    public static class IRowReceiverLocator {

        /**
         * The row receiver of the current thread.
         */
        private ThreadLocal ROW_RECEIVER = new ThreadLocal();

        /**
         * Returns the row receiver of the current thread, creating one if none exists.
         * 
         * @param conn is the live database connection.
         * 
         * @return The RowReceiver that should receive the insert/update/delete calls.
         */
        public IRowReceiver getRowReceiver(Connection conn, RepositoryQueryRewriter rewriter) throws InternalRepositoryException {

            /* Check if the thread has a thread local RowReceiver. */
            BatchingRowReceiver rr = (BatchingRowReceiver) ROW_RECEIVER.get();

            /* If a Receiver exists, validate the connection */
            if (rr != null) {
                // A reused receiver is tied to its connection, so it must be checked against the
                // caller's connection first.
                rr.validateConnection(conn);
                return rr;
            }

            // The locator only ever stores BatchingRowReceiver; the casts on get depend on this.
            rr = new BatchingRowReceiver(conn, rewriter);

            /* update the Receiver */
            ROW_RECEIVER.set(rr);

            return rr;
        }

        /**
         * Run any pending executions on the current row receiver.
         * 
         * @throws TeamRepositoryException
         */
        public void executePendingChanges() throws TeamRepositoryException {
            // The default also removes the receiver, so the next getRowReceiver creates a fresh
            // one.
            executePendingChanges(false);
        }

        /**
         * Run any pending executions on the current row receiver.
         * 
         * @throws TeamRepositoryException
         */
        public void executePendingChanges(boolean keepRowReceiver) throws TeamRepositoryException {

            BatchingRowReceiver rr = (BatchingRowReceiver) ROW_RECEIVER.get();

            /*
             * If there is no RowReceiver, there is nothing to execute.
             */
            if (rr == null) {
                return;
            }

            /* Potentially remove the existing row logger receiver. */
            if (!keepRowReceiver) {
                // Cleared before execute, so if execute throws the thread still starts with a new
                // receiver and failed rows do not run again.
                ROW_RECEIVER.set(null);
            }

            // With keepRowReceiver true the same receiver stays bound to the thread after
            // executing.
            rr.execute();
        }

        /**
         * Drop the current row receiver without executing its pending changes.
         */
        public void discardPendingChanges() {

            // Pending rows are dropped by clearing the reference, and none of them run.
            IRowReceiver rr = (IRowReceiver) ROW_RECEIVER.get();
            /*
             * If there is no RowReceiver, there is nothing to discard.
             */
            if (rr == null) {
                return;
            }
            /* Remove the existing row logger receiver. */
            ROW_RECEIVER.set(null);
        }

    } /* end of IRowReceiverLocator */

    /**
     * @return the time of the transaction.
     */
    public Timestamp transactionTime();

    /*
     * Core Handling Methods
     */

    /**
     * @param row for insertion into the database.
     */
    public void receiveInsert(IRow row) throws TeamRepositoryException;

    /**
     * @param row for an update.
     */
    public void receiveUpdate(IRow row) throws TeamRepositoryException;

    /**
     * @param row for an early update.
     */
    public void receiveEarlyUpdate(IRow row) throws TeamRepositoryException;

    /**
     * @param row for a delete.
     */
    public void receiveDelete(IRow row, int count, boolean immediate) throws TeamRepositoryException;

    /*
     * Handler Methods
     */

    /**
     * Converts information about an error into an InternalRepositoryException.
     * 
     * @return an InternalRepositoryException representing the error.
     */
    public InternalRepositoryException createIRE(String title, String sql, IRow row, SQLException sqlEx);

} /* end interface IRowReceiver */
