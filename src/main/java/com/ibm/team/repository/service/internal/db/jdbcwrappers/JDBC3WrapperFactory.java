/*
 * Implements the wrapper factory by building the error-log, leak and statistics connection
 * wrappers around the given connection, making a new wrapper object on each call.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.errlog.ConnectionErrLogWrapper;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.leak.ConnectionLeakWrapper;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.stat.ConnectionStatWrapper;

import java.sql.Connection;

public class JDBC3WrapperFactory implements IJDBCWrapperFactory
{
    public JDBC3WrapperFactory() { }
    
	public Connection createErrLogWrapper(Connection privateConnection,
			IDbProvider provider) 
	{
		Connection wrapped = new ConnectionErrLogWrapper(privateConnection, provider);
		return wrapped;
	}

	public Connection createLeakWrapper(Connection privateConnection) 
	{
			Connection wrapped = new ConnectionLeakWrapper (privateConnection);
			return wrapped;
	}

	public Connection createStatWrapper(Connection privateConnection,
			long wrapperSequenceStart, boolean optimizingTxOps) 
	{
		ConnectionStatWrapper wrapped = new ConnectionStatWrapper(privateConnection, wrapperSequenceStart);
		// The optimizing flag is not a constructor argument, so it is set on the new wrapper
		// before the wrapper is handed back.
		wrapped.optimizingTxOps(optimizingTxOps);
		return wrapped;    
    }
}
