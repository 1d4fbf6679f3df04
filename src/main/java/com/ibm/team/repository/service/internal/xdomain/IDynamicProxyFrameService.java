/*
 * Service type for the template page; declares nothing beyond ITeamRestService.
 */
package com.ibm.team.repository.service.internal.xdomain;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IDynamicProxyFrameService extends ITeamRestService {

}
