/*
 * Exposes one operation that finishes item deletions left partly done.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IItemCleanupService {
	
	public void completePartialItemDeletions() throws TeamRepositoryException;
	
}
