/*
 * Declares a replication service whose replicate method takes three kinds of item handles and the
 * source and destination connection details, and then does nothing with them.
 */
package com.ibm.team.repository.service.internal.replication;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.service.IReplicationService;

/**
 * Replication service whose replicate operation does nothing.
 */
public class RepositoryReplicator implements IReplicationService {

	/**
	 * The arrays and credentials are never read, so any input, including null or empty arrays,
	 * returns normally without throwing.
	 */
	public void replicate(AuditableHandle[] auditableHandles, UnmanagedItemHandle[] versionableHandles, SimpleItemHandle[] simpleItemHandles, 
						String sourceURI, String sourceUsername, String sourcePassword, String destinationURI, 
						String destinationUsername, String destinationPassword) 
							throws TeamRepositoryException {

	}
}
