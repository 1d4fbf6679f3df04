package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public interface IInternalContributorService {
	
	/**
	 * fetch the contributor that is represented by a given userId.
	 * 
	 * @param userId
	 * @return contributors ItemId.
	 * 
	 * @throws TeamRepositoryException 
	 */
	public UUID fetchContributorItemIdByUserId(String userId)
			throws TeamRepositoryException;

	/**
	 * fetch whether the contributor that is represented by a given userId is archived.
	 * 
	 * @param userId
	 * @return whether user is archived
	 * 
	 * @throws TeamRepositoryException 
	 */
	
	public boolean fetchIsArchived(String userId) throws TeamRepositoryException;
	
}
