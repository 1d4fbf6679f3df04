package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service for items addressed by their URI; item locations are forwarded to it.
 */
public interface IItemRestService extends ITeamRestService {
}
