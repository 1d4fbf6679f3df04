package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Runs SQL whose dynamic parameter list is sized from the keys.
 */
public interface IQueryByBlocksFactory {

    /**
     * Executes a query whose dynamic parameters are filled from the given keys and returns the result set.
     * 
     * @param db connection to the database
     * @param sqlWithDynamicParams is a SQL call to be executed
     * @param staticParams filled parameter values.
     * @param keys values for the dynamic parameter list.
     * @return a valid result set.
     */
    public ResultSet exec(Connection db, String sqlWithDynamicParams, Object []staticParams, Object []keys, String sql)
        throws InternalRepositoryException;

}
