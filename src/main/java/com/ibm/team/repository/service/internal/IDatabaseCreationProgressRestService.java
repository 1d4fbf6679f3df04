/*
 * REST contract that reports database creation status as a StatusDTO.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

public interface IDatabaseCreationProgressRestService
		extends ITeamModelledRestService {

	/**
	 * Takes no parameters; the status is returned as a DTO.
	 */
	StatusDTO getCreationStatus() throws TeamRepositoryException;
}
