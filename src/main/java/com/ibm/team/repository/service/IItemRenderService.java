/*
 * Marks a REST service type with no members beyond ITeamRestService.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IItemRenderService extends ITeamRestService {
	;
}
