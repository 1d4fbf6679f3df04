/*
 * Creates database connections, gives a location string for logging, and closes the factory.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

public interface IConnectionFactory {
	
	Connection createConnection() throws TeamRepositoryException;

	String getLoggableDatabaseLocation();
	
	void close();

}
