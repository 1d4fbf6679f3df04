package com.ibm.team.repository.common;

/**
 * A handle to an auditable baseline.
 */
public interface IAuditableBaselineHandle extends IAuditableHandle {

}
