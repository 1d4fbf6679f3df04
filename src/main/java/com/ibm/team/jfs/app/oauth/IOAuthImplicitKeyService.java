package com.ibm.team.jfs.app.oauth;

import net.oauth.OAuthException;

/**
 * Grants OAuth credentials implicitly, without the user authorization dialog: components of
 * the server obtain a consumer key and secret, and authorized request tokens, on behalf of a
 * user.
 */
public interface IOAuthImplicitKeyService {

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
            // Stored as given, with no checks, so null is kept. The final fields cannot be
            // reassigned, so the pair stays fixed once built.
            this.key = key;
            this.secret = secret;
        }
    }

    /**
     * Returns the consumer key and secret of a component, creating the consumer if needed, acting
     * as the given user.
     * 
     * @param componentId the component id
     * @param userId the user on whose behalf the call is made
     * @return the key and secret
     * @throws OAuthException if they cannot be obtained
     */
    KeyAndSecret getKeyAndSecret(String componentId, String userId) throws OAuthException;

    /**
     * Returns a request token of the consumer that is already authorized for the given user.
     * 
     * @param consumerKey the consumer key
     * @param userId the user who authorizes the token
     * @return the authorized request token
     * @throws OAuthException if no token can be issued
     */
    String getAuthorizedRequestToken(String consumerKey, String userId) throws OAuthException;
}
