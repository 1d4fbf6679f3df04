package com.ibm.team.repository.service.internal.rdb;

/**
 * Interface internal to the service to set the state of the database
 */
public interface IInternalDatabaseStateService {
	
	/**
	 * Sets the published state without querying the database, for callers that already know the
	 * outcome, such as after a drop or a create.
	 */
	public void setDatabaseState(boolean databaseExists);

}
