package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.util.IExtensionRegistryReader;

import java.util.List;

/**
 * Registry of service provider declarations, with alias resolution for service names.
 */
public interface IServiceProviderRegistry extends IExtensionRegistryReader<IServiceProviderElementDescriptor> {

    /**
     * Returns the component id of the component responsible for implementing and providing the specified
     * service, or null
     * 
     * @param service
     * @return
     */
    public String getComponentId(Object service);

    /**
     * Looks up the service name for the alias. If the alias is not present the same value is returned.
     * 
     * @param alias
     * @return
     */
    public String getServiceNameForAlias(String alias);

    /**
     * Returns the IServiceProviderElementDescriptor of the service that has been registered for the
     * specified interface name, or null if no service with the specified interface name has been registered.
     * 
     * @param interfaceName
     * @return
     */
    public IServiceProviderElementDescriptor getServiceProviderElementDescriptor(String interfaceName);

    /**
     * Returns the IServiceProviderElementDescriptor for each service that has been registered, or an empty
     * list if there are no services registered.
     * 
     * @return
     */
    public List<IServiceProviderElementDescriptor> getServiceProviderElementDescriptors();

    /**
     * Checks if the given alias exists in the registry
     * 
     * @param alias
     * @return
     */
    public boolean isAliased(String alias);
}
