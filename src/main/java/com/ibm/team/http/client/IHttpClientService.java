package com.ibm.team.http.client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Sends HTTP requests to remote hosts on behalf of the server.
 */
public interface IHttpClientService {

    /**
     * Sends a request to a host and returns the response, whose entity is still open. The caller
     * must hand the response to {@link #finalizeResponse(HttpResponse)} when done with it.
     * 
     * @param host the target host
     * @param request the request; its URI is relative to the host or absolute
     * @return the response
     * @throws IOException if the exchange fails
     * @throws HttpException if the HTTP protocol is violated
     */
    HttpResponse send(HttpHost host, HttpRequest request) throws IOException, HttpException;

    /**
     * Consumes what is left of the response entity and releases the connection.
     * 
     * @param response a response returned by {@link #send(HttpHost, HttpRequest)}
     * @throws IOException if the entity cannot be consumed
     */
    void finalizeResponse(HttpResponse response) throws IOException;
}
