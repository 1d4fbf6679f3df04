package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.services.IService;

import org.osgi.framework.BundleContext;

/**
 * The top-level serviceProvider element. It adds bundle context, implementation loading and start
 * policy to the shared attributes.
 */
public interface IServiceProviderElementDescriptor extends IAbstractServiceElementDescriptor {

    public static final String COMPONENT_ID_ATTRIBUTE = "componentId"; //$NON-NLS-1$ 

    public static final String IMPLEMENTATION_CLASS_ATTRIBUTE = "implementationClass"; //$NON-NLS-1$

    public static final String START_POLICY_ATTRIBUTE = "startPolicy"; //$NON-NLS-1$

    /**
     * The policies that represent when the service should be started.
     */
    public enum StartPolicy {
        EARLY, LAZY
    }

    public final static String ELEMENT = "serviceProvider"; //$NON-NLS-1$

    /**
     * Returns the BundleContext in which this IServiceProviderDescriptor was declared.
     * 
     * @return
     */
    public BundleContext getBundleContext();

    /**
     * Returns the symbolic name of the bundle in which this IServiceProviderElementDescriptor was declared.
     * 
     * @return
     */
    public String getBundleSymbolicName();

    /**
     * Creates an implementation instance of this service by loading the implementationClass. If the
     * implementation class cannot be loaded or instantiated, then null is returned. If the implementation
     * has already been loaded, then the currently loaded implementation is returned.
     * 
     * @return
     */
    public IService getImplementation() throws TeamServiceRegistryException;

    /**
     * Attempts to return the implementation instance associated with this descriptor. If the implementation
     * class has not been instantiated, then it is created only if <tt>create</tt> is <tt>true</tt>.
     * 
     * @param create
     *            <tt>true</tt> if the implementation should be created if it has not already been loaded.
     * @return The implementation instance or <tt>null</tt> if not yet loaded or can not be loaded or
     *         created
     * @throws TeamServiceRegistryException
     */
    public IService getImplementation(boolean create) throws TeamServiceRegistryException;

    /**
     * Returns the class object associated with the current implementation class declared by the service.
     * 
     * @return
     * @exception ClassNotFoundException
     *                thrown if the implementation class cannot be loaded
     */
    public Class<?> getImplementationClass() throws ClassNotFoundException;

    /**
     * Returns the ProvidesElementDescriptor child or null if one has not been specified.
     * 
     * @return
     */
    public IProvidesElementDescriptor getProvidesElementDescriptor();

    /**
     * Returns the start policy for the service.
     * 
     * @return
     */
    public StartPolicy getStartPolicy();
}
