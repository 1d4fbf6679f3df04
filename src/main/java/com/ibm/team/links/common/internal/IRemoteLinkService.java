package com.ibm.team.links.common.internal;

import com.ibm.team.links.common.service.ILinkService;

/**
 * The link service as offered to remote clients, which may only touch links of constrained
 * link types that have no defining component.
 */
public interface IRemoteLinkService extends ILinkService {
}
