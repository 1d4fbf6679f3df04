package com.ibm.team.repository.common;

/**
 * A handle to the details of a contributor.
 */
public interface IContributorDetailsHandle extends ISimpleItemHandle {

}
