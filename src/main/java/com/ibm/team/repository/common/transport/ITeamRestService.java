package com.ibm.team.repository.common.transport;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that answers raw HTTP requests for the paths under its service URI.
 */
public interface ITeamRestService {

    /**
     * Answers one HTTP request.
     *
     * @param method the HTTP method
     * @param uri the path below the service URI
     * @param request the request
     * @param response the response
     * @throws IOException when the response cannot be written
     */
    void service(String method, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException;
}
