package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service for virtual resources addressed by their URI; virtual locations are forwarded
 * to it.
 */
public interface IVirtualRestService extends ITeamRestService {
}
