package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * REST service for the contributors of the repository: list or find them, create or change
 * one, and get the authenticated one.
 */
public interface IContributorRestService extends ITeamModelledRestService {

    /**
     * Returns the contributors with the given user id, else with the given name, else all.
     *
     * @param parms the optional user id and name
     * @return the contributors the caller may read
     * @throws TeamRepositoryException if the query fails
     */
    IContributor[] getContributors(ParmsGetContributors parms) throws TeamRepositoryException;

    /**
     * Creates a contributor, or changes the one with the given user id.
     *
     * @param parms name, user id, e-mail address and whether to create
     * @return the saved contributor
     * @throws TeamRepositoryException if the contributor is not found or cannot be saved
     */
    IContributor postContributor(ParmsPostContributor parms) throws TeamRepositoryException;

    /**
     * Returns the authenticated contributor, complete.
     *
     * @return the contributor
     * @throws TeamRepositoryException if the fetch fails
     */
    IContributor getCurrentContributor() throws TeamRepositoryException;

    /**
     * Parameters of {@link IContributorRestService#getContributors}.
     */
    public static final class ParmsGetContributors implements IParameterWrapper {
        /** User id to match exactly, or <code>null</code>. */
        public String userId;
        /** Name to match exactly, or <code>null</code>. */
        public String name;
    }

    /**
     * Parameters of {@link IContributorRestService#postContributor}.
     */
    public static final class ParmsPostContributor implements IParameterWrapper {
        /** User id, required. */
        public String userId;
        /** Name, required. */
        public String name;
        /** E-mail address, or <code>null</code> for none. */
        public String emailAddress;
        /** <code>true</code> to create a contributor, <code>false</code> to change one. */
        public boolean newContributor;
    }
}
