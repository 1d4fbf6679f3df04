package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Server-internal side of the OAuth provider: serves the OAuth protocol requests and manages the
 * consumer registrations and the pool of provisional (self-registered) consumers.
 */
public interface IInternalOAuthServiceProvider {

    /**
     * Serves an OAuth request: the request-token, authorize, access-token and consumer
     * self-registration steps, or a signed request that is passed on to the handler.
     *
     * @param request the request
     * @param response the response
     * @param handler serves signed requests under the identity of their access token
     * @throws IOException on an I/O failure
     */
    void handleOAuthRequest(HttpServletRequest request, HttpServletResponse response, IRequestHandler handler)
            throws IOException;

    /**
     * @return the registered consumers
     * @throws TeamRepositoryException on failure
     */
    OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException;

    /**
     * @return the provisional registrations waiting for approval
     * @throws TeamRepositoryException on failure
     */
    OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException;

    /**
     * @param consumerKey the key of a provisional registration
     * @return the provisional registration
     * @throws TeamRepositoryException on failure
     */
    OAuthConsumerRegistrationDTO getProvisionalRegistration(String consumerKey) throws TeamRepositoryException;

    /**
     * Deletes a registered consumer.
     *
     * @param consumerKey the consumer key
     * @throws TeamRepositoryException on failure
     */
    void deleteConsumer(String consumerKey) throws TeamRepositoryException;

    /**
     * Replaces the secret of a registered consumer.
     *
     * @param consumerKey the consumer key
     * @param secretType the type of the secret
     * @param consumerSecret the new secret
     * @throws TeamRepositoryException on failure
     */
    void setConsumerSecret(String consumerKey, OAuthSecretType secretType, String consumerSecret)
            throws TeamRepositoryException;

    /**
     * Accepts or rejects a provisional registration; an accepted one becomes a registered
     * consumer.
     *
     * @param consumerKey the key of the provisional registration
     * @param accept whether to accept it
     * @param trusted whether the accepted consumer is trusted
     * @throws TeamRepositoryException on failure
     */
    void approveProvisionalRegistration(String consumerKey, boolean accept, boolean trusted)
            throws TeamRepositoryException;
}
