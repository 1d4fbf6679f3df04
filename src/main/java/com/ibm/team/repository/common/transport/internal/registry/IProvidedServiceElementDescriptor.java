package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import org.eclipse.core.runtime.CoreException;

/**
 * One provided service. The interface, wrapper factory and URI alias are all optional attributes.
 */
public interface IProvidedServiceElementDescriptor {

    public final static String ELEMENT = "providedService"; //$NON-NLS-1$

    public static final String INTERFACE_ATTRIBUTE = "interface"; //$NON-NLS-1$

    public static final String WRAPPER_FACTORY_CLASS_ATTRIBUTE = "wrapperFactoryClass"; //$NON-NLS-1$

    public static final String URI_ALIAS_ATTRIBUTE = "uriAlias"; //$NON-NLS-1$

    /**
     * Returns the value of the INTERFACE_ATTRIBUTE or null if the attribute has not been specified.
     * 
     * @return
     */
    public String getInterfaceAttribute();

    /**
     * Returns the class of the provided interface.
     * 
     * @return
     * @throws ClassNotFoundException
     */
    public Class<?> getInterfaceClass() throws ClassNotFoundException;

    /**
     * Returns the PropertiesElementDescriptor child or null if one has not been specified.
     * 
     * @return
     */
    public IPropertiesElementDescriptor getPropertiesElementDescriptor();

    /**
     * Returns the value of the uriAlias attribute. The value is not required to be specified.
     * 
     * @return
     */
    public String getUriAliasAttribute();

    /**
     * Returns the IServiceProviderWrapperFactory for this service
     * 
     * @return
     * @throws CoreException
     */
    public IServiceProviderWrapperFactory getWrapperFactory() throws CoreException;

    /**
     * Returns the value of the wrapperFactoryClass attribute or null if the attribute has not been
     * specified.
     * 
     * @return
     */
    public String getWrapperFactoryClassAttribute();
}
