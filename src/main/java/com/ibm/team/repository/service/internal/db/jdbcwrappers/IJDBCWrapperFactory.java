/*
 * Declares factory methods that each take a raw connection and return another Connection that
 * wraps it, one method per wrapper kind.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers;

import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.sql.Connection;

public interface IJDBCWrapperFactory
{     
     Connection createErrLogWrapper(Connection privateConnection, IDbProvider provider);
     Connection createLeakWrapper(Connection privateConnection);
     Connection createStatWrapper(Connection privateConnection, long wrapperSequenceStart, boolean optimizingTxOps);

}
