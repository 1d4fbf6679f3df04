package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Creates, finds and changes contributors.
 */
public interface IContributorService {

    /**
     * Returns the contributor with the given user id.
     *
     * @param userId the user id
     * @return the contributor handle
     * @throws ItemNotFoundException if there is none
     * @throws TeamRepositoryException on failure
     */
    IContributorHandle fetchContributorByUserId(String userId) throws TeamRepositoryException;

    /**
     * Saves a contributor.
     *
     * @param contributor the working copy
     * @return the saved contributor
     * @throws TeamRepositoryException on failure
     */
    IContributor saveContributor(IContributor contributor) throws TeamRepositoryException;

    /**
     * Deletes (archives the data of) a contributor.
     *
     * @param contributor the contributor
     * @throws TeamRepositoryException on failure
     */
    void deleteContributor(IContributorHandle contributor) throws TeamRepositoryException;

    /**
     * Saves the details of a contributor.
     *
     * @param contributor the contributor
     * @param details the details working copy
     * @return the saved details
     * @throws TeamRepositoryException on failure
     */
    IContributorDetails setContributorDetails(IContributorHandle contributor, IContributorDetails details) throws TeamRepositoryException;
}
