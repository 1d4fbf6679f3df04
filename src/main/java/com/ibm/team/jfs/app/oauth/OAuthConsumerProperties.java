package com.ibm.team.jfs.app.oauth;

/**
 * The consumer key and secret by which this server signs requests to a provider.
 */
public class OAuthConsumerProperties {

    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Creates the properties.
     * 
     * @param consumerKey the consumer key
     * @param consumerSecret the consumer secret
     */
    public OAuthConsumerProperties(String consumerKey, String consumerSecret) {
        // Stored as given, null included. There are no setters, so the pair stays fixed for the
        // life of the object.
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /**
     * @return the consumer key
     */
    public String getConsumerKey() {
        return consumerKey;
    }

    /**
     * @return the consumer secret
     */
    public String getConsumerSecret() {
        return consumerSecret;
    }
}
