/*
 * Declares operations on access contexts: adding and removing contributors as members, marking a
 * context public, membership tests and lookups, and keeping a mapping from context URLs to context
 * UUIDs. Every method may fail with TeamRepositoryException. None takes a database connection,
 * unlike the service counterpart.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

public interface IItemContextMediator {

    /**
     * The two overloads identify the contributor either by handle or by its UUID.
     */
    public void addUserToContext(IContributorHandle contributor, UUID contextId) throws TeamRepositoryException;

    public void addUserToContext(UUID contributorId, UUID contextId) throws TeamRepositoryException;

    public void addUsersToContext(IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException;

    public void removeUserFromContext(IContributorHandle contributor, UUID contextId) throws TeamRepositoryException;

    public void removeUsersFromContext(IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException;

    public void setPublic(UUID contextId, boolean isPublic) throws TeamRepositoryException;

    public boolean isUserInContext(UUID contributorId, UUID contextId) throws TeamRepositoryException;

    /**
     * Contexts come back as strings, while fetchContextMembers returns contributor handles.
     */
    public List<String> fetchUserContexts(UUID contributorId) throws TeamRepositoryException;

    public List<String> fetchAllContexts() throws TeamRepositoryException;

    public List<IContributorHandle> fetchContextMembers(UUID contextId) throws TeamRepositoryException;

    public void addContextURLMapping(String contextURL, UUID contextId) throws TeamRepositoryException;

    /**
     * The two removal overloads key the mapping by URL or by context UUID, the same two forms
     * ContextURLMappingRemover can build.
     */
    public void removeContextURLMapping(String contextURL) throws TeamRepositoryException;

    public void removeContextURLMapping(UUID contextId) throws TeamRepositoryException;

    public UUID fetchContextId(String contextURL) throws TeamRepositoryException;
}
