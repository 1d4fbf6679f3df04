package com.ibm.team.repository.service.internal.oauth;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves a request once the OAuth provider has verified its signature; the provider hands it
 * the request repackaged with the identity the access token stands for.
 */
public interface IRequestHandler {

    /**
     * Serves the request.
     *
     * @param request the request, carrying the OAuth user identity
     * @param response the response
     * @throws ServletException if the request cannot be served
     * @throws IOException on an I/O failure
     */
    void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
