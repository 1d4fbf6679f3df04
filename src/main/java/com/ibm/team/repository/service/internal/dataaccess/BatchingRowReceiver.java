/*
 * Queues row objects by phase, delete depth and rewritten SQL in a sorted map, then runs each
 * group through one prepared statement when execute is called. Groups run in this order: early
 * updates, deletes that are part of an update, inserts, updates, then deletes. Within a phase,
 * deeper deletes run first, and ties are ordered by SQL text. A group runs as JDBC batches of at
 * most 512 rows, or one executeUpdate per row when the provider lacks batch row counts, when any
 * row opts out, or when the group has one row. In immediate mode each row is executed as it
 * arrives instead of being queued.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.util.SqlExceptionUtils;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collects the CRUD row objects that are produce by {@link IRow row objects} and groups
 * them into batches that can be executed by the Connection.
 */
public class BatchingRowReceiver implements IRowReceiver {

    
    static final String FAILED_PREPARE_STMT_MSG = Messages.getServerString("BatchingRowReceiver.failedPrepareStatement");	//$NON-NLS-1$
    
    static final String CLOSING_STMT_MSG = Messages.getServerString("BatchingRowReceiver.closingStatement");	//$NON-NLS-1$
    
    static final String FAILED_TO_ADD_TO_BATCH_MSG = Messages.getServerString("BatchingRowReceiver.failedToAddToBatch");	//$NON-NLS-1$
    
    static final String EXECUTE_BATCH_FAILED_WITH_LEN_MSG =  Messages.getServerString("BatchingRowReceiver.executeBatchFailedResults");	//$NON-NLS-1$
    
    static final String EXECUTE_BATCH_FAILED_MSG =  Messages.getServerString("BatchingRowReceiver.executeBatchFailed");	//$NON-NLS-1$
    
    static final String CLASS = "\nClass: ";	//$NON-NLS-1$
    static final String ITEM_HANDLE = "\nItem Handle: ";	//$NON-NLS-1$
    static final String BATCHING_ROW_RECIEVER = "BatchingRowReceiver$Key("; //$NON-NLS-1$
    static final String PHASE = "phase: ";	//$NON-NLS-1$
    static final String DEPTH = ", depth: ";	//$NON-NLS-1$
    static final String COMMA_SPACE = ", ";	//$NON-NLS-1$
    static final String DOUBLE_QUOTE = "\"";	//$NON-NLS-1$
    static final String CLOSE_PAREN = ")";	//$NON-NLS-1$
    static final String BATCHING_ROW_RECIEVER_ROWS = "BatchingRowReceiver(Rows:";	//$NON-NLS-1$
    static final String NL = "\n"; //$NON-NLS-1$
    static final String TAB = "\t"; //$NON-NLS-1$
    
    /**
     * Starts from the repository property; the three-argument constructor overwrites it after
     * delegation.
     */
    private boolean immediateMode = getConfiguredImmediateMode();
    /**
     * Guards the single reset of txnTimestamp, which happens at the first group that still has
     * rows after skipped rows are removed.
     */
    private boolean haveExecuted = false;
    
    private final Connection conn;
    
    /**
     * Sorted by Key.compareTo, so execute visits groups in phase, reverse-depth, SQL order; rows
     * whose keys compare equal share one list and one statement.
     */
    private TreeMap<Key,List<IRow>> allRows = new TreeMap<Key,List<IRow>>();
    
    /**
     * Key compares phases by subtraction, so these numbers are the execution order: 1 runs before
     * 2, 2 before 3, and so on.
     */
    private static final int EARLY_UPDATE_PHASE = 1;
    private static final int EARLY_DELETE_PHASE = 2;
    private static final int INSERT_PHASE = 3;
    private static final int UPDATE_PHASE = 4;
    private static final int DELETE_PHASE = 5;
    
    /**
     * Created at construction but moved to the time of the first real execution; transactionTime
     * hands out this same object, so holders of it see that update.
     */
    private final Timestamp txnTimestamp = new Timestamp(System.currentTimeMillis());;
    
    private final boolean supportsBatchUpdates;
    private final RepositoryQueryRewriter rewriter;
    
