package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * The repository-internal side of the context manager: changes the members, the public flag and
 * the URL mappings of read contexts, and lets a caller switch read permission checking on or off
 * for a while. Only trusted components get this service (see SecureInternalContextManagerService).
 */
public interface IInternalContextManagerService {

    /**
     * Adds a contributor to a context.
     *
     * @param contributor the contributor
     * @param contextId the context
     * @throws TeamRepositoryException if the change cannot be stored
     */
    void addUserToContext(IContributorHandle contributor, UUID contextId) throws TeamRepositoryException;

    /**
     * Adds contributors to a context.
     *
     * @param contributors the contributors
     * @param contextId the context
     * @throws TeamRepositoryException if the change cannot be stored
     */
    void addUsersToContext(IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException;

    /**
     * Removes a contributor from a context.
     *
     * @param contributor the contributor
     * @param contextId the context, not the public one
     * @throws TeamRepositoryException if the change cannot be stored
     */
    void removeUserFromContext(IContributorHandle contributor, UUID contextId) throws TeamRepositoryException;

    /**
     * Removes contributors from a context.
     *
     * @param contributors the contributors
     * @param contextId the context, not the public one
     * @throws TeamRepositoryException if the change cannot be stored
     */
    void removeUsersFromContext(IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException;

    /**
     * Tells, from the stored data, whether a contributor belongs to a context.
     *
     * @param contributorId the contributor
     * @param contextId the context
     * @return true when the contributor is a member
     * @throws TeamRepositoryException if the check cannot be made
     */
    boolean isUserInContext2(UUID contributorId, UUID contextId) throws TeamRepositoryException;

    /**
     * Makes a context readable by everyone, or no longer.
     *
     * @param contextId the context
     * @param isPublic whether the context is public
     * @throws TeamRepositoryException if the change cannot be stored
     */
    void setPublic(UUID contextId, boolean isPublic) throws TeamRepositoryException;

    /**
     * Tells whether a context is known.
     *
     * @param contextId the context
     * @return true for a known context
     * @throws TeamRepositoryException if the check cannot be made
     */
    boolean isValidContext(UUID contextId) throws TeamRepositoryException;

    /**
     * Replaces the configured read permission setting; null goes back to the configuration.
     *
     * @param enabled the setting to use, or null
     * @return the setting in effect before the call
     */
    boolean overrideReadPermissionConfiguration(Boolean enabled);

    /**
     * Maps a context URL to a context.
     *
     * @param contextURL the URL
     * @param contextId the context
     * @throws TeamRepositoryException if the change cannot be stored
     */
    void addContextURLMapping(String contextURL, UUID contextId) throws TeamRepositoryException;

    /**
     * Removes the mapping of a context URL.
     *
     * @param contextURL the URL
     * @throws TeamRepositoryException if the change cannot be stored
     */
    void removeContextURLMapping(String contextURL) throws TeamRepositoryException;

    /**
     * Returns the context a URL is mapped to.
     *
     * @param contextURL the URL
     * @return the context, or null when the URL is not mapped
     * @throws TeamRepositoryException if the lookup fails
     */
    UUID getContextIDFor(String contextURL) throws TeamRepositoryException;
}
