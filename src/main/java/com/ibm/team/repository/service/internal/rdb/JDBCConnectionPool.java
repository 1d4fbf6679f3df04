package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.log4j.Logger;

/**
 * A simple pool of JDBC Connections. 
 *
 */
public class JDBCConnectionPool extends AbstractPool implements IConnectionPool {
    
    private static final String DATABASE_CONNECTION_NULL =
        "Database connection is null. Check database status and availiablity."; //$NON-NLS-1$
    
    private static final String DATABASE_CONNECTION_CLOSED =
        "Database connection has been closed. Check database status and availiablity.";  //$NON-NLS-1$
    
    private static final String DATABASE_CONNECTION_FAILING =
        "Database connection is failing. Check database status and availiablity.";  //$NON-NLS-1$
    
    private static final String JDBC_CONNECTION_POOL_NAME = "JDBC connection pool";  //$NON-NLS-1$

    private static Logger sqlTxLogger = Logger.getLogger("sqlTxLogger"); //$NON-NLS-1$

    static final String TIMED_OUT_MSG = Messages.getServerString("JDBCConnectionPool.timedOut"); //$NON-NLS-1$
    
    static final String ROLLBACK_MARKER = ">>>>>>>>>>>>>>>>>>CONNECTION POOL ROLLBACK<<<<<<<<<<<<<<<<<<<<<<"; //$NON-NLS-1$
    
    private final IConnectionFactory connectionFactory;
    
    public JDBCConnectionPool(IConnectionFactory connectionFactory, int maxEntries, int maxWaitMs) {
        super(maxEntries, maxWaitMs, JDBC_CONNECTION_POOL_NAME);
        this.connectionFactory = connectionFactory;
    }
    

    /**
     * Creates a new entry. Called when necessary to expand the pool.
     */
    protected Object createEntry() throws TeamRepositoryException {
        Connection conn = connectionFactory.createConnection();
        return conn;
    }
    
    public String getLoggableDatabaseLocation() {
        return connectionFactory.getLoggableDatabaseLocation();
    }
    
    /**
     * Performs clean up on an entry being flushed from the pool. Any uncommitted work is rolled back
     *  and the connection is closed. 
     *  
     */
    protected void flushEntry(Object entry) {
        if (entry == null ) return;
        
        Connection conn = (Connection) entry;
        
        try {
        	if (sqlTxLogger.isDebugEnabled())
        		sqlTxLogger.debug(ROLLBACK_MARKER);
        	
            conn.rollback();
        }
        catch (Exception e) {
            getLog().error("Rollback failed during entry flush.", e); //$NON-NLS-1$
        }

        try {
            conn.close();
        } catch (Exception e) {
            getLog().error("Close failed during entry flush.", e); //$NON-NLS-1$
        }
    }
    
    /**
     * Get a connection from the pool. The caller is expected to close prepared statements
     * in order to release resources at them.
     * 
     * @return A suitable Connection.
     * @throws TeamRepositoryException 
     */
    public Connection getConnection() throws TeamRepositoryException {
        // The entry is checked after it leaves the pool, so a null or closed connection fails here
        // with an InternalRepositoryException instead of failing later inside the caller's SQL.
        Connection conn = (Connection) getEntry();
        try {
            checkConnection(conn);
        } catch (InternalRepositoryException e) {
            discardEntry(conn);
            flushEntry(conn);
            throw e;
        }
        return conn;
    }

    /**
     * Return a connection to the pool.
     * @param conn
     *            The connection to return
     */
    public void releaseConnection(Connection conn) {
        releaseEntry(conn);
    }

    /**
     * Discard a connection from the pool.
     * <p>
     * Will remove a connection from the pool, and close it.
     * </p>
     * @param conn
     *            The connection to discard
     * @throws InternalRepositoryException 
     */
    public void discardConnection(Connection conn) throws InternalRepositoryException {
    	// The connection is removed from the pool before it is checked, so a null or closed
    	// connection is still dropped from the pool even though the check then throws and the
    	// flush is skipped.
    	discardEntry(conn);
        checkConnection(conn);
        // Only a connection that passed the check reaches the flush, which rolls back uncommitted
        // work and then closes it.
        flushEntry(conn);
    }

    /**
     * This closes only the connection factory; pooled entries are not flushed here.
     */
    public void close() {
        connectionFactory.close();
    }
    
    /**
     * Check if the specified Connection is in a valid state for use.
     * 
     * @param c
     *            A Connection to check.
     * 
     * @throws InternalRepositoryException
     * 			If any of the:
     * 			<ul>
     * 				<li>is null
     * 				<li>is closed
     * 				<li>fails to provide status
     * 			</ul>
     */
    private void checkConnection(Connection c) throws InternalRepositoryException {
        
        InternalRepositoryException newExp = null;
        
        // Fail if this connection is null
        if (c == null) {
            newExp = new InternalRepositoryException (DATABASE_CONNECTION_NULL);
        }

        // Fail if this connection has been closed
        else {

            try {
                // Throw exception if the connection has been closed
                if (c.isClosed())
                    newExp = new InternalRepositoryException (DATABASE_CONNECTION_CLOSED);
            } 
            catch (SQLException e) {
                // Throw exception if status couldn't be checked
                newExp = new InternalRepositoryException (DATABASE_CONNECTION_FAILING, e);

            }
        }
        
        // Log any exceptions and throw
        if (newExp != null){
            
            getLog().error(newExp.getLocalizedMessage(), newExp);
            throw newExp;
        }
    }   
    
    /**
     * Returns an object used for logging.
     * @return An object used for logging.
     */
    public final Log getLog() {
        // The log is looked up on every call, not cached in a field.
        Log log = LogFactory.getLog(JDBCConnectionPool.class.getName());
        return log;
    }
}
