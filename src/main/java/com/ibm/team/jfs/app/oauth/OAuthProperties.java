package com.ibm.team.jfs.app.oauth;

import org.apache.http.HttpHost;

/**
 * The OAuth settings for one remote host: the consumer credentials and the provider endpoints.
 */
public class OAuthProperties {

    private final HttpHost host;
    private final OAuthConsumerProperties consumerProperties;
    private final OAuthProviderProperties providerProperties;

    /**
     * Creates the properties.
     * 
     * @param host the remote host
     * @param consumerProperties the consumer credentials for that host
     * @param providerProperties the provider endpoints of that host
     */
    public OAuthProperties(HttpHost host, OAuthConsumerProperties consumerProperties,
            OAuthProviderProperties providerProperties) {
        // Nothing is checked here; a null argument is stored and only shows when a getter's result
        // is used. The fields are final, so an instance never points elsewhere after construction.
        this.host = host;
        this.consumerProperties = consumerProperties;
        this.providerProperties = providerProperties;
    }

    /**
     * @return the remote host
     */
    public HttpHost getHost() {
        return host;
    }

    /**
     * @return the consumer credentials
     */
    public OAuthConsumerProperties getOauthConsumerProperties() {
        return consumerProperties;
    }

    /**
     * @return the provider endpoints
     */
    public OAuthProviderProperties getOauthProviderProperties() {
        return providerProperties;
    }
}
