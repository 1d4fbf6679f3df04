package com.ibm.team.jfs.app.oauth;

/**
 * An OAuth request token with its secret and, once the user has authorized it at a provider
 * that sends one, the verifier.
 */
public class OAuthRequestToken {

    /** The request token. */
    public final String token;

    /** The request token secret. */
    public final String secret;

    /** The verifier returned with the authorized token, or null. */
    public final String verifier;

    /**
     * Creates the token.
     * 
     * @param token the request token
     * @param secret the request token secret
     * @param verifier the verifier, or null
     */
    public OAuthRequestToken(String token, String secret, String verifier) {
        this.token = token;
        this.secret = secret;
        // Null both for a fresh token from the provider and when the callback query has no
        // oauth_verifier; the access token request then omits it.
        this.verifier = verifier;
    }
}
