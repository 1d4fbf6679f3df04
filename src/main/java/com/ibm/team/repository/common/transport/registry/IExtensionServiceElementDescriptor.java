package com.ibm.team.repository.common.transport.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IAbstractServiceElementDescriptor;

/**
 * An object of this type is used to represent an entry in the service element of a bundle's
 * <code>$buildpath$/resources/extensionServices.xml</code>. An entry of this service element is
 * used to register a service, more or less an implementation of a service interface, by providing a
 * service interface class name which is used to denote the service in the service client's source
 * code.
 * <p>
 * A descriptor of this type may be used to register services for service clients using the Jazz
 * Foundation's DAE transport or using a remoting transport.
 * <p>
 * It is the purpose of this API to contain the necessary information such as to create and
 * configure a statically proxied client.
 * <p>
 * This descriptor is owned by the <code>ITeamExtensionServiceRegistry</code> and provided to the
 * <code>ITeamServiceRegistryListener</code>'s <code>extensionServiceElementDescriptorChanged</code>
 * method.
 * <p>
 * This API is transport-independent, but transport-specific attributes may leak.
 * </p>
 * <p>
 * This interface isn't intended to be implemented directly by clients. Clients who wish to use
 * instances of this type should obtain instances of it by querying the registry. Clients should
 * rather implement the abstract superclass <code>AbstractServiceElementDescriptor</code> when
 * creating additional service element kinds. Freedom is granted to add methods to abstract classes
 * without breaking API compatibility, whereas interfaces must not be extended.
 * </p>
 * 
 * @noimplement
 */
public interface IExtensionServiceElementDescriptor<T> extends IAbstractServiceElementDescriptor {

    /**
     * A static access String representing the current element, i.e. "extensionService". This is used
     * to retrieve information from the <code>IConfigurationElement</code> associated with this
     * <code>IExtensionServiceElementDescriptor</code>.
     */
    String ELEMENT = "extensionService"; //$NON-NLS-1$

    /**
     * A static access String representing the componentId attribute of the current element.
     */
    String COMPONENT_ID_ATTRIBUTE = "componentId"; //$NON-NLS-1$

    /**
     * A static access String representing the attribute of the current element which contains the
     * service implementation class.
     */
    String IMPLEMENTATION_CLASS_ATTRIBUTE = "implementationClass"; //$NON-NLS-1$

    /**
     * Registers the specified listener for any activation (starting) and deactivation (stopping)
     * changes that occur to this service element descriptor. If the listener is already registered,
     * this method has no effect.
     * 
     * @param listener
     *            the listener to be added
     */
    void addListener(IExtensionServiceElementDescriptorListener<T> listener);

    /**
     * Adds an optional service requisite to this service element descriptor's set of requisite
     * services. A service is considered optional if the service client may function at a reduced
     * capacity if the corresponding service is not present in the runtime.
     * <p>
     * If the specified service descriptor is already part of this descriptor's set of requisite
     * services, this method has no effect.
     * </p>
     * <p>
     * Clients are not allowed to call this method outside of the service xsddoc, the result is
     * undefined because descriptor implementations may have been optimized to be static or dynamic.
     * </p>
     * 
     * @param serviceInterface
     *            a service interface class
     */
    void addOptionalPrerequisiteService(Class<?> serviceInterface);

    /**
     * Adds an optional service requisite to this service element descriptor's set of requisite
     * services. A service is considered optional if the service client may function at a reduced
     * capacity if the corresponding service is not present in the runtime.
     * <p>
     * If the specified service descriptor is already part of this descriptor's set of requisite
     * services, this method has no effect.
     * </p>
     * <p>
     * Clients are not allowed to call this method outside of the service xsddoc, the result is
     * undefined because descriptor implementations may have been optimized to be static or dynamic.
     * </p>
     * 
     * @param serviceInterface
     *            a service interface class
     * @param configurationProperty
     *            the prerequisite service configuration property name (if any)
     */
    void addOptionalPrerequisiteService(Class<?> serviceInterface, String configurationProperty);

