/*
 * Answers each query request with a new JDBC3QueryByBlocks, built from the connection, the SQL
 * before and after the parameter list, and both parameter arrays. That object is returned as the
 * ResultSet.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.Connection;
import java.sql.ResultSet;

class JDBC3QueryByBlocksFactory implements IQueryByBlocksFactory {

    public JDBC3QueryByBlocksFactory() {
        super() ;
    }

    public ResultSet exec(Connection conn, String queryBeforeParamList, Object[] paramsBeforeParamList, Object[] params, String queryAfterParamList) throws InternalRepositoryException {
        JDBC3QueryByBlocks rs = new JDBC3QueryByBlocks(conn, queryBeforeParamList, paramsBeforeParamList, params, queryAfterParamList);
        return rs;
    }

}
