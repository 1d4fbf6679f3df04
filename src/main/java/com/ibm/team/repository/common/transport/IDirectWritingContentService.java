package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;

/**
 * A content service that hands content to a receiver while its stream is open, instead of
 * returning it.
 */
public interface IDirectWritingContentService extends ITeamContentService {

    /**
     * Receives content whose stream is open only during the call.
     */
    interface ITeamContentReceiver {

        /**
         * Receives content.
         *
         * @param content the content; its stream is closed after the call
         * @throws IOException when the content cannot be read or passed on
         * @throws InternalRepositoryException when the content cannot be handled
         */
        void receiveContent(TeamContent content) throws IOException, InternalRepositoryException;
    }

    /**
     * Reads the content at {@code uri} and passes it to {@code receiver}.
     *
     * @param uri the content URI
     * @param receiver the receiver
     * @throws IOException when the content cannot be read
     * @throws TeamRepositoryException when the content cannot be found or read
     */
    void getWithReceiver(String uri, ITeamContentReceiver receiver) throws IOException, TeamRepositoryException;

    /**
     * Returns whether two stored contents have the same bytes.
     *
     * @param content1 the id of one content
     * @param content2 the id of the other content
     * @return {@code true} when the bytes are the same
     * @throws TeamRepositoryException when a content cannot be read
     */
    boolean areContentBytesIdentical(UUID content1, UUID content2) throws TeamRepositoryException;
}
