/*
 * Adds no members; it only gives ITeamRestService a name that MappingDisplayService implements.
 */
package com.ibm.team.repository.service.internal.rdbmap.util;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IMappingDisplayService extends ITeamRestService{

}
