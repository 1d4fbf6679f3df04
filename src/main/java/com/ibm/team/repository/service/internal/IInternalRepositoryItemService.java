package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Mechanism for checking some startup time stuff
 */
public interface IInternalRepositoryItemService {

    /**
     * Look for packages that don't name packages that have items with that
     * package name.
     * 
     * @return an array of package names that don't have items
     * @throws TeamRepositoryException
     */
    public String[] validatePackages() throws TeamRepositoryException;

    /**
     * Check if any of the server version records are stale and update them.
     * 
     * @throws TeamRepositoryException
     */
    void updateServerVersionRecords() throws TeamRepositoryException;
    
}
