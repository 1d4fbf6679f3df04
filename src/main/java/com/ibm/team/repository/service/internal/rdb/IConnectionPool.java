/*
 * Hands out connections and takes them back through releaseConnection or discardConnection; it
 * also gives a loggable location and can be closed.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

public interface IConnectionPool {

	Connection getConnection() throws TeamRepositoryException;

	void releaseConnection(Connection connection);

	/**
	 * Unlike releasing, discarding can fail with an InternalRepositoryException.
	 */
	void discardConnection(Connection connection) throws InternalRepositoryException;

	String getLoggableDatabaseLocation();

	void close();

}
