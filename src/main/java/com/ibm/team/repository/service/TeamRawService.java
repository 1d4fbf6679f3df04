/*
 * Routes a raw HTTP request to one overridable handler per method name, so subclasses work
 * directly with the servlet request and response. service upper-cases the method name, looks up
 * its id in a static table filled once at class load, and switches on that id; names not in the
 * table go to perform_other. Each handler defined here answers 501 Not Implemented until a
 * subclass overrides it. Any exception a handler throws is logged and turned into a 500 response.
 * Two serializeError helpers let subclasses report errors without writing to a response that is
 * already committed.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Team Raw Service
 * 
 * Services created by extending this class provide direct access to the HTTP
 * layer of Jazz server
 * 
 */
public abstract class TeamRawService extends AbstractService implements ITeamRestService {

    /**
     * Maps each upper-case method name to its id; it is filled once in the static block and only
     * read after that. A capacity of 19 rounds up to 32 buckets with a resize threshold of 24, so
     * the 13 entries fit without rehashing.
     */
    private static HashMap<String, Short> httpMethods = new HashMap<String, Short>(19);

    /**
     * These ids are switch labels in service, so each one must be a distinct compile-time
     * constant; -1 is reserved for names not in the table.
     */
    private static final short OPTIONS  = 0;
    private static final short GET      = 1;
    private static final short HEAD     = 2;
    private static final short POST     = 3;
    private static final short PUT      = 4;
    private static final short PATCH    = 5;
    private static final short COPY     = 6;
    private static final short MOVE     = 7;
    private static final short DELETE   = 8;
    private static final short LINK     = 9;
    private static final short UNLINK   = 10;
    private static final short TRACE    = 11;
    private static final short WRAPPED  = 12;

    static {
        // Keys are upper case because service upper-cases the method before the lookup; adding
        // another method needs a key, an id, a case and a handler.
        httpMethods.put("OPTIONS",  new Short(OPTIONS));
        httpMethods.put("GET",      new Short(GET));
        httpMethods.put("HEAD",     new Short(HEAD));
        httpMethods.put("POST",     new Short(POST));
        httpMethods.put("PUT",      new Short(PUT));
        httpMethods.put("PATCH",    new Short(PATCH));
        httpMethods.put("COPY",     new Short(COPY));
        httpMethods.put("MOVE",     new Short(MOVE));
        httpMethods.put("DELETE",   new Short(DELETE));
        httpMethods.put("LINK",     new Short(LINK));
        httpMethods.put("UNLINK",   new Short(UNLINK));
        httpMethods.put("TRACE",    new Short(TRACE));
        httpMethods.put("WRAPPED",  new Short(WRAPPED));
    }

    /**
     * Dispatches the request to the perform_ method matching the HTTP method;
     * unhandled exceptions produce a 500 response.
     * 
     * @param request
     * @param response
     */

    public final void service(String method, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
    	
    	method = method.toUpperCase(Locale.ENGLISH);
    	Short methodId = (Short)httpMethods.get(method);
    	// Unknown names map to -1, which matches no case and falls through to perform_other.
    	short methodShort = methodId != null ? methodId.shortValue() : -1;
    	
        try {
            switch (methodShort) {
            case OPTIONS:
                perform_OPTIONS(uri, request, response);
                break;
            case GET:
                perform_GET(uri, request, response);
                break;
            case HEAD:
                perform_HEAD(uri, request, response);
                break;
            case POST:
                perform_POST(uri, request, response);
                break;
            case PUT:
                perform_PUT(uri, request, response);
                break;
            case PATCH:
                perform_PATCH(uri, request, response);
                break;
            case COPY:
                perform_COPY(uri, request, response);
                break;
            case MOVE:
                perform_MOVE(uri, request, response);
                break;
            case DELETE:
                perform_DELETE(uri, request, response);
                break;
            case LINK:
                perform_LINK(uri, request, response);
                break;
            case UNLINK:
                perform_UNLINK(uri, request, response);
                break;
            case TRACE:
                perform_TRACE(uri, request, response);
                break;
            case WRAPPED:
                perform_WRAPPED(uri, request, response);
                break;
            default:  
                // The handler receives the upper-cased name, so propfind arrives as PROPFIND.
                perform_other(method, uri, request, response);   
            }
        } catch (Exception e) {
            // Only Exception is caught, so Errors propagate; an IOException thrown while writing
            // the 500 also escapes service.
            http500return(request, response, e);
        }
    }

    /**
     * Each default handler answers 501 and ignores uri; a subclass overrides only the methods it
     * supports.
     */
    public void perform_OPTIONS(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_PATCH(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_COPY(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_MOVE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_LINK(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_UNLINK(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_TRACE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    public void perform_WRAPPED(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }

    /**
     * Catch-all for method names outside the table, which also answers 501 unless overridden.
     */
    public void perform_other(String method, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        http501return(request, response);
    }



    /**
     * Generates a 501 for the HTTP method not being overridden
     * 
     * @param request
     * @param response
     */
    private void http501return(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Passing null as the exception sends a bare 501 status with no exception details.
        ServerHttpUtil.serializeError(request, response,
                                      getRepositoryURL(),
                                      HttpServletResponse.SC_NOT_IMPLEMENTED,
                                      null);
    }

    /**
     * Generates a 500 response
     * 
     * @param request
     * @param response
     * @param e
     * @throws IOException
     */
    protected void http500return(HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException {
        // The exception is logged as a warning before the error body is written, so it is recorded
        // even if writing fails.
        getLog().warn("Unhandled Exception", e);
        ServerHttpUtil.serializeError(request, response, getRepositoryURL(),
                                      e);
    }

    /**
     * Serialize error as response (if this underlying servlet has already
     * committed @ response, do nothing)
     * 
     */
    protected void serializeError(HttpServletRequest request, HttpServletResponse response, 
                                  Exception e) throws IOException {

        // Once the response is committed, the status and headers are already sent, so the error is
        // dropped silently instead of being written.
        if (!response.isCommitted()) {
            ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
        }
    }

    /**
     * Serialize error as response (if this underlying servlet has already
     * committed @ response, do nothing)
     * 
     */
    protected void serializeError(HttpServletRequest request, HttpServletResponse response, 
                                  Exception e, Integer httpStatusCode) throws IOException {

        if (!response.isCommitted()) {
            // Same as the other serializeError, but the caller chooses the status code.
            ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e, httpStatusCode);
        }
    }

}