    /**
     * Adds a required service requisite to this service element descriptor's set of requisite
     * services. A service is considered required if the service client cannot function at all
     * unless the corresponding service is present in the runtime.
     * <p>
     * If the specified service descriptor is already part of this descriptor's set of requisite
     * services, this method has no effect.
     * </p>
     * <p>
     * Clients are not allowed to call this method outside of the service xsddoc, the result is
     * undefined because descriptor implementations may have been optimized to be static or dynamic.
     * </p>
     * 
     * @param serviceInterface
     *            a service interface class
     */
    void addRequiredPrerequisiteService(Class<?> serviceInterface);

    /**
     * Adds a required service requisite to this service element descriptor's set of requisite
     * services. A service is considered required if the service client cannot function at all
     * unless the corresponding service is present in the runtime.
     * <p>
     * If the specified service descriptor is already part of this descriptor's set of requisite
     * services, this method has no effect.
     * </p>
     * <p>
     * Clients are not allowed to call this method outside of the service xsddoc, the result is
     * undefined because descriptor implementations may have been optimized to be static or dynamic.
     * </p>
     * 
     * @param serviceInterface
     *            a service interface class
     * @param configurationProperty
     *            the prerequisite service configuration property name (if any)
     */
    void addRequiredPrerequisiteService(Class<?> serviceInterface, String configurationProperty);

    /**
     * returns the symbolic name of the bundle that contains this service
     * 
     * @return symbolic name of bundle that this service is in
     */
    String getBundleSymbolicName();

    /**
     * Gets the service implementation represented by this descriptor. When this method is called
     * the implementation may be instantiated.
     * 
     * @return the service implementation represented by this Descriptor
     * @throws TeamServiceRegistryException
     */
    T getImplementation() throws TeamServiceRegistryException;

    /**
     * Returns the specific class found in the interface attribute. It is of a superclass of the
     * kind of implementation.
     * 
     * @return the specific class of the interface representing the requested service
     */
    Class<T> getInterfaceClass();

    /**
     * Returns the specific class found in the implementationClass attribute of the current element,
     * similar to the IterfaceClass, but unsafe. It is an implementation.
     * 
     * @return the specific class of the class representing the implementation of the requested
     *         service
     * @throws ClassNotFoundException
     */
    Class<T> getImplementationClass() throws ClassNotFoundException;

    /**
     * Indicates whether this descriptor is registered as a service provider or not.
     * <p>
     * By the time this method returns, if the result is true, this object may be invoked by
     * dynamically proxied clients. If the result is true, however, <code>stop()</code> may have
     * been called.
     * </p>
     * 
     * @return <code>true</code> if and only if this descriptor was registered and not yet
     *         unregistered
     */
    boolean isStarted();

    /**
     * Registers the service provided by this element descriptor.
     * <p>
     * This method is equivalent to <code>
     *    stop();
     *    setKindOfImplementationClass(interfaceClass);
     *    start();
     * </code>
     * </p>
     * <p>
     * Clients should call stop, setKind...Class, and start in their respective order.
     * </p>
     * 
     * @param interfaceClass
     *            the service interface class to be registered
     * @throws TeamServiceRegistryException
     * @deprecated Some of the services are registered when the service registry is started while
     *             others are registered dynamically upon invocation. The client should one
     *             separate things into <code>stop()</code>
     *             <code>setKindOfImplementation(%interfaceClass%)</code> <code>start()</code> if it
     *             needs to swap the underlying implementation
     */
    @Deprecated
    void registerService(Class<T> interfaceClass) throws TeamServiceRegistryException;

    /**
     * Removes the specified listener from this service element descriptor's set of listeners for
     * any activation (starting) and deactivation (stopping) changes that occur to this service
     * element descriptor. This method has no effect if the listener is not currently a listener for
     * this service element descriptor.
     * 
     * @param listener
     *            the <code>IExtensionServiceElementDescriptorListener</code> to be removed
     */
    void removeListener(IExtensionServiceElementDescriptorListener<T> listener);

