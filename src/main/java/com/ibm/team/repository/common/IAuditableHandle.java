package com.ibm.team.repository.common;

/**
 * A handle to an auditable item.
 */
public interface IAuditableHandle extends IManagedItemHandle {

}
