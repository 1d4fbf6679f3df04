package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * A handle to a user of the repository.
 */
public interface ContributorHandle extends AuditableHandle, IContributorHandle {
}
