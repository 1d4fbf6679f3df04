package com.ibm.team.repository.common.oauth;

import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;

/**
 * This server as a consumer of remote OAuth providers.
 */
public interface IRemoteOAuthConsumerService {

    /**
     * Returns the key this server uses as a consumer of the given OAuth realm.
     *
     * @param realm the realm of the remote provider
     * @return the consumer key, or <code>null</code>
     */
    String getConsumerKey(String realm);

    /**
     * Records the information of a remote OAuth provider.
     *
     * @param providerInfo the provider information
     */
    void register(OAuthServiceProviderInfo providerInfo);
}
