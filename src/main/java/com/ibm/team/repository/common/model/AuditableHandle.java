package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to an auditable item.
 */
public interface AuditableHandle extends ManagedItemHandle, IAuditableHandle {
}