    /**
     * Removes an optional service requisite from this service element descriptor's set of requisite
     * services.
     * <p>
     * If the specified service descriptor is not currently part of this descriptor's set of
     * requisite services, this method has no effect.
     * </p>
     * <p>
     * Clients are not allowed to call this method outside of the service xsddoc, the result is
     * undefined because descriptor implementations may have been optimized to be static or dynamic.
     * </p>
     * 
     * @param serviceInterface
     *            a service interface class
     */
    void removeOptionalPrerequisiteService(Class<?> serviceInterface);

    /**
     * Removes a required service requisite from this service element descriptor's set of requisite
     * services.
     * <p>
     * If the specified service descriptor is not currently part of this descriptor's set of
     * requisite services, this method has no effect.
     * </p>
     * <p>
     * Clients are not allowed to call this method outside of the service xsddoc, the result is
     * undefined because descriptor implementations may have been optimized to be static or dynamic.
     * </p>
     * 
     * @param serviceInterface
     *            a service interface class
     */
    void removeRequiredPrerequisiteService(Class<?> serviceInterface);

    /**
     * Sets the service <code>kindOfImplementationClass</code>. This class must be an implementation
     * of <code>interfaceClass</code> or <code>interfaceClass</code> itself.
     * <p>
     * This field is used to specify a class that must be kind of the implementation for the
     * service. The declared <code>kindOfImplementationClass</code> is compared against the
     * implementation provided by the extension point.
     * </p>
     * <p>
     * It is advised to set this field if default implementations are provided, which is the case
     * for team server applications running with DAE.
     * </p>
     * <p>
     * It is advised to set this field to the same value as <code>interfaceClass</code> or
     * <code>null</code> if no default implementations are provided and the application relies on an
     * external contributor for implementing the current service. Particularly, server runtimes
     * pre-installed on Jazz clients rely on this behavior, otherwise, the Descriptor would be
     * invalid because no default implementation would be provided.
     * </p>
     * <p>
     * If the <code>kindOfImplementationClass</code> field is null and the implementation search
     * results in a <code>null</code> implementation, the descriptor will be invalid. A
     * <code>kindOfImplementationClass</code> that is different of <code>interfaceClass</code> or
     * <code>null</code> should only be set if there is a requirement to have a common base class
     * for a service implementation.
     * </p>
     * <p>
     * Clients are not allowed to call this method outside of the service xsddoc, the result is
     * undefined because descriptor implementations may have been optimized to be static or dynamic.
     * </p>
     * 
     * @param kindOfImplementationClass
     *            a service implementation kind
     */
    <K extends T> void setKindOfImplementationClass(Class<K> kindOfImplementationClass);

    /**
     * Activates the service provided by this element descriptor. Calling this method is equivalent
     * to calling <code>getImplementation()</code>
     * <p>
     * If the service object cannot be located, this method has no effect.
     * </p>
     * 
     * @throws TeamServiceRegistryException
     */
    void start() throws TeamServiceRegistryException;

    /**
     * Deactivates the service provided by this element descriptor.
     * <p>
     * If the service is not already participating in a conversation, then this method has no
     * effect.
     * <p>
     * Calling this method does not unregister the service from the bundle context.
     * </p>
     * 
     * @throws TeamServiceRegistryException
     */
    void stop() throws TeamServiceRegistryException;

    /**
     * Unregisters the service managed by this descriptor.
     * <p>
     * This method is equivalent to <code>
     *    stop();
     *    setKindOfImplementationClass(null);
     * </code>
     * </p>
     * 
     * @throws TeamServiceRegistryException
     * @deprecated Some of the services are registered when the service registry is started while
     *             others are registered dynamically upon invocation. The client should one
     *             separate things into <code>stop()</code>
     *             <code>setKindOfImplementation(null)</code> if it wants to release hard references
     *             on the registered implementation.
     */
    @Deprecated
    void unregisterService() throws TeamServiceRegistryException;
}
