/*
 * Checked TeamRepositoryException subtype declared by feed item queries; it carries only a
 * description message.
 */
package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.TeamRepositoryException;

public class FeedBadRequestException extends TeamRepositoryException {
    private static final long serialVersionUID = 1L;

    public FeedBadRequestException(String description) {
        super(description);
    }
}
