package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Provider for a user registry.
 */
public interface IUserRegistryProvider {

	/**
	 * Gets the user registry associated with the provider
	 * @return {@link IUserRegistry} instance
	 * @throws TeamRepositoryException
	 */
	IUserRegistry getRegistry() throws TeamRepositoryException;

	/**
	 * Determines if the user registry is available based on detection
	 * @return <code>true</code> if the registry is available, <code>false</code> otherwise
	 */
	boolean isRegistryDetected();
}
