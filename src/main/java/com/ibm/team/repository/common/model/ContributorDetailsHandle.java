package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributorDetailsHandle;

/**
 * A handle to the additional details of a contributor.
 */
public interface ContributorDetailsHandle extends SimpleItemHandle, IContributorDetailsHandle {
}
