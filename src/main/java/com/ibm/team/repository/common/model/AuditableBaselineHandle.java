package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IAuditableBaselineHandle;

/**
 * A handle to a named set of auditable states.
 */
public interface AuditableBaselineHandle extends AuditableHandle, IAuditableBaselineHandle {
}
