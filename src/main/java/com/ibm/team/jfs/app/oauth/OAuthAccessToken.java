package com.ibm.team.jfs.app.oauth;

/**
 * An OAuth access token with its secret, as granted by a provider.
 */
public class OAuthAccessToken {

    /** The access token. */
    public final String token;

    /** The access token secret. */
    public final String secret;

    /**
     * Creates the token.
     * 
     * @param token the access token
     * @param secret the access token secret
     */
    public OAuthAccessToken(String token, String secret) {
        // Stored as given, null included. Callers read the public final fields directly.
        this.token = token;
        this.secret = secret;
    }
}
