package com.ibm.team.repository.consolidation.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Entry point for consolidation; the namespace URI selects the component whose packages and
 * handler are involved.
 */
public interface IRepositoryConsolidationService {

    /**
     * Perform consolidation of duplicate items in the repository
     * 
     * @param nsURI
     *            the namespace URI of the packages to inspect for duplicate
     *            items
     */
    public void consolidate(String nsURI) throws TeamRepositoryException;
}
