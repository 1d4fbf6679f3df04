package com.ibm.team.repository.common.transport.internal.registry;

import java.util.List;

/**
 * Provides child of a service provider, listing the services it exports.
 */
public interface IProvidesElementDescriptor {

    public static final String ELEMENT = "provides"; //$NON-NLS-1$

    /**
     * Returns the IPropertiesElementDescriptor child.
     * 
     * @return
     */
    public IPropertiesElementDescriptor getPropertiesElementDescriptor();

    /**
     * Returns a IProvidedServiceElementDescriptor for each service that has been registered.
     * 
     * @return
     */
    public List<IProvidedServiceElementDescriptor> getProvidedServiceElementDescriptors();

    /**
     * Returns the provided service registered for the specified name, or null if no provided service has
     * been registered for the specified name.
     * 
     * @param name
     * @return
     */
    public IProvidedServiceElementDescriptor getProvidedServiceElementDescriptors(String name);
}
