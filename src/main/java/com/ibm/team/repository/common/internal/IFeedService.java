package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service that serves the change events of the repository as RSS or Atom feeds
 * (<code>GET</code>).
 */
public interface IFeedService extends ITeamRestService {
}
