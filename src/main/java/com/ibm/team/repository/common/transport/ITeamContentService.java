package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

/**
 * A service that reads and stores content by URI.
 */
public interface ITeamContentService {

    /**
     * Returns the content at {@code uri}.
     *
     * @param uri the content URI
     * @return the content
     * @throws IOException when the content cannot be read
     * @throws TeamRepositoryException when the content cannot be found or read
     */
    TeamContent get(String uri) throws IOException, TeamRepositoryException;

    /**
     * Stores content.
     *
     * @param teamContent the content and its description
     * @throws IOException when the content cannot be read
     * @throws TeamRepositoryException when the content cannot be stored
     */
    void put(TeamContent teamContent) throws IOException, TeamRepositoryException;
}
