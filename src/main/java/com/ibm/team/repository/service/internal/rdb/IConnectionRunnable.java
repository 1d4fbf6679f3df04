/*
 * Callback that runs with a database connection, returns a value of type E, or throws.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

public interface IConnectionRunnable<E> {

	E run(Connection connection) throws TeamRepositoryException;
}
