/*
 * REST contract that starts database initialization and returns a boolean result.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IDatabaseCreationRestService
		extends ITeamModelledRestService {

	boolean postInitalizeDatabase() throws TeamRepositoryException;
}
