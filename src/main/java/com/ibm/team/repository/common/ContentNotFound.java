package com.ibm.team.repository.common;

/**
 * Raised when the content with a given id does not exist or is being deleted.
 */
public class ContentNotFound extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception for the given content id, which is attached as data.
     *
     * @param contentId the id of the missing content
     */
    public ContentNotFound(UUID contentId) {
        super("Content not found: " + contentId); //$NON-NLS-1$
        // The id is kept as data, so callers can tell which content was missing without parsing
        // the message.
        setData(contentId);
    }
}
