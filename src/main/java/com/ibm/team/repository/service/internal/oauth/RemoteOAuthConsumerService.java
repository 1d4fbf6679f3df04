/*
 * Keeps an in-memory, thread-safe map from realm to remote provider info and answers consumer-key
 * lookups from it. Every realm is normalized to end in "/" on both registration and lookup, so "r"
 * and "r/" reach the same entry.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.oauth.IRemoteOAuthConsumerService;
import com.ibm.team.repository.service.AbstractService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The RemoteOAuthConsumerService class is a registry of remote OAuth service providers, keyed by realm, that
 * supplies the consumer key to use for each of them.
 */
public class RemoteOAuthConsumerService extends AbstractService implements IRemoteOAuthConsumerService {
	private ConcurrentMap<String, OAuthServiceProviderInfo> realmToProvider = new ConcurrentHashMap<String, OAuthServiceProviderInfo>();

	public RemoteOAuthConsumerService() {
		super();
	}

	public String getConsumerKey(String realm) {
		if (realm == null)
			throw new IllegalArgumentException("The realm cannot be null");

		realm = ensureTrailingSlash(realm);
		OAuthServiceProviderInfo spi = realmToProvider.get(realm);
		// An unknown realm gives null rather than an exception.
		return (spi == null ? null : spi.getConsumerKey());
	}

	private String ensureTrailingSlash(String realm) {
		if (!realm.endsWith("/"))
			realm = realm + "/";
		return realm;
	}

	public void register(OAuthServiceProviderInfo spi) {
		// A provider whose getRealm returns null makes ensureTrailingSlash throw
		// NullPointerException.
		String realm = ensureTrailingSlash(spi.getRealm());
		// putIfAbsent keeps the first provider registered for a normalized realm. A later
		// registration for the same realm is silently ignored, not used as a replacement.
		this.realmToProvider.putIfAbsent(realm, spi);
	}
}
