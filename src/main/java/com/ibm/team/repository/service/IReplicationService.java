package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;

/**
 * Service for replicating piece(s) of data to a different repository entirely or partially.
 */
public interface IReplicationService {
	
	/**
	 * Method to replicate.
	 * 
	 * @param auditables
	 * @param unmanagedItemHandles
	 * @param unmanagedItems
	 * @param sourceURI
	 * @param sourceUserName
	 * @param sourcePassword
	 * @param targetURI
	 * @param targetUserName
	 * @param targetPassword
	 * @throws TeamRepositoryException
	 */
	public void replicate(AuditableHandle[] auditables, UnmanagedItemHandle[] unmanagedItemHandles, SimpleItemHandle[] unmanagedItems,
		String sourceURI, String sourceUserName, String sourcePassword,
		String targetURI, String targetUserName, String targetPassword) throws TeamRepositoryException;

}
