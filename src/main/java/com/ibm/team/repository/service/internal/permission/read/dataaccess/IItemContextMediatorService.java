/*
 * Mirrors the mediator operations, but every method takes a java.sql.Connection as its first
 * argument, so the caller supplies the connection each call runs on. It differs in detail: a
 * single contributor is added only by UUID and removed only by handle, and fetchContextMembers
 * yields strings rather than contributor handles.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.sql.Connection;
import java.util.List;

public interface IItemContextMediatorService {

	/**
	 * Unlike the mediator, there is no overload here that takes a contributor handle.
	 */
	public void addUserToContext(Connection connection, UUID contributorId, UUID contextId)
			throws TeamRepositoryException;

	public void addUsersToContext(Connection connection, IContributorHandle[] contributors, UUID contextId)
			throws TeamRepositoryException;

	public void removeUserFromContext(Connection connection, IContributorHandle contributor, UUID contextId)
			throws TeamRepositoryException;

	public void removeUsersFromContext(Connection connection, IContributorHandle[] contributors, UUID contextId)
			throws TeamRepositoryException;

	public void setPublic(Connection connection, UUID contextId, boolean isPublic) throws TeamRepositoryException;

	public boolean isUserInContext(Connection connection, UUID contributorId, UUID contextId)
			throws TeamRepositoryException;

	public List<String> fetchUserContexts(Connection connection, UUID contributorId) throws TeamRepositoryException;

	public List<String> fetchAllContexts(Connection connection) throws TeamRepositoryException;

	/**
	 * Members come back as strings here, whereas the mediator's version returns IContributorHandle
	 * items.
	 */
	public List<String> fetchContextMembers(Connection connection, UUID contextId) throws TeamRepositoryException;

	public void addContextURLMapping(Connection connection, String contextURL, UUID contextId)
			throws TeamRepositoryException;

	public void removeContextURLMapping(Connection connection, String contextURL) throws TeamRepositoryException;

	public void removeContextURLMapping(Connection connection, UUID contextId) throws TeamRepositoryException;

	/**
	 * Lookup side of the URL-to-UUID mapping that addContextURLMapping and removeContextURLMapping
	 * maintain.
	 */
	public UUID fetchContextId(Connection connection, String contextURL) throws TeamRepositoryException;
}