    public BatchingRowReceiver(Connection conn, RepositoryQueryRewriter rewriter)
          throws InternalRepositoryException
    {
        this.conn = conn;
        try {
            // The answer comes from the current database's provider (getDbProvider ignores its
            // argument); false forces per-row execution for every group.
            supportsBatchUpdates = getDbProvider(conn).supportsBatchUpdatesWithRowCounts(conn);            
        } catch (SQLException e) {
           throw new InternalRepositoryException(e);
        }
        this.rewriter = rewriter;
    }
    
    public BatchingRowReceiver(Connection conn, RepositoryQueryRewriter rewriter, boolean immediateMode)
          throws InternalRepositoryException
    {
    	this(conn, rewriter);
    	// Overrides the value the delegated constructor read from configuration.
    	this.immediateMode = immediateMode;
    }

    public void validateConnection(Connection c) throws InternalRepositoryException {
        // Compares by reference, so an equivalent but distinct Connection object is rejected.
        if (c != conn) {
            throw new InternalRepositoryException("The wrong connection is being used."); //$NON-NLS-1$
        }
    }


    /**
     * Despite the name, this executes the row when immediate mode is on: the one-row list goes
     * through executeBatch and so through simulatedBatch. Returning true tells receiveRow not to
     * queue it.
     */
    private boolean isImmediate(IRow row) throws TeamRepositoryException {

    	if (!immediateMode) {
    		// not in immediate mode, just return
    		return false;
    	}

    	String stmt = row.getSQL();
    	if (row.needsRewrite()) {
    		stmt = rewriter.rewriteQuery(stmt);
    	}

    	List<IRow> rows = new ArrayList<IRow>(1);
    	rows.add(row);
    	executeBatch(stmt, rows);
    	
    	return true;
    }
    
    private void receiveRow(IRow row, int phase, int depth) throws TeamRepositoryException {

    	// If in immediate mode, always execute this row and return.
    	if (isImmediate(row)) {
    		return;
    	}

        String sql = row.getSQL();
        if (row.needsRewrite()) {
            sql = rewriter.rewriteQuery(sql);
        }
        // Rows end up in the same group only when phase, depth and rewritten SQL all match; for
        // example, two deleteItemTypeRow calls for different items yield equal keys and one
        // statement.
        Key key = new Key(phase, depth, sql);
        List<IRow> rows = allRows.get(key);
        if (rows == null) {
            rows = new LinkedList<IRow>();
            allRows.put(key, rows);
        }
        rows.add(row);
    }
    
    public void receiveEarlyUpdate(IRow row) throws TeamRepositoryException {
        receiveRow(row, EARLY_UPDATE_PHASE, 0);
    }
    
    public void receiveInsert(IRow row) throws TeamRepositoryException {
        receiveRow(row, INSERT_PHASE, 0);
    }

    public void receiveUpdate(IRow row) throws TeamRepositoryException {
        receiveRow(row, UPDATE_PHASE, 0);
    }

    public void receiveDelete(IRow row, int depth, boolean isPartOfUpdate)
          throws TeamRepositoryException
    {
        // Deletes that belong to an update go in phase 2, ahead of inserts; other deletes go in
        // phase 5, after all updates. depth orders deletes within a phase.
        int phase = isPartOfUpdate ? EARLY_DELETE_PHASE : DELETE_PHASE;
        receiveRow(row, phase, depth);
    }
    
    public void execute() throws TeamRepositoryException {
        // The map is swapped before iteration, so rows received while executing go to the next
        // execute call. If one group throws, the groups after it are no longer held anywhere.
        TreeMap<Key,List<IRow>> rowsToExecute = allRows;
        allRows = new TreeMap<Key,List<IRow>>();
        Key key = null;
        String stmt = null;
        for (Map.Entry<Key, List<IRow>> entry : rowsToExecute.entrySet()) {
            key = entry.getKey();
            stmt = key.sql;
            List<IRow> rows = entry.getValue();
            executeBatch(stmt, rows);
        }
    }
    
