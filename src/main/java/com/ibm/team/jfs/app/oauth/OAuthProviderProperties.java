package com.ibm.team.jfs.app.oauth;

/**
 * The three OAuth endpoint URLs of a provider.
 */
public class OAuthProviderProperties {

    private final String requestTokenUrl;
    private final String userAuthorizationUrl;
    private final String accessTokenUrl;

    /**
     * Creates the properties.
     * 
     * @param requestTokenUrl the URL that issues request tokens
     * @param userAuthorizationUrl the URL where the user authorizes a request token
     * @param accessTokenUrl the URL that exchanges an authorized request token for an access token
     */
    public OAuthProviderProperties(String requestTokenUrl, String userAuthorizationUrl, String accessTokenUrl) {
        // The URLs are stored unchecked. OAuthHelper parses the request and access token URLs as
        // URIs only when sending to them, and appends parameters to the authorization URL.
        this.requestTokenUrl = requestTokenUrl;
        this.userAuthorizationUrl = userAuthorizationUrl;
        this.accessTokenUrl = accessTokenUrl;
    }

    /**
     * @return the request token URL
     */
    public String getRequestTokenUrl() {
        return requestTokenUrl;
    }

    /**
     * @return the user authorization URL
     */
    public String getUserAuthorizationUrl() {
        return userAuthorizationUrl;
    }

    /**
     * @return the access token URL
     */
    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }
}
