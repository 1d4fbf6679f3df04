package com.ibm.team.repository.service.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Sends HTTP requests to a provider as an OAuth consumer, reporting whether authorization is
 * present, needed or refused.
 */
public interface IOAuthConsumerService  {
	
	/**
	 * Callback that receives the provider's response. It is invoked by send.
	 */
	public interface IResponseProcessor {

		/**
		 * Process an HTTP response produced by sending an HttpRequest through
		 * this service.
		 * @param response the HTTP response
		 * @throws IOException 
		 */
		void processResponse(HttpResponse response) throws IOException, TeamRepositoryException;
	}
	
	/**
	 * Status code for returning whether the provider answered the
	 * request properly, requires authentication to complete or otherwise
	 * denied the authentication.
	 */
    enum ProviderStatus {
    	/**
    	 * Only this status means the processor handled a provider response.
    	 */
    	PROVIDER_RESPONDED		// The response was read and handled.
    	,
    	/**
    	 * Tokens are needed. The caller may retry with authentication allowed or begin
    	 * authorization.
    	 */
    	PROVIDER_REQUIRES_AUTH	// The response was that the authentication tokens were required. 
    	,
    	/**
    	 * Tokens were present but the provider refused them, so retrying with the same tokens will
    	 * not help.
    	 */
    	PROVIDER_DENIED_AUTH	// The authentication tokens did not allow authenticated access.
    }
	
	/**
	 * Attempts to send the request specified to the service provider through this consumer
	 * and processes the response using the specified response processor.
	 * @param allowAuthentication      Allow the consumer service to begin OAuth
	 *                                 authorization if no authorized access token
	 *                                 exists for the request.
	 * @return status code indicating the authenticated access state
	 */
	public ProviderStatus send(HttpHost targetHost, HttpRequest request, boolean allowAuthentication, IResponseProcessor processor) throws IOException, TeamRepositoryException;

	/**
	 * @param targetHost the provider hostname and port
	 * @param request the request
	 * @return true if there is an access token available for this provider host
	 */
	public boolean hasAccessToken(HttpHost targetHost, HttpRequest request) throws IOException;

    /**
     * @return true if there is a request token that has been authorized
     */
    boolean hasAuthorizedRequestToken(HttpHost targetHost, HttpRequest request) throws IOException;

}
