package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.db.util.DbUtil;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>BatchUpdate</code> provides a mechanism that hides details of batched update support
 * that vary from one JDBC driver to another.
 * <p>
 * Subclasses define {@link #setParams(PreparedStatement, Object, int)} to set the parameters
 * for the <code>PreparedStatement</code> from the objects in the array passed to 
 * {@link #execute(Connection, String, Object[])}. Override {@link #checkResult(int, Object, int, String)} to throw an
 * exception in the case that a result is not the expected value.
 * </p><p>
 * If the driver does not support update counts for batched updates, the statements
 * are executed one at a time instead of being batched.
 * </p>
 * 
 */ 
public abstract class BatchUpdate {
	
	/*====================================================================*
	 * STATIC CONSTANTS
	 *====================================================================*/

    static Log logger = LogFactory.getLog(BatchUpdate.class);                
	
	/** Msg used to report result mismatches */
	static final String BATCH_UPDATE_EXPECTED_ONE_ROW_MSG = Messages.getServerString("BatchUpdate.expectedOneRow"); //$NON-NLS-1$ 
	
	/** Message used to report a mismatch in the number of individual update parameters and the number of result codes */
	static final String BATCH_UPDATE_MISMATCH_MSG = Messages.getServerString("BatchUpdate.mismatchOfBatchsAndResults"); //$NON-NLS-1$ 

	/** Message used to report errors encountered runing batched updates */
	static final String BATCH_UPDATE_EXCEPTION_MSG = Messages.getServerString("BatchUpdate.errorProcessingStatements"); //$NON-NLS-1$ 

	/** Message describing an SQL failure */
    static final String SQLEXCEPTION_MSG = Messages.getServerString("BatchUpdate.sqlExceptionProcessingStatement"); //$NON-NLS-1$
	
	/*====================================================================*
	 * PUBLIC METHODS
	 *====================================================================*/
	/**
	 * <p>
	 * Set the parameters for a <code>PreparedStatement</code> based on an element in the array.
	 * </p>
	 * 
	 * @param ps
	 * @param arg
	 * @param ndx
	 * @throws SQLException
	 */
	public abstract void setParams(PreparedStatement ps, Object arg, int ndx) throws SQLException;
	
	/**
	 * <p>Return <code>true</code> for an {@link BatchUpdate} type to verify for one 
     * row updates.</p>
	 */
	public boolean resultMustBe1()
	{
		return false;
	}
	
	/**
	 * <p>
	 * Perform a check for the result. If {@link #resultMustBe1()} returns
     * <code>true</code> this will <code>throw</code> an exception if a
     * success status is not returned. This method may also be overriden if
     * other result values need to be verified.
	 * </p>
	 * 
	 * @param result
	 * @param arg
	 * @param ndx
	 * @param sql
	 * @throws InternalRepositoryException
	 */
    public void checkResult(int result, Object arg, int ndx, String sql) throws InternalRepositoryException
	{
		// Drivers may report Statement.SUCCESS_NO_INFO for batched rows, which is accepted because
		// the real count is unknown.
		if (resultMustBe1() && (result != 1) && (result != Statement.SUCCESS_NO_INFO)) {
			throw new InternalRepositoryException(NLS.bind(BATCH_UPDATE_EXPECTED_ONE_ROW_MSG, Integer.valueOf(result), sql));
		}
	}
	
	/**
	 * <p>
	 * Execute an SQL statement for an array of arguments.
	 * </p>
	 * 
	 * @param conn
	 * @param sql
	 * @param args an array of values that are set into the <code>PreparedStatement</code> by {@link #setParams}
	 * @return An array of update counts
	 * @throws InternalRepositoryException
	 */
    public int[] execute(Connection conn, String sql, Object[] args) throws InternalRepositoryException
	{
		PreparedStatement ps = null;
        int[] results = null;

		try {
			ps = conn.prepareStatement(sql);
			
			IDbProvider dbProvider = BatchingRowReceiver.getDbProvider(conn);
			boolean supportsBatchUpdates = dbProvider.supportsBatchUpdatesWithRowCounts(conn);
            // Without batch row counts, each argument is run on its own so a real count is
            // recorded per index.
            if(!supportsBatchUpdates) {
                results = new int[args.length];
            }
            
            // do batching or regular execution
			for (int ndx = 0; ndx < args.length; ndx++)
			{
				Object arg = args[ndx];
				setParams(ps, arg, ndx);
                if(supportsBatchUpdates) {
                    ps.addBatch();
                }
                else {
                    // Both paths fill results with one entry per argument in order, so the check
                    // loop below can index results by ndx.
                    results[ndx] = ps.executeUpdate();
                }
			}
				
			// If we are in a batching mode, we need to execute the batch update and retrieve the results.
            if(supportsBatchUpdates) {
                results = ps.executeBatch();
                
                // Validate the results were returned for all batched statements.
                if(results.length != args.length) {
                    throw new InternalRepositoryException(NLS.bind(BATCH_UPDATE_MISMATCH_MSG, Integer.valueOf(args.length), Integer.valueOf(results.length)));
                }
            }
			
			// We now have results in a count array. If there is some verification to be done,
            // check the results now.
			for (int ndx = 0; ndx < args.length; ndx++)
			{
				Object arg = args[ndx];
				int result = results[ndx];
				checkResult(result, arg, ndx, sql);
			}
			// Nulled after closing so the finally block does not close it a second time.
			ps.close();
			ps = null;
			return results;
		}
		catch (BatchUpdateException buex) {
			// Batch failures are also logged at info level before being rethrown; other SQL errors
			// are only wrapped.
			String msg =  DbUtil.sqlExceptionString(buex); 
		    msg = NLS.bind(BATCH_UPDATE_EXCEPTION_MSG, sql, msg);
            logger.info(msg, buex);
			throw new InternalRepositoryException(msg, buex);
		}
		catch (SQLException ex){
			String msg =  DbUtil.sqlExceptionString(ex);
			throw new InternalRepositoryException(NLS.bind(SQLEXCEPTION_MSG, sql, msg), ex);
		}
        finally {
            // Reached only on error paths; close failures are ignored so the original exception is
            // the one thrown.
            if(ps != null) {
                try {
                    ps.close();
                    ps = null;
                } catch (SQLException e) { }
            }
		}
	}

}
