package com.ibm.team.repository.common.transport;

import java.io.IOException;

/**
 * Thrown when a request is ill-formed; answered with HTTP 400.
 */
public class BadRequestException extends IOException {

    /**
     * Fixed so the serialized form stays compatible while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with a message.
     *
     * @param message the detail message
     */
    public BadRequestException(String message) {
        super(message);
    }
}
