package com.ibm.team.repository.common.transport;

import java.io.IOException;

/**
 * Thrown when no acceptable media type can be produced for a request; answered with HTTP 406.
 */
public class UnacceptableMediaException extends IOException {

    /**
     * Fixed serial id, as for any Serializable exception.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with a message.
     *
     * @param message the detail message
     */
    public UnacceptableMediaException(String message) {
        // Extends IOException so it passes through methods that declare only IOException, such as
        // ITeamRestService.service.
        super(message);
    }
}