    private void executeBatch(String sql, List<IRow> rows)
          throws TeamRepositoryException
    {
        // This first pass removes skipped rows from the list, so later indexes match the rows
        // actually sent. One row asking not to batch switches the whole group to per-row
        // execution.
        boolean doNotBatch = !supportsBatchUpdates;
        {
            Iterator<IRow> iter = rows.iterator();
            while (iter.hasNext()) {
                IRow row = iter.next();
                if (row.skipRow()) {
                    iter.remove();
                } else {
                    doNotBatch |= row.doNotBatch();
                }
            }
        }
        // A group in which every row was skipped neither prepares a statement nor resets the
        // timestamp.
        if (rows.isEmpty()) {
            return;
        }
        if (!haveExecuted) {
            long currentTimeMillis = System.currentTimeMillis();
            txnTimestamp.setTime(currentTimeMillis);
            haveExecuted = true;
        }
        IRow firstRow = rows.get(0);
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
        } catch (SQLException ex) {
            throw createIRE(FAILED_PREPARE_STMT_MSG, sql, firstRow, ex);
        }
        try {
            // A single row gains nothing from JDBC batching, so it takes the per-row path.
            if (doNotBatch || rows.size() <= 1) {
                simulatedBatch(rows, sql, ps);
            } else {
                jdbcSupportedBatch(rows, sql, ps);
            }
            try {
                // Setting ps to null after a successful close keeps the finally block from closing
                // it again. If the batch methods threw, the finally block closes it and ignores
                // close errors so the original exception propagates.
                ps.close();
                ps = null;
            } catch (SQLException ex) {
                throw createIRE(CLOSING_STMT_MSG, sql, firstRow, ex);
            }
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                    ps = null;
                } catch (SQLException ex) {
                    // Already caught at least one exception, do not mask it, just log this one.
                    // Right now, there is nothing to log this one though.
                }
            }
        }
    }
    
    /**
     * Upper bound on commands added before each executeBatch call.
     */
    private final int MAX_BATCH_SIZE = 512;
    
    /**
     * Each pass starts at index start, adds up to MAX_BATCH_SIZE rows, executes them, checks each
     * update count against its row, then advances start. For example, 1100 rows run as passes of
     * 512, 512 and 76. The loop ends when start reaches rows.size(), which holds because skipped
     * rows are removed from the list.
     */
    public void jdbcSupportedBatch(List<IRow> rows, String sql, PreparedStatement ps)
            throws TeamRepositoryException
    {
        IRow firstRow = rows.get(0);
        int start = 0;
        do {
            Iterator<IRow> iter;
            int ndx = start;
            iter = rows.listIterator(ndx);
            while (iter.hasNext()) {
                IRow row = iter.next();
                if (row.skipRow()) {
                    iter.remove();
                } else {
                    row.setParameters(ps);
                    try {
                        ps.addBatch();
                    } catch (SQLException ex) {
                        // ndx is the list index of the row that failed to be added.
                        throw createIRE(NLS.bind(FAILED_TO_ADD_TO_BATCH_MSG, new Integer(ndx)), sql, firstRow, ex);
                    }
                    ndx++;
                    if (ndx - start == MAX_BATCH_SIZE) {
                        break;
                    }
                }
            }
            int[] results;
            try {
                results = ps.executeBatch();
            } catch (BatchUpdateException ex) {
                // The number of counts returned is taken as the position, within this pass, of the
                // failing command. For example, start 512 with 3 counts points at row 515, which
                // gets handleExecuteException. When that index is past the list, the first row is
                // reported instead.
                int[] partialResults = ex.getUpdateCounts();
                IRow row = firstRow;
                ndx = start + partialResults.length;
                if (ndx < rows.size()) {
                    row = rows.get(ndx);
                    row.handleExecuteException(ex, this);
                }
                throw createIRE(NLS.bind(EXECUTE_BATCH_FAILED_WITH_LEN_MSG, new Integer(partialResults.length)), sql, row, ex);
            } catch (SQLException ex) {
                throw createIRE(EXECUTE_BATCH_FAILED_MSG, sql, firstRow, ex);
            }
            
            // cnt is how many rows this pass added; results[i] is matched to the row at start + i.
            int cnt = ndx - start;
            iter = rows.listIterator(start);
            for (ndx = 0;  ndx < cnt;  ++ndx) {
                IRow row = iter.next();
                int count = results[ndx];
                row.validateResult(count);
            }
            
            start += cnt;
        } while (start != rows.size());
    }
    
    /**
     * Runs each unskipped row with executeUpdate and validates its count; SQL errors go to the
     * row's handleExecuteException rather than being thrown here. When the provider requires it,
     * the statement is closed after every row. Each row after the first then gets a freshly
     * prepared statement, while the first reuses the one from executeBatch.
     */
    private void simulatedBatch(List<IRow> rows, String sql, PreparedStatement ps) throws TeamRepositoryException {
        Iterator<IRow> iter = rows.iterator();
        boolean closeAfterUse = getDbProvider(conn).closePreparedStatementAfterEachExecuteUpdate();
        boolean firstTime = true;
        while (iter.hasNext()) {
            IRow row = iter.next();
            if (row.skipRow()) {
                continue;
            }
            if (closeAfterUse) {
                if (firstTime) {
                    firstTime = false;
                } else {
                    try {
                        ps = conn.prepareStatement(sql);
                    } catch (SQLException ex) {
                        row.handleExecuteException(ex, this);
                    }
                }
            }
            try {
                try {
                    row.setParameters(ps);
                    int count = ps.executeUpdate();
                    row.validateResult(count);
                } finally {
                    if (closeAfterUse) {
                        ps.close();
                    }
                }
            } catch (SQLException ex) {
                row.handleExecuteException(ex, this);
            }
        }
    }

    
    /**
     * The message joins the prefix, the provider's formatting of the exception and SQL, the row's
     * class name, and the item handle when one exists. The handle is also attached as the
     * exception's data.
     */
    public static InternalRepositoryException createIRE(String prefix, String sql, IRow row, Connection connection, SQLException ex) {
        StringBuffer buf = new StringBuffer(prefix);
        IDbProvider provider = getDbProvider(connection);
        buf.append(SqlExceptionUtils.getExceptionString(ex, connection, provider, sql));
        buf.append(CLASS);
        buf.append(row.getClass().getName());
        if (row.getHandle() != null) {
            buf.append(ITEM_HANDLE);
            buf.append(row.getHandle());
        }
        InternalRepositoryException ire = new InternalRepositoryException(buf.toString(), ex);
        ire.setData(row.getHandle());
        return ire;
    }
    
    public InternalRepositoryException createIRE(String prefix, String sql, IRow row, SQLException ex) {
        return createIRE(prefix, sql, row, conn, ex);
    }
    
    /**
     * The connection argument is not used; the provider always comes from the current repository
     * database.
     */
    static IDbProvider getDbProvider(Connection connection) {
        IDbProvider provider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
        return provider;
    }
    
    /**
     * Returns the shared mutable timestamp, not a copy.
     */
    public Timestamp transactionTime() {
        return txnTimestamp;
    }
    
    /**
     * Orders groups by ascending phase, then descending depth, then SQL text. compareTo returns 0
     * only when all three match, which is what merges rows into one TreeMap entry.
     */
    private static class Key implements Comparable
    {
        final int phase;
        final int depth;
        final String sql;
        
        public Key(int phase, int depth, String sql)
        {
            this.phase = phase;
            this.depth = depth;
            this.sql = sql;
        }

        public int compareTo(Object o)
        {
            Key that = (Key) o;
            int result = phase - that.phase;
            if (result != 0) {
                return result;
            }
            // reverse order so we delete the most deeply dependent rows first
            result = -(depth - that.depth);
            if (result != 0) {
                return result;
            }
            result = sql.compareTo(that.sql);
            if (result != 0) {
                return result;
            }
            return 0;
        }
        
        @Override
        public String toString() {
            // Used by the receiver's toString to describe each pending group.
            StringBuffer sb = new StringBuffer(BATCHING_ROW_RECIEVER);
            sb.append(PHASE).append(phase)
            .append(DEPTH).append(depth)
            .append(COMMA_SPACE)
            .append(DOUBLE_QUOTE).append(sql).append(DOUBLE_QUOTE)
            .append(CLOSE_PAREN);
            return sb.toString();
        }
    }

	private static boolean getConfiguredImmediateMode() {
		// Reads the repository service property; the constructors use it as the default mode.
		boolean immediateMode = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
            	"com.ibm.team.repository.service.internal.immediateMode"); //$NON-NLS-1$
		return immediateMode;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(BATCHING_ROW_RECIEVER_ROWS);
		Iterator iter = allRows.keySet().iterator();
		while (iter.hasNext()) {
			sb.append(NL).append(TAB).append(iter.next());
		}
		return sb.toString();
	}
    
}
