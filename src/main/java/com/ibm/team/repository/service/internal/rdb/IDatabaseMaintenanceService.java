package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.ISchema;

import java.util.concurrent.CountDownLatch;

/**
 * Interface providing services to perform database maintenance tasks
 */
public interface IDatabaseMaintenanceService {
	
	/**
	 * Drop all schemas for all packages.
	 */
	public CountDownLatch dropAllSchemas() throws TeamRepositoryException;
	
	/**
	 * Update all schemas for all packages.
	 */
	public CountDownLatch updateAllSchemas(boolean buildIndices) throws TeamRepositoryException;
		
	/**
	 * Create all indices for schemas for all packages.
	 */
	public void createAllIndices() throws TeamRepositoryException;
	
	/**
	 * Create all indices for schemas for all packages except
	 * for the contributed schemas named in the passed array.
	 */
	public void createAllIndicesExcept(ISchema[] schemas) throws TeamRepositoryException;
	
	/**
	 * Rebuild indices for schemas for all packages.
	 */
	public void rebuildAllIndices() throws TeamRepositoryException;
	
	/**
	 * Delete contributed schema
	 */
	public void dropContributedSchema(String schemaName)throws TeamRepositoryException;

	/**
	 * Creates the schema and records it, within one exclusive transaction.
	 */
	public void createSchema(ISchema schema) throws TeamRepositoryException;

	/**
	 * Creates indices for just this one schema.
	 */
	public void createIndicesForSchema(ISchema schema) throws TeamRepositoryException;

	/**
	 * Asks the database provider to collect statistics for every package and contributed schema.
	 */
	public void updateStats() throws TeamRepositoryException;
	
}
