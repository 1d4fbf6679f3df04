/*
 * Marker interface implemented by WebUIInitializerRestService; it adds no members to
 * ITeamRestService.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IWebUIInitializerRestService extends ITeamRestService {

}
