package com.ibm.team.repository.service;

import java.util.Map;

/**
 * Wrapper factory to facilitate using custom Proxy configuration and interception infrastructures
 */
public interface IServiceProviderWrapperFactory<T> {
    
    /**
     * Returns a wrapper for the service; servicePath and proxyConfiguration let the factory tune
     * interception for each service.
     */
    T createWrappedService(T service, Map<String, Object> proxyConfiguration, String servicePath);
}
