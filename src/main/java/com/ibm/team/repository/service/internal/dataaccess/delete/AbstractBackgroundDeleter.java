package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Deletes an owner's dependent rows in batches: select up to MAX_ROWS keys, delete each key with
 * its own statement, then optionally mark the owner as done. numDeleted counts work across
 * retries, so one instance holds state and is not meant to be shared by concurrent runs.
 */
public abstract class AbstractBackgroundDeleter {
    private final int MAX_ROWS = 64;
    private final int MAX_LOOPS = 10;
    private final int LOOP_DELAY = 1000;
    
    static final String SQLSTATE40 = "40";
    static final String SQLSTATE57 = "57";
    static final String SQLSTATE02 = "02";
    private final String ownerIdValue;
    private int numDeleted = 0;
    
    private final List<String> keys = new ArrayList<String>(MAX_ROWS);

    /**
     * Create a new cleanup.
     * @param ownerIdValue UUID value of the owning item.
     */
    protected AbstractBackgroundDeleter(String ownerIdValue) {
        this.ownerIdValue = ownerIdValue;
    }
    
    /**
     * Do the cleanup in a background thread.  If it fails because of a timeout 
     * or deadlock, it will retry up to MAX_LOOPS times, as long as progress 
     * is being made.
     * @throws SQLException
     * @throws InternalRepositoryException 
     */
    public boolean run(Connection conn, RepositoryQueryRewriter rewriter) throws SQLException, InternalRepositoryException
    {
        // Auto-commit makes each single-row delete its own transaction, so work done before a
        // deadlock or timeout stays done and is counted as progress on the next attempt.
        conn.setAutoCommit(true);
        conn.setTransactionIsolation(RepositoryDatabase.getCurrentDatabase().getDbProvider().readUncommitted());

        // Try to clean up, with retries for timeout and deadlock
        int loop = 1;
        while (loop <= MAX_LOOPS) {
            // Snapshot used after a failure to tell whether this attempt deleted anything at all.
            int initialNumDeleted = numDeleted;
            try {
                doIt(conn, rewriter);
                // If we get here, then we're finished and don't need to retry.
                return true;
            }
            catch (SQLException e) {
                // Only SQLSTATE classes 40 and 57 are retried; every other state is rethrown to
                // the caller.
                if (e.getSQLState().startsWith(SQLSTATE40)
                 || e.getSQLState().startsWith(SQLSTATE57)) {
                    // If we're making progress, then reset the retry count.
                    // If we take a break and nothing is making progress, then give
                    // up and exit.  Otherwise sleep for a second the first
                    // time around, two seconds the second time, etc.
                    try {
                        // The delay grows with the attempt count: 1000 ms, then 2000 ms, up to
                        // 10000 ms on the tenth attempt.
                        Thread.sleep(LOOP_DELAY * loop);
                    }
                    catch (InterruptedException e1) {
                        // Restore the interrupt flag so callers can still see it, and report the
                        // cleanup as unfinished.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                    if (initialNumDeleted < numDeleted) {
                        // If we were able to delete more with this attempt than with
                        // the last one, then reset the loop count.  Otherwise, we haven't
                        // made any progress, so we want to give up sooner rather than
                        // extend the delay indefinitely.
                        loop = 0;
                    }
                    loop++;
                    continue;
                }
                else {
                    throw e;
                }
            }
        }
        // Reached only after MAX_LOOPS consecutive attempts that made no progress.
        return false;
    }

    /**
     * Loops until the select finds no keys, then marks the work done. Any non-02 SQLException
     * leaves the unprocessed keys in the list, and selectKeys resumes from them on retry instead
     * of querying again.
     */
    private void doIt(Connection conn, RepositoryQueryRewriter rewriter)
        throws SQLException
    {
        // Delete one row at a time, in cases where someone else
        // has gotten to the data first or where other parties
        // are simultaneously doing deletions.
        while (selectKeys(conn, rewriter)) {
            for (Iterator<String> itr = keys.iterator(); itr.hasNext(); ) {
                String key = itr.next();
                try {
                    // Delete the row with this key. Assume that the row is deleted, even
                    // with optimistic locking, unless we get a DEADLOCK or TIMEOUT.
                    deleteWithKey(conn, rewriter, key);
                }
                catch (SQLException e) {
                    // Class 02 (no data) means the row was already gone; it is counted like a
                    // successful delete.
                    if (e.getSQLState().startsWith(SQLSTATE02)) {
                        // This error is usually an optimistic locking failure - row was already deleted
                        // No big deal.  Anything else throws.
                    }
                    else {
                        throw e;
                    }
                }
                ++numDeleted;  // Keep track of work done, even if we lost to optimistic locking.
                itr.remove();
            }
        }

        // Now the dependent content has been deleted, mark the cleanup as being done.
        markWorkDone(conn);
        // Also counts as progress, so a failure in a later attempt still resets the retry count.
        ++numDeleted;  // completely done!
    }
    
