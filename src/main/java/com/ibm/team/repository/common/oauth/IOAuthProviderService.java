package com.ibm.team.repository.common.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;

/**
 * The server's OAuth provider: registers consumers and gives their credentials.
 */
public interface IOAuthProviderService {

    /**
     * A consumer key with its secret.
     */
    public static class KeyAndSecret {

        /** The consumer key. */
        public final String key;

        /** The consumer secret. */
        public final String secret;

        /**
         * Creates the pair.
         *
         * @param key the consumer key
         * @param secret the consumer secret
         */
        public KeyAndSecret(String key, String secret) {
            // Both values are stored as given with no check, so either may be null; the fields are
            // final and the pair never changes once built.
            this.key = key;
            // Callers read the public fields directly; there are no getters.
            this.secret = secret;
        }
    }

    /**
     * Registers a new OAuth consumer.
     *
     * @param secretType the kind of secret
     * @param consumerSecret the secret
     * @return the new consumer key
     * @throws TeamRepositoryException on failure
     */
    String registerConsumer(OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException;

    /**
     * Sets the display name of a consumer.
     *
     * @param consumerKey the consumer key
     * @param consumerName the name
     * @throws TeamRepositoryException on failure
     */
    void setConsumerName(String consumerKey, String consumerName) throws TeamRepositoryException;

    /**
     * Marks a consumer as trusted or not.
     *
     * @param consumerKey the consumer key
     * @param trusted <code>true</code> to trust it
     * @throws TeamRepositoryException on failure
     */
    void setConsumerTrust(String consumerKey, boolean trusted) throws TeamRepositoryException;

    /**
     * Lets a consumer act as the given user without asking the user.
     *
     * @param consumerKey the consumer key
     * @param userId the user id
     * @throws TeamRepositoryException on failure
     */
    void setConsumerPreAuthorizationId(String consumerKey, String userId) throws TeamRepositoryException;

    /**
     * Removes the pre-authorized user of a consumer.
     *
     * @param consumerKey the consumer key
     * @throws TeamRepositoryException on failure
     */
    void unsetConsumerPreAuthorizationId(String consumerKey) throws TeamRepositoryException;

    /**
     * Returns the consumer key and secret of a server component, creating the consumer if needed.
     *
     * @param componentId the component id
     * @return the key and secret
     * @throws TeamRepositoryException on failure
     */
    KeyAndSecret getKeyAndSecret(String componentId) throws TeamRepositoryException;
}
