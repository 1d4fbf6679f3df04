/*
 * Base for error-logging JDBC wrappers: each instance takes a process-wide sequence number, and
 * logAndReturnException counts, logs and classifies a caught SQLException using the provider and
 * connection that subclasses supply. Non-retryable exceptions are returned for the caller to
 * throw, while retryable ones are thrown here, unchecked.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.errlog;

import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.counters.CounterManager;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.dataaccess.IErrorLogWrapper;
import com.ibm.team.repository.service.internal.util.SqlExceptionUtils;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public abstract class AbstractErrLogWrapper implements IErrorLogWrapper
{
	
	public static final Logger sqlExceptionLogger = Logger.getLogger("sqlExceptionLogger");
	
    private final int sequenceNumber;
    private static int nextSequenceNumber = 0;
    public AbstractErrLogWrapper() 
    { 
    	// Locking on the class makes the shared counter increment atomic, so wrappers created
    	// concurrently get distinct numbers.
    	synchronized(AbstractErrLogWrapper.class) {
    		sequenceNumber = nextSequenceNumber++;
    	}
    }

    public final int getWrapperSequenceNumber()
    {
        return sequenceNumber;
    }


	
    protected static long now() 
    { 
    	return System.currentTimeMillis(); 
    }
    
    protected abstract IDbProvider getProvider();
    protected abstract Connection getConnection();
    
    
    protected SQLException 
    logAndReturnException(String method, SQLException x, Object... arguments) 
    {
        IDbProvider provider = getProvider();
        
        String sqlStateText = x.getSQLState();
        if (sqlStateText != null) {
        	String providerDetails = SqlExceptionUtils.getProviderDetails(x, getConnection(), provider);
        	// The counter is keyed by the SQLState plus only the first line of the provider
        	// details, so multi-line details still fall under one counter name.
        	String statName = NLS.bind("({0}) {1}", x.getSQLState(), new Object[]{providerDetails.split("\n")[0]});
            IScalarCounter sqlStates = CounterManager.INSTANCE.createScalarCounter("SQLState stats", statName, "count");
            CounterManager.INSTANCE.incrementCounter(sqlStates, 1);
        }
        
        String msgInfo = SqlExceptionUtils.getExceptionString(x, getConnection(), provider, method, arguments);
        msgInfo += "\n";
    	
    	boolean retryable = false; // Must distinguish retryable error.
        // A chain is retryable if any exception in it is.
    	for(SQLException e = x; e != null; e = e.getNextException()) {
    		retryable |= provider.isRetryable(e);
    	}
    	boolean errLogModeOn = getErrorLogMode();      
        if (errLogModeOn)
        {
        	// Retryable failures are logged at error level and all others at info level, both with
        	// the stack trace.
        	if (retryable) {
        		sqlExceptionLogger.error(msgInfo, x);
        	} else {
        		sqlExceptionLogger.info(msgInfo, x);
        	}
        }
        // Returning instead of throwing leaves the caller to throw the checked SQLException
        // itself.
        if (!retryable)
        	return x;
        
        // Retryable errors leave as an unchecked exception carrying the formatted message, so this
        // method never returns for them.
        RetryableDatabaseException dve = new RetryableDatabaseException( msgInfo, x);
        throw new UncheckedRepositoryException( dve );
    }
    
    /**
     * Logging is always on; the setter ignores its argument.
     */
    public boolean getErrorLogMode()             { return true; }

	public void setErrorLogMode(boolean newState) { }

    
}
