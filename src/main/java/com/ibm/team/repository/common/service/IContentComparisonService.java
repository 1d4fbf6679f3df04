package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Compares stored contents.
 */
public interface IContentComparisonService {

    /**
     * Tells whether two contents have the same bytes.
     *
     * @param content1 the id of the first content
     * @param content2 the id of the second content
     * @return <code>true</code> if the bytes are identical
     * @throws TeamRepositoryException on failure
     */
    boolean areContentBytesIdentical(UUID content1, UUID content2) throws TeamRepositoryException;
}
