package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.concurrent.CountDownLatch;

/**
 * Interface to databse maintenance tasks
 */
public interface IDatabaseCreationService {
	
	/**
	 * Create all schemas for all packages.
	 */
	public CountDownLatch createAllSchemas() throws TeamRepositoryException;
	
	/**
	 * Rebuild all schemas and indices for all packages.
	 */
	public CountDownLatch rebuildAllSchemasWithIndices() throws TeamRepositoryException;
	
	/**
	 * When buildIndices is false, only the schemas are rebuilt and indices are left for a later
	 * call.
	 */
	CountDownLatch rebuildAllSchemas(boolean buildIndices) throws TeamRepositoryException;
}
