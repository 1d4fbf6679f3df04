package com.ibm.team.repository.common.model;


/**
 * A remote OAuth service provider this server is a consumer of.
 */
public interface OAuthServiceProviderInfo {

    /** @return the realm */
    String getRealm();

    /** @param value the realm */
    void setRealm(String value);

    /** @return the consumer key of this server */
    String getConsumerKey();

    /** @param value the consumer key of this server */
    void setConsumerKey(String value);
}
