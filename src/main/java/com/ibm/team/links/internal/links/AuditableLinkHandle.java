package com.ibm.team.links.internal.links;

import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * A handle to a link.
 */
public interface AuditableLinkHandle extends AuditableHandle, ILinkHandle {
}
