package com.ibm.team.repository.common;

/**
 * A handle to a contributor (a user of the repository).
 */
public interface IContributorHandle extends IAuditableHandle {

}
