package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Execution context for the team service.
 */
public interface ITeamServiceContext {

	/**
	 * @return the team service associated with this context
	 */
	public ITeamService getTeamService();

	/**
	 * @return the contributor UUID
	 */
	public UUID getContributorUUID();

	/**
	 * @return the authenticated userid
	 */
	public String getUserid();

	/**
	 * @return true if in a method
	 */
	public boolean executingInMethod();

	/**
	 * @return true if the client is still connected
	 */
	public boolean isClientConnected();

	/**
	 * Get HTTP servlet
	 */
	public HttpServlet getHttpServlet();
	/**
	 * Get HTTP request.
	 */
	public HttpServletRequest getHttpServletRequest();
	/**
	 * Get HTTP response.
	 */
	public HttpServletResponse getHttpServletResponse();

	/**
	 * @return the server URL
	 */
	public String getRepositoryURL();

	/**
	 * @return the method invoked
	 */
	public String getMethod();

	/**
	 * @return true if user is in role
	 */
	public boolean isUserInRole(String roleName);
}
