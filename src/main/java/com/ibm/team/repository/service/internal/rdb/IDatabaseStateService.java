package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Interface to query the state of the database
 */
public interface IDatabaseStateService {
	
	/**
	 * Checks the database directly rather than reading the published property.
	 */
	public boolean databaseExists() throws TeamRepositoryException;
	
	/**
	 * Recomputes existence and republishes it; check failures read as not existing.
	 */
	public void refreshState();

}
