package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;

/**
 * REST service for managing the OAuth consumers of this server and its pool of provisional
 * (self-registered) consumers, and for asking another server for a provisional key.
 */
public interface IOAuthRestService extends ITeamModelledRestService {

    /**
     * Registers a consumer with a string secret.
     *
     * @param parms the secret, and optionally a name and a pre-authorized user id
     * @return the new consumer key
     * @throws TeamRepositoryException on failure
     */
    String postRegisterNewConsumer(ParmsConsumerRegistration parms) throws TeamRepositoryException;

    /**
     * @return a new random secret
     * @throws TeamRepositoryException on failure
     */
    String getGenerateNewSecret() throws TeamRepositoryException;

    /**
     * @param parms the consumer key and whether the consumer is trusted
     * @throws TeamRepositoryException on failure
     */
    void postSetConsumerTrusted(ParmsConsumerTrust parms) throws TeamRepositoryException;

    /**
     * @param parms the consumer key and its new name
     * @throws TeamRepositoryException on failure
     */
    void postSetConsumerName(ParmsConsumerName parms) throws TeamRepositoryException;

    /**
     * @return the provisional registrations waiting for approval
     * @throws TeamRepositoryException on failure
     */
    OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException;

    /**
     * @return the registered consumers
     * @throws TeamRepositoryException on failure
     */
    OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException;

    /**
     * @param parms the key of the consumer to delete
     * @throws TeamRepositoryException on failure
     */
    void postDeleteConsumer(ParmsConsumerKey parms) throws TeamRepositoryException;

    /**
     * @param parms the key of a provisional registration
     * @return the provisional registration
     * @throws TeamRepositoryException on failure
     */
    OAuthConsumerRegistrationDTO getProvisionalRegistration(ParmsConsumerKey parms) throws TeamRepositoryException;

    /**
     * @param parms the consumer key and its new string secret
     * @throws TeamRepositoryException on failure
     */
    void postSetConsumerSecret(ParmsSetSecret parms) throws TeamRepositoryException;

    /**
     * Accepts or rejects a provisional registration.
     *
     * @param parms the key, the decision, the trust and the name of the accepted consumer
     * @throws TeamRepositoryException on failure
     */
    void postAcceptProvisionalRegistration(ParmsApprovalProvisional parms) throws TeamRepositoryException;

    /**
     * Asks another server, at the given self-registration URL, for a provisional consumer key.
     *
     * @param parms the URL and the registration to request
     * @return the provisional key the other server issued
     * @throws TeamRepositoryException on failure
     */
    OAuthConsumerRegistrationDTO postRequestRemoteProvisionalKey(ParmsRemoteRequestProvisional parms)
            throws TeamRepositoryException;

    /**
     * Sets the trust and, where given, the secret, name and pre-authorized user of a consumer; an
     * empty user id removes the pre-authorization.
     *
     * @param parms the consumer key and its attributes
     * @throws TeamRepositoryException on failure
     */
    void postSetConsumerAttributes(ParmsSetAttributes parms) throws TeamRepositoryException;

    // ===========================================================================
    // Call parameter wrappers
    // ===========================================================================

    /**
     * Parameters of postRegisterNewConsumer.
     */
    public static final class ParmsConsumerRegistration implements IParameterWrapper {
        /**
         * Required; the consumer is registered with this string secret.
         */
        public String consumerSecret;
        public String name;
        /**
         * Optional, like the name.
         */
        public String preAuthorizedUserId;
    }

    /**
     * Parameters of postSetConsumerTrusted.
     */
    public static final class ParmsConsumerTrust implements IParameterWrapper {
        public String consumerKey;
        /**
         * A primitive, so it is false when not sent.
         */
        public boolean trusted;
    }

    /**
     * Parameters of postSetConsumerName.
     */
    public static final class ParmsConsumerName implements IParameterWrapper {
        public String consumerKey;
        public String name;
    }

    /**
     * Parameters naming one consumer.
     */
    public static final class ParmsConsumerKey implements IParameterWrapper {
        /**
         * Used for deletion and for looking up a provisional registration.
         */
        public String consumerKey;
    }

    /**
     * Parameters of postSetConsumerSecret.
     */
    public static final class ParmsSetSecret implements IParameterWrapper {
        public String consumerKey;
        public String consumerSecret;
    }

    /**
     * Parameters of postAcceptProvisionalRegistration.
     */
    public static final class ParmsApprovalProvisional implements IParameterWrapper {
        public String consumerKey;
        /**
         * False rejects the registration; the trust and name only apply to an accepted one.
         */
        public boolean accept;
        public boolean trusted;
        public String name;
    }

    /**
     * Parameters of postRequestRemoteProvisionalKey.
     */
    public static final class ParmsRemoteRequestProvisional implements IParameterWrapper {
        /**
         * The other server's self-registration URL that the provisional key is requested from.
         */
        public String url;
        public String consumerSecret;
        public boolean trusted;
        public String name;
        public String userId;
    }

    /**
     * Parameters of postSetConsumerAttributes; null values are left unchanged.
     */
    public static final class ParmsSetAttributes implements IParameterWrapper {
        /**
         * Only the object fields can be null and so left unchanged.
         */
        public String consumerKey;
        public String consumerSecret;
        /**
         * A primitive cannot be null, so the trust is always applied, and it is false when
         * omitted.
         */
        public boolean trusted;
        public String name;
        /**
         * Null leaves the pre-authorization unchanged; an empty id removes it.
         */
        public String userId;
    }
}
