package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The base class for components that need to do some work when a new repository is set up.
 *
 */
public abstract class AbstractRepositoryComponentInitializer
{
    /**
     * This method is called during initialization of a newly created repository.
     */
    public abstract void initializeNewRepository(IRepositoryInitializerContext context) throws TeamRepositoryException;
    
}
