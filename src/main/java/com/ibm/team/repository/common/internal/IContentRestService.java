package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service for contents: <code>GET</code>/<code>HEAD</code> of a content by its URI, and
 * <code>POST</code> of new content to the <code>content</code> collection.
 */
public interface IContentRestService extends ITeamRestService {
}