    /**
     * Runs the optional done statement with the owner id as its only parameter; a null statement
     * means there is nothing to mark.
     */
    private void markWorkDone(Connection conn)
        throws SQLException
    {
        final String sql = getDoneStatement();
        if (sql == null) {
            return;
        }

        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            ps.setString(1, ownerIdValue);
            ps.executeUpdate();
            // Closed and nulled here so the finally block does not close it twice; close failures
            // in the finally are ignored.
            ps.close();
            ps = null;
        }
        catch (UncheckedRepositoryException e) {
            // Unwraps a wrapped SQLException so run() can inspect its SQLSTATE and decide whether
            // to retry.
            TeamRepositoryException tre = e.getCause();
            if (tre != null && tre.getCause() instanceof SQLException) {
                SQLException e2 = (SQLException) tre.getCause();
                throw e2;
            }
            throw e;
        }
        finally {
            if (ps != null) {
                try {
                    ps.close();
                    ps = null;
                }
                catch (SQLException e) {
                }
            }
        }
    }

    /**
     * The select and delete SQL are passed through the rewriter before preparing, but the done
     * statement is not.
     */
    private int deleteWithKey(Connection conn, RepositoryQueryRewriter rewriter, String key)
        throws SQLException
    {
        final String sql = rewriter.rewriteQuery(getDeleteStatement());
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            deleteWithKeySetParameters(ps, key);
            int rows = ps.executeUpdate();
            ps.close();
            ps = null;
            return rows;
        }
        catch (UncheckedRepositoryException e) {
            TeamRepositoryException tre = e.getCause();
            if (tre != null && tre.getCause() instanceof SQLException) {
                SQLException e2 = (SQLException) tre.getCause();
                throw e2;
            }
            throw e;
        }
        finally {
            if (ps != null) {
                try {
                    ps.close();
                    ps = null;
                }
                catch (SQLException e) { }
            }
        }
    }

    private boolean selectKeys(Connection conn, RepositoryQueryRewriter rewriter)
        throws SQLException
    {
        // Leftover keys from a failed attempt are reused rather than re-selected.
        if (keys.size() > 0) {
            return true;  // still some left in the list
        }

        final String query = rewriter.rewriteQuery(getSelectStatement());
        PreparedStatement ps = conn.prepareStatement(query);
        try {
            selectKeysSetParameters(ps);
            // Caps each batch at MAX_ROWS (64) keys, matching the list's initial capacity.
            ps.setMaxRows(MAX_ROWS);
            final ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                final String key = rs.getString(1);
                keys.add(key);
            }
            ps.close();
            ps = null;
            return keys.size() > 0;  // returns true if there is something to be deleted
        }
        catch (UncheckedRepositoryException e) {
            TeamRepositoryException tre = e.getCause();
            if (tre != null && tre.getCause() instanceof SQLException) {
                SQLException e2 = (SQLException) tre.getCause();
                throw e2;
            }
            throw e;
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            if (ps != null) {
                try {
                    ps.close();
                    ps = null;
                }
                catch (SQLException e) { }
            }
        }
    }

    /**
     * Get the SQL to select the keys of the dependent data rows.
     */
    protected abstract String getSelectStatement();
    
    /**
     * Get the SQL to delete all rows of data for a single dependent data item.
     */
    protected abstract String getDeleteStatement();
    
    /**
     * Get the SQL to mark owning item dependent data cleanup is done.
     * @return null if there is no SQL needed. 
     */
    protected abstract String getDoneStatement();
    
    /**
     * Set parameters into select statement.
     * Override to customize.
     */
    protected void selectKeysSetParameters(PreparedStatement ps) throws SQLException {
        ps.setString(1, ownerIdValue);
    }
    
    /**
     * Set parameters into delete statement.
     * Override to customize.
     */
    protected void deleteWithKeySetParameters(PreparedStatement ps, String key) throws SQLException {
        ps.setString(1, key);
    }
}
