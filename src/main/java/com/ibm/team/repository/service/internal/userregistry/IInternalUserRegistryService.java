package com.ibm.team.repository.service.internal.userregistry;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

/**
 * Server-internal access to the user registry behind the external user registry service.
 */
public interface IInternalUserRegistryService {

    /**
     * Returns the user registry of the configured registry type.
     *
     * @return the registry, or <code>null</code> when the server uses none
     * @throws TeamRepositoryException if the registry cannot be created
     */
    IUserRegistry getUserRegistry() throws TeamRepositoryException;
}
