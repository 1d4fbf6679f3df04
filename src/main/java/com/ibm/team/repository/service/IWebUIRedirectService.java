package com.ibm.team.repository.service;

import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Maps repository locations to web UI pages for browser redirects.
 */
public interface IWebUIRedirectService {

	/**
	 * Determine if there's a valid WebUI for the specified location that needs a page redirect
	 * @param location The location to test
	 * @return true if the specified location needs to be redirected in a web browser
	 */
	boolean hasWebUI(Location location);

	/**
	 * Get the webui URI for a valid location.  Callers should check hasWebUI before calling this.
	 * @param location The location to redirect
	 * @return The redirect webui URI
	 * @throws TeamRepositoryException if the location is invalid
	 */
	String getWebUIURI(Location location) throws TeamRepositoryException;

}
