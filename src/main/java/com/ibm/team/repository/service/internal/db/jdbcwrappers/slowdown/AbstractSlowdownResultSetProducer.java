package com.ibm.team.repository.service.internal.db.jdbcwrappers.slowdown;

import java.sql.ResultSet;

/**
 * Base of the statement wrappers: result sets they return are wrapped so that cursor movement is
 * slowed too.
 */
abstract class AbstractSlowdownResultSetProducer extends AbstractSlowdownWrapper {

    /**
     * @param connectionWrapper the connection wrapper whose delays apply
     */
    AbstractSlowdownResultSetProducer(ConnectionSlowdownWrapper connectionWrapper) {
        super(connectionWrapper);
    }

    /**
     * Wraps a result set produced by this wrapper; null stays null.
     *
     * @param rs the driver's result set
     * @param sql the query text, if known
     * @return the wrapped result set
     */
    protected ResultSet wrap(ResultSet rs, String sql) {
        // Statement.getResultSet returns null when there is no result set; wrapping null would
        // hide that from the caller.
        if (rs == null) {
            return null;
        }
        return new ResultSetSlowdownWrapper(this, rs, sql);
    }
}
