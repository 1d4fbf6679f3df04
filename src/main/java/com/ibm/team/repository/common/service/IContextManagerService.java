package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Answers questions about read access contexts and the current user's membership.
 */
public interface IContextManagerService {

    /**
     * Tells whether read access control by contexts is enabled.
     *
     * @return <code>true</code> if enabled
     */
    boolean isReadPermissionEnabled();

    /**
     * Tells whether the current user is a member of the given context.
     *
     * @param contextId the context id
     * @return <code>true</code> if a member
     * @throws TeamRepositoryException on failure
     */
    boolean isUserInContext(UUID contextId) throws TeamRepositoryException;

    /**
     * Returns the contexts the current user is a member of.
     *
     * @return the context ids
     * @throws TeamRepositoryException on failure
     */
    UUID[] getUserContexts() throws TeamRepositoryException;

    /**
     * Returns the public contexts.
     *
     * @return the context ids
     * @throws TeamRepositoryException on failure
     */
    UUID[] getPublicContexts() throws TeamRepositoryException;
}
