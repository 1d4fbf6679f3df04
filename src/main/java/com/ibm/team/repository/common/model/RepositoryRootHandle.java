package com.ibm.team.repository.common.model;


/**
 * A handle to the single root item of the repository.
 */
public interface RepositoryRootHandle extends AuditableHandle {
}
