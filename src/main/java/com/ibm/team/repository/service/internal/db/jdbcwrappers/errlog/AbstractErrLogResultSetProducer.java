/*
 * Base for error-log wrappers that produce result sets; it wraps each non-null result set with its
 * query string in a ResultSetErrLogWrapper, and null stays null.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.errlog;

import java.sql.ResultSet;

public abstract class AbstractErrLogResultSetProducer extends AbstractErrLogWrapper
{
	public AbstractErrLogResultSetProducer(ConnectionErrLogWrapper theConnection) { super(); }
    
    protected ResultSet wrap(ResultSet rs, String queryString)
    {
        if (rs == null)
            return null;
        return new ResultSetErrLogWrapper(this, rs, queryString);
    }
    
}
