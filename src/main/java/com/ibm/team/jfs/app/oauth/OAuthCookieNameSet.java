package com.ibm.team.jfs.app.oauth;

import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * The names of the cookies that hold the OAuth access token and its secret for one remote host,
 * and the path under which they are stored. Each host gets its own names, derived from its
 * scheme, name and port, so that tokens of several providers can be kept side by side.
 */
public class OAuthCookieNameSet {

    /**
     * The secret prefix begins with the token prefix, yet the two names never clash: the host part
     * holds only a-z, 0-9 and '_', so it can never start with "secret-".
     */
    private static final String ACCESS_TOKEN_PREFIX = "oauth-token-"; //$NON-NLS-1$
    private static final String ACCESS_TOKEN_SECRET_PREFIX = "oauth-token-secret-"; //$NON-NLS-1$

    private final String accessToken;
    private final String accessTokenSecret;
    private final String cookiePath;

    /**
     * Creates the names for a host.
     * 
     * @param request the request that is sent to the host
     * @param response the response that will carry the cookies back
     * @param host the remote host
     * @param cookiePath the path of the cookies, the application's context path
     * @param knownHosts the hosts with OAuth settings; the host need not be among them yet
     */
    public OAuthCookieNameSet(HttpRequest request, HttpResponse response, HttpHost host, String cookiePath,
            Set<HttpHost> knownHosts) {
        // Checked first because toURI below needs a host.
        if (host == null) {
            throw new IllegalArgumentException("host must not be null"); //$NON-NLS-1$
        }
        String hostPart = host.toURI().toLowerCase().replaceAll("[^a-z0-9]+", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        this.accessToken = ACCESS_TOKEN_PREFIX + hostPart;
        this.accessTokenSecret = ACCESS_TOKEN_SECRET_PREFIX + hostPart;
        this.cookiePath = cookiePath;
    }

    /**
     * @return the name of the access token cookie
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return the name of the access token secret cookie
     */
    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    /**
     * @return the path of the cookies
     */
    public String getCookiePath() {
        return cookiePath;
    }
}
