package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service that returns the database lock status as text.
 */
public interface IFetchDBLockStatusService {

	/**
	 * Runs queries to fetch the lock status of the database.
	 * @return textual representation of the status from the database.
	 */
	String fetchDBLockStatus() throws TeamRepositoryException;

}
