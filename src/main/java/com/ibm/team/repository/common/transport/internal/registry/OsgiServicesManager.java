package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.util.FactoryUtility;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

/**
 * This class serves as a registry for service implementation declarations.
 * 
 * <p>
 * For each service implementation that is declared, either as an equinox
 * extension or in code, a bundle activation manager and owner are registered
 * here. The bundle activation manager is used to start the services lazily,
 * or early when the start policy of the service provider asks for it.
 * 
 * <p>
 * To retrieve an instance of a service implementation, users should use the
 * {@link #getService(String)} method. This call will, in turn, ask the
 * service's owner for the implementation. The owner's lifecycle with respect
 * to the bundle activation manager is abstracted in
 * {@link AbstractActivationManagerOwner}.
 * 
 * <p>
 * This class is also responsible for providing access to service configuration,
 * which is basically a property map you can use to get and set modifiable
 * service parameters.
 */
public class OsgiServicesManager
{
    private static final String NLS_CLASS_WAS_NOT_REGISTERED = "OsgiServicesManager.ServiceClassWasNotRegistered"; //$NON-NLS-1$
    private static final String NLS_DETECTED_RECURSIVE_SERVICE_REGISTRATION = "OsgiServicesManager.DetectedRecursiveServiceRegistration"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_CREATE_WRAPPER_FACTORY = "OsgiServicesManager.FailedToCreateWrapperFactory"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_FIND_CLASS = "OsgiServicesManager.FailedToFindClass"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_REGISTER_SERVICE_FOR_DESCRIPTOR = "OsgiServicesManager.FailedToRegisterServiceForDescriptor"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_UNREGISTER_SERVICE_FOR_DESCRIPTOR = "OsgiServicesManager.FailedToUnregisterServiceForDescriptor"; //$NON-NLS-1$
    private static final String NLS_REQUIRED_SERVICE_OWNER_COULD_NOT_BE_FOUND = "OsgiServicesManager.RequiredServiceOwnerCouldNotBeFound"; //$NON-NLS-1$
    private static final String COMPONENTS_EXTENSION_POINT_ID = "com.ibm.team.repository.common.components"; //$NON-NLS-1$
    
    /**
     * One logger is shared by all error paths in this class. Registration failures are logged
     * through it, not thrown.
     */
    private static final Log LOGGER = LogFactory.getLog(OsgiServicesManager.class);
    
    /**
     * The singleton instance of this class
     */
    public static final OsgiServicesManager INSTANCE = new OsgiServicesManager();
    
    /**
     * This string is passed as the component Id when the request to wrap a
     * service is for remote access.
     */
    public static final String REMOTE_ID = "_REMOTE_SERVICE_REQUEST";

    /**
     * The map between abstract service descriptors and the activation managers
     * registered for them.
     */
    private Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> bundleActivationOwnerMap;
    
    /**
     * A map from service interface class names to the owners of the service providers
     * that provide those services.
     */
    private Map<String, ServiceProviderActivationManagerOwner> serviceProviderBundleActivationManagerOwnerMap;
    
    /**
     * A map from service provider interface names to their corresponding interface classes.
     */
    private Map<String, Class<?>> interfaceNameToClass;
    
    /**
     * A map between interface class names and wrapper factories that are used to create wrappers for
     * those service implementations.
     */
    private Map<String, IServiceProviderWrapperFactory<?>> interfaceNameToWrapperFactory;
    
    /**
     * The one-and-only configuration manager used to determine the configuration for services in
     * this registry.
     */
    private ConfigurationManager configManager;
    
    /**
     * This private constructor implements the singleton pattern employed in this class
     * by forcing the constructor to be called in the static initializer of the single
     * instance.
     */
    private OsgiServicesManager()
    {
        // Expected number of descriptors, used only to presize the maps. More entries just cause
        // normal rehashing.
        final int numDescriptors = 75;
        final int size = estimateHashedCollectionSize( numDescriptors );
        setBundleActivationOwnerMap( new HashMap<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>>(size) );
        setServiceProviderBundleActivationManagerOwnerMap( new HashMap<String, ServiceProviderActivationManagerOwner>(size) );
        // The configuration manager is built over the shared ServiceProviderRegistry singleton.
        // Configuration lookups by implementation name go through it.
        setConfigManager( new ConfigurationManager(ServiceProviderRegistry.INSTANCE) );
        // Fewer wrapper factories are expected than descriptors, so this map gets a smaller
        // initial capacity.
        setInterfaceNameToWrapperFactory( new HashMap<String, IServiceProviderWrapperFactory<?>>(estimateHashedCollectionSize( 7 )) );
        setInterfaceNameToClass( new HashMap<String, Class<?>>(size) );
    }
    
    /**
     * Add to the service provider bundle activation manager owner map.
     * 
     * <p>
     * This method saves the mapping from the interface attribute in a service provider declaration
     * to the interface class and the class to the service provider bundle owner.  It also records
     * the wrapper factory of each provided service, if one is declared.
     * 
     * @param providedServices The services provided by the owner.
     * @param owner The service provider that is providing the services.
     */
    private void addToServiceProviderBundleActivationManagerOwnerMap( final Map<IProvidedServiceElementDescriptor, Class<?>> providedServices, final ServiceProviderActivationManagerOwner owner )
    {
        final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
        
        // This lock also guards interfaceNameToClass. getClassForInterface,
        // getRegisteredServiceInterfaceClasses and
        // removeFromServiceProviderBundleActivationManagerOwnerMap take the same monitor, so the
        // two maps are always updated and read together.
        synchronized( map )
        {
            for( final Map.Entry<IProvidedServiceElementDescriptor, Class<?>> entry : providedServices.entrySet() )
            {
                final IProvidedServiceElementDescriptor providedServiceElementDescriptor = entry.getKey();
                final Class<?> serviceInterfaceClass = entry.getValue();
                final String serviceInterfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();

                // A null class means the interface could not be resolved. No name or owner mapping
                // is added, so getService cannot find this interface. A wrapper factory declared
                // for it is still recorded below.
                if( serviceInterfaceClass != null )
                {
                    final Map<String, Class<?>> interfaceNameToClass = getInterfaceNameToClass();
                    // The key here is the declared interface attribute, while the owner map below
                    // is keyed by Class.getName(). getService(String) resolves the attribute to a
                    // class and then looks up the owner by the class name, so both keys must name
                    // the same class.
                    interfaceNameToClass.put( serviceInterfaceClassName, serviceInterfaceClass );
                    
                    final String name = serviceInterfaceClass.getName();
                    map.put( name, owner );
                }
                
                // A wrapper factory that fails to load is only logged. The remaining provided
                // services are still registered, and the service is then handed out unwrapped by
                // doWrapService.
                try
                {
                    final IServiceProviderWrapperFactory<?> wrapperFactory = providedServiceElementDescriptor.getWrapperFactory();
                    
                    if( wrapperFactory != null )
                    {
                        final Map<String, IServiceProviderWrapperFactory<?>> interfaceNameToWrapperFactory = getInterfaceNameToWrapperFactory();
                        interfaceNameToWrapperFactory.put( serviceInterfaceClassName, wrapperFactory );
                    }
                }
                catch( final CoreException exception )
                {
                    final String factoryClassName = providedServiceElementDescriptor.getWrapperFactoryClassAttribute();
                    final String pattern = Messages.getServerString( NLS_FAILED_TO_CREATE_WRAPPER_FACTORY );
                    final String message = NLS.bind( pattern, factoryClassName, serviceInterfaceClassName );
                    logError(message, exception);
                }
            }
        }
    }
    
    /**
     * Make sure that the input service's component id is not null.  If it is, throw an
     * illegal argument exception explaining why this is the case.
     * 
     * @param serviceInterfaceName The service interface name for the service we are trying to wrap.
     * @param forService The service that will be used to derive a component id.
     * 
     * @throws IllegalArgumentException The component id of the input service is null making it impossible to do the wrapping.
     */
    private void checkComponentIdForWrappedServiceIsNotNull( final String serviceInterfaceName, final IService forService )
    {
        // Only the id being null is checked here. Whether the id names a known component is not
        // checked.
        final String componentId = forService.getComponentId();
            
        if( componentId != null )
        {
            return;
        }
            
        final String pattern = "Unable to wrap the service \"{0}\" because the component id of service implementation, \"{1}\", is not known.";  //$NON-NLS-1$
        final Class<?> forServiceClass = forService.getClass();
        final String forServiceClassName = forServiceClass.getName();
        final String error = NLS.bind( pattern, serviceInterfaceName, forServiceClassName );
        throw new IllegalArgumentException( error );
    }

    /**
     * Return true if the component Id related to the service provider element
     * is found in the list of known component Ids.
     * 
     * <p>
     * This method will simply check to see if the component Id is valid. If not,
     * it will log this fact.  The methods that call this method must deal with the
     * failure to find the component Id.
     * 
     * @param descriptor The descriptor for the service provider whose underlying
     * bundle is about to be started.
     * 
     * @return True indicates that the bundle activation manager should be created
     * for the component Id.  False indicates that the bundle activation manager should
     * not be created.
     */
    private boolean checkComponentIdIsValid( final IServiceProviderElementDescriptor descriptor )
    {
        // Descriptors whose component id is not known to ComponentRegistry are rejected. The
        // caller then creates no activation manager and registers nothing.
        final String componentId = descriptor.getComponentIdAttribute();
        final boolean componentExists = ComponentRegistry.INSTANCE.isComponent( componentId );
        
        if( componentExists )
        {
            return true;
        }
        
        final String bundleSymbolicName = descriptor.getBundleSymbolicName();
        final String pattern = "The bundle \"{0}\" has specified in a <{1}> extension with a component id of \"{2}\" that is unrecognized.  Check for a matching \"{3}\" extension."; //$NON-NLS-1$
        // The first argument is bound separately and the rest are passed as an array, which fills
        // placeholders {1}, {2} and {3}.
        final String message = NLS.bind( pattern, bundleSymbolicName, new Object[] { "serviceProvider", componentId, COMPONENTS_EXTENSION_POINT_ID } ); //$NON-NLS-1$
        
        logError( message );
        
        return false;
    }
    
    /**
     * Create a bundle activation manager for the given service provider element descriptor.
     * 
     * @param descriptor The descriptor for the service provider.
     * 
     * @return A bundle activation manager for the service provider, or null if
     * its component id is not valid.
     * 
     * @throws Exception Something went wrong.
     */
    private IBundleActivationManager createBundleActivationManager( final IServiceProviderElementDescriptor descriptor ) throws Exception
    {
        final boolean valid = checkComponentIdIsValid( descriptor );
        
        if( !valid )
        {
            return null;
        }
        
        // The activation manager comes from the SAT factory. This class only creates it, then
        // stores it in the owner.
        final FactoryUtility factory = FactoryUtility.getInstance();
        final String id = createBundleActivationManagerId( descriptor );
        final IBundleActivationManager manager = factory.createBundleActivationManager( id );
        return manager;
    }
    
    /**
     * Create a token that can be used to identify the activation manager registered for the given
     * descriptor.
     * 
     * @param descriptor The descriptor for which we want to create an activation manager token.
     * 
     * @return The token for the given descriptor.
     */
    private String createBundleActivationManagerId( final IServiceProviderElementDescriptor descriptor )
    {
        final String bundleSymbolicName = descriptor.getBundleSymbolicName();
        final String implementationClassAttribute = descriptor.getImplementationClassAttribute();
        // The id joins the bundle symbolic name and the implementation class with a colon, for
        // example "a.b" and "a.b.Impl" give "a.b:a.b.Impl". Two descriptors with the same pair get
        // the same id.
        final String id = bundleSymbolicName + ':' + implementationClassAttribute;
        return id;
    }
    
    /**
     * Create an update object that can be used to change the configuration data for the registered services.
     * 
     * @param persistChanges Flag to indicate whether outstanding changes should be persisted.
     * 
     * @return The configuration update object.
     */
    public ServiceConfigurationUpdate createConfigurationUpdate( final boolean persistChanges )
    {
        // The update gets this manager, its configuration manager and the current context
        // configuration URL. Changes are persisted only if the flag is set.
        return new ServiceConfigurationUpdate( this, this.configManager, persistChanges, this.configManager.getContextConfigurationUrl() );
    }
    
    /**
     * Method used to produce property element descriptor objects.
     * 
     * @param name The name of the desired property.
     * @param value The value of the desired property.
     * 
     * @return The property element descriptor.
     */
    private IPropertyElementDescriptor createPropertyElementDescriptor( final String name, final String value )
    {
        // The name and value are fixed when the descriptor is built and never change afterwards.
        return new IPropertyElementDescriptor()
        {
            public String getNameAttribute()
            {
                return name;
            }

            public String getValueAttribute()
            {
                return value;
            }
        };
    }
    
    /**
     * Estimate the size of a hash collection so that there is no growth on insertion.
     * 
     * @param capacity The number of objects to hold in the collection.
     * 
     * @return The size of the collection.
     */
    private int estimateHashedCollectionSize( final int capacity )
    {
        // A zero or negative count gives 0. HashMap accepts 0 and grows on the first insertion.
        if( capacity <= 0 )
        {
            return 0;
        }
        
        // Sized so a HashMap with the default 0.75 load factor holds the given count without
        // resizing. For 75, (75*4)/3+1 = 101, and 101*0.75 = 75.75 entries fit before a rehash.
        // For 7 the result is 10.
        final int size = ((capacity * 4)/3)+1;
        return size;
    }
    
    /**
     * Get the bundle activation owner registered for the given descriptor.
     * 
     * @param descriptor The service or service provider descriptor whose
     * activation owner is sought.
     * 
     * @return The owner.  Null is returned if no owner was registered for the
     * descriptor.
     */
    AbstractActivationManagerOwner<?> getBundleActivationOwner( final IAbstractServiceElementDescriptor descriptor )
    {
        final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
        final AbstractActivationManagerOwner<?> owner;
        
        synchronized( map )
        {
            // Only the map read is locked. The owner returned is used by the caller without the
            // lock.
            owner = map.get( descriptor );
        }
        
        return owner;
    }
    
    /**
     * Get the map from activation manager descriptors to the owners of those descriptors.
     * 
     * @return The activation managers map.
     */
    private Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> getBundleActivationOwnerMap()
    {
        return this.bundleActivationOwnerMap;
    }
    
    /**
     * Get the class registered for the given service interface name.
     * 
     * @param interfaceName The name of the service interface for which we want to get a class.
     * 
     * @return The class.
     * 
     * @throws TeamServiceRegistryException The class is not registered.
     */
    public Class<?> getClassForInterface( final String interfaceName ) throws TeamServiceRegistryException
    {
        // Reads take the owner map lock because interfaceNameToClass is written under that lock.
        final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
        
        synchronized( map )
        {
            final Map<String, Class<?>> interfaceNameToClass = getInterfaceNameToClass();
            final Class<?> clazz = interfaceNameToClass.get( interfaceName );
            
            // An unknown name, including one whose class failed to load at registration, is
            // reported as a checked exception, not as null.
            if( clazz == null )
            {
                final String pattern = Messages.getServerString( NLS_CLASS_WAS_NOT_REGISTERED );
                final String message = NLS.bind( pattern, interfaceName );
                throw new TeamServiceRegistryException( message );
            }
            
            return clazz;
        }
    }
    
    /**
     * Get the configuration manager.
     * 
     * @return The configuration manager for this services manager.
     */
    private ConfigurationManager getConfigManager()
    {
        return this.configManager;
    }
    
    /**
     * Get the interface name to class map. 
     * 
     * @return The map.
     */
    private Map<String, Class<?>> getInterfaceNameToClass()
    {
        return this.interfaceNameToClass;
    }
    
    /**
     * Get the map held by this class that associates interface class names where wrapper factories have been
     * specified to the wrapper factories corresponding to those interface names.
     * 
     * @return The map. 
     */
    private Map<String, IServiceProviderWrapperFactory<?>> getInterfaceNameToWrapperFactory()
    {
        return this.interfaceNameToWrapperFactory;
    }
    
    /**
     * Get the prerequisite services for the service provider matching the given service interface name.
     * 
     * @param serviceInterfaceName The interface name for the service whose prerequisite services are sought.
     * 
     * @return The map of prerequisite services.
     */
    private Map<String, Object> getPrerequisiteServices( final String serviceInterfaceName )
    {
        final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
        // This reads the owner map under its lock. It is reached only from doWrapService after a
        // factory was found for the same name, and the provider may since have been unregistered.
        final AbstractActivationManagerOwner<?> owner;
        
        synchronized( map )
        {
            owner = map.get( serviceInterfaceName );
        }
        
        if( owner == null )
        {
            return Collections.<String, Object>emptyMap();
        }
        
        final Map<String, Object> prerequisiteServices = owner.getPrerequisiteServices();
        return prerequisiteServices;
    }
    /**
     * Get a list of the service interface classes registered in this services manager.
     *
     * @return A list of the registered service interface classes.
     */
    public List<Class<?>> getRegisteredServiceInterfaceClasses()
    {
        final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
        
        synchronized( map )
        {
            final Map<String, Class<?>> interfaceNameToClass = getInterfaceNameToClass();
            final Collection<Class<?>> values = interfaceNameToClass.values();
            // A copy is returned, so callers can iterate it without holding the lock and without
            // seeing later changes.
            final List<Class<?>> names = new ArrayList<Class<?>>( values.size() );
            names.addAll( values );
            return names;
        }
    }

    /**
     * Get a service by interface class, optionally specifying an OSGi
     * service filter to select between possible implementations
     * 
     * @param <T> The target interface of the service
     * @param serviceClass The interface class of the service
     * @param filter The optional OSGi service filter
     * 
     * @return The implementation of the service.
     * 
     * @throws TeamServiceRegistryException No owner is registered for the service.
     */
    public <T> T getService( final Class<T> serviceClass, final Filter filter ) throws TeamServiceRegistryException
    {
        // Rejected here so that a null class fails with a clear message instead of failing at
        // getName.
        if( serviceClass == null )
        {
            throw new IllegalArgumentException( "serviceClass must not be null" ); //$NON-NLS-1$
        }
        
        final String serviceClassName = serviceClass.getName();
        final ServiceProviderActivationManagerOwner owner;
        
        owner = getServiceProviderBundleActivationManagerOwner( serviceClassName );
        
        // No owner means no provider declared this interface, or its class could not be loaded, or
        // it was unregistered.
        if( owner == null )
        {
            final String pattern = Messages.getServerString( NLS_REQUIRED_SERVICE_OWNER_COULD_NOT_BE_FOUND );
            final String name = serviceClass.getName();
            final String message = NLS.bind( pattern, name );
            throw new TeamServiceRegistryException( message );
        }

        // The owner decides how to start its bundle and which implementation matches the filter. A
        // null filter places no restriction.
        return owner.getService( serviceClass, filter );
    }
    
    /**
     * Get the service object for the given service interface name.
     * 
     * @param interfaceName the fully qualified class name of the service interface that is to be obtained.
     * 
     * @return The service object.
     * 
     * @throws TeamServiceRegistryException The service could not be retrieved for some reason.
     */
    public Object getService( final String interfaceName ) throws TeamServiceRegistryException
    {
        return getService( interfaceName, null );
    }
    
    /**
     * Get a service by interface name, optionally specifying an OSGi
     * service filter to select between possible implementations
     * 
     * @param interfaceName the fully qualified class name of the service interface that is to be obtained.
     * @param filter The optional OSGi service filter
     * 
     * @return The implementation of the service.
     * 
     * @throws TeamServiceRegistryException The service could not be retrieved for some reason.
     */
    public Object getService( final String interfaceName, Filter filter ) throws TeamServiceRegistryException
    {
        // The name is first resolved through the class map, so a name that was only ever
        // registered with a wrapper factory is reported as not registered.
        final Class<?> serviceClass = getClassForInterface(interfaceName);
        return getService(serviceClass, filter );
    }
    
    /**
     * Get the service implementation for the given service interface class.
     * 
     * @param serviceClass The service interface class whose implementation is sought.
     * 
     * @return The service object.
     * 
     * @throws TeamServiceRegistryException The service could not be retrieved for some reason.
     */
    public <T> T getServiceByClass( final Class<T> serviceClass ) throws TeamServiceRegistryException
    {
        return getService( serviceClass, null );
    }
    
    /**
     * This method gets a service configuration given an interface class for a
     * service advertised in this registry.
     * 
     * @param serviceInterfaceClass The service interface class whose
     * configuration is sought.
     * 
     * @return The service configuration.
     */
    public ServiceConfiguration getServiceConfiguration( final Class<?> serviceInterfaceClass )
    {
        final String name = serviceInterfaceClass.getName();
        final ServiceConfiguration configuration = getServiceConfiguration( name );
        return configuration;
    }
    
    /**
     * Get the configuration for a particular service.
     * 
     * @param serviceElementDescriptor The descriptor for the service whose
     * configuration is sought.
     * 
     * @return The configuration.
     */
    ServiceConfiguration getServiceConfiguration( final IAbstractServiceElementDescriptor serviceElementDescriptor )
    {
        final ConfigurationManager manager = getConfigManager();
        final ServiceConfiguration configuration = manager.getConfiguration( serviceElementDescriptor );
        return configuration;
    }
    
    /**
     * This method gets a service configuration given the name of an interface
     * for a service advertised in this registry.
     * 
     * @param serviceInterfaceClassName The name of the service interface whose configuration is sought.
     * 
     * @return The service configuration.
     */
    public ServiceConfiguration getServiceConfiguration( final String serviceInterfaceClassName )
    {   
        // This lookup goes through the provider owner, while the implementation-name overload
        // below goes through the configuration manager.
        final ServiceProviderActivationManagerOwner owner = getServiceProviderBundleActivationManagerOwner( serviceInterfaceClassName );
        final ServiceConfiguration configuration = owner.getConfiguration();
        return configuration;
    }
    
    /**
     * Get the configuration for the service implementation with the given name.
     * 
     * @param serviceImplementationClassName The name of the service implementation whose
     * configuration is sought.
     * 
     * @return The service configuration.
     */
    public ServiceConfiguration getServiceConfigurationForImplementation( final String serviceImplementationClassName )
    {
        final ConfigurationManager manager = getConfigManager();
        final ServiceConfiguration configuration = manager.getConfiguration( serviceImplementationClassName );
        return configuration;
    }
    
    /**
     * Get the service provider owner for a given service interface class name.
     * 
     * @param serviceInterfaceClassName The name of the service interface class whose
     * owner is sought.
     * 
     * @return The service provider bundle activation manager owner or null if none was found.
     */
    private ServiceProviderActivationManagerOwner getServiceProviderBundleActivationManagerOwner( final String serviceInterfaceClassName )
    {
        // Rejected explicitly, because HashMap itself would accept a null key and simply return
        // null.
        if( serviceInterfaceClassName == null )
        {
            throw new IllegalArgumentException( "serviceInterfaceClassName must not be null" ); //$NON-NLS-1$
        }
        
        final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
        
        synchronized( map )
        {
            final ServiceProviderActivationManagerOwner owner = map.get( serviceInterfaceClassName );
            return owner;
        }
    }
    
    /**
     * Get the map from service interface class names to the service provider bundle
     * activation manager owners.
     * 
     * @return The service provider bundle activation manager owner map.
     */
    private Map<String, ServiceProviderActivationManagerOwner> getServiceProviderBundleActivationManagerOwnerMap()
    {
        return this.serviceProviderBundleActivationManagerOwnerMap;
    }
    
    /**
     * Log an error message.
     * 
     * @param message The error message.
     */
    private void logError( final String message )
    {
        LOGGER.error(message);
    }
    
    /**
     * Log an error message with stack data.
     * 
     * @param message The error message.
     * @param exception The exception that caused the error.
     */
    private void logError( final String message, final Exception exception )
    {
        LOGGER.error( message, exception );
    }
    
    /**
     * This is a convenience method used to log an error when a service could
     * not be registered without an exception being thrown.
     * 
     * @param descriptor The descriptor for the service whose registration
     * failed.
     */
    private void logFailedToRegisterServices( final IServiceProviderElementDescriptor descriptor )
    {
        // Used when registration failed without an exception, which happens when the component id
        // was rejected.
        logFailedToRegisterServices( descriptor, null );
    }
    
    /**
     * This is a convenience method used to log an error when a service could
     * not be registered for a particular reason.
     * 
     * @param descriptor The descriptor for the service whose registration
     * failed.
     * @param exception The exception that was thrown while attempting to
     * register the service, or null.
     */
    private void logFailedToRegisterServices( final IServiceProviderElementDescriptor descriptor, final Exception exception )
    {
        final String pattern = Messages.getServerString( NLS_FAILED_TO_REGISTER_SERVICE_FOR_DESCRIPTOR );
        final String message = NLS.bind( pattern, descriptor );
        
        // The stack trace is logged only when there is an exception to report.
        if( exception == null )
        {
            logError( message );
        }
        else
        {
            logError( message, exception );        
        }
    }

    /**
     * Logs an error message for failing to unregister a service provider.
     * 
     * @param descriptor The descriptor for the service provider whose unregistration failed.
     * @param exception The exception that was thrown while attempting to unregister the service provider.
     */
    private void logFailedToUnregisterServices( final IServiceProviderElementDescriptor descriptor, final Exception exception )
    {
        final String pattern = Messages.getServerString( NLS_FAILED_TO_UNREGISTER_SERVICE_FOR_DESCRIPTOR );
        final String message = NLS.bind( pattern, descriptor );
        logError( message, exception );
    }
    
    /**
     * This method initializes the configurables for this registry with
     * properties gleaned from the given property file.
     * 
     * @param url The URL of the input properties file.
     * 
     * @throws IOException Some problem occurred loading the properties file.
     */
    public void loadProperties( final String url ) throws IOException
    {
        final ConfigurationManager manager = getConfigManager();
        // Loading is delegated to the configuration manager, and its IOException is passed on to
        // the caller.
        manager.loadProperties( url );
    }
    
    /**
     * This method can be invoked for a service that is discovered either via
     * extension point or code to register its descriptor with the registry.
     * With this information, the registry can be employed to start the service
     * lazily.
     * 
     * @param descriptor The service provider descriptor.
     */
    public void register( final IServiceProviderElementDescriptor descriptor )
    {
        if( descriptor == null )
        {
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }

        final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
        ServiceProviderActivationManagerOwner owner = null;
        final IProvidesElementDescriptor providesElementDescriptor = descriptor.getProvidesElementDescriptor();
        // These are resolved before the lock is taken, so interface class loading does not happen
        // while the owner map is held.
        final Map<IProvidedServiceElementDescriptor, Class<?>> providedServices;
        
        if( providesElementDescriptor != null )
        {
            final List<IProvidedServiceElementDescriptor> list = providesElementDescriptor.getProvidedServiceElementDescriptors();
            final int size = estimateHashedCollectionSize( list.size() );
            
            providedServices = new HashMap<IProvidedServiceElementDescriptor, Class<?>>( size );
            
            // An interface whose class cannot be loaded is logged and left out of
            // providedServices. The other provided services of the same provider are still
            // registered.
            for( final IProvidedServiceElementDescriptor providedServiceElementDescriptor : list )
            {
                final String serviceInterfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
                
                try
                {
                    final Class<?> interfaceClass = providedServiceElementDescriptor.getInterfaceClass(); 
                    providedServices.put( providedServiceElementDescriptor, interfaceClass );
                }
                catch( final ClassNotFoundException exception )
                {
                    final String pattern = Messages.getServerString( NLS_FAILED_TO_FIND_CLASS );
                    final String message = NLS.bind( pattern, serviceInterfaceClassName );
                    logError(message, exception);
                }
            }
        }
        else
        {
            // A provider with no provides element still gets an owner, but it is reachable by no
            // interface name.
            providedServices = Collections.emptyMap();
        }

        IBundleActivationManager manager = null;
         
        try
        {
            // The duplicate check, activation manager creation and owner registration all happen
            // under the owner map lock. Because of this, a second register call for the same
            // descriptor returns quietly here instead of reaching registerOwner, which would throw
            // IllegalStateException.
            synchronized( map )
            {
               final boolean exists = map.containsKey(descriptor);
               
               if( exists )
               {
                   return;
               }

               // Returns null when the descriptor's component id is not a known component. In that
               // case nothing is registered and the failure is logged below.
               manager = createBundleActivationManager( descriptor );
               
               if( manager != null )
               {
                   owner = new ServiceProviderActivationManagerOwner( manager, descriptor, providedServices );
                   // The owner is recorded by descriptor before its interfaces are published. This
                   // lock is held while the interface map lock is taken, so the lock order here is
                   // owner map, then interface map.
                   registerOwner( descriptor, owner );
                   addToServiceProviderBundleActivationManagerOwnerMap( providedServices, owner );
               }
            }
            
            // This check runs outside the lock. manager stays null only when the component id was
            // rejected, because an exception would have skipped to the catch block.
            if( manager == null )
            {
                logFailedToRegisterServices( descriptor );
                return;
            }
            
            // Start the service right away if its start policy is early.
            if( descriptor.getStartPolicy() == IServiceProviderElementDescriptor.StartPolicy.EARLY )
            {
                final BundleContext context = descriptor.getBundleContext();
                manager.start( context, owner );
            }
        }
        catch( final Exception exception )
        {
            logFailedToRegisterServices( descriptor, exception );
        }
    }

    /**
     * Register the owner that is responsible for the given descriptor and add
     * the descriptor's configuration.
     * 
     * @param descriptor The service provider descriptor.
     * @param owner The owner that will be responsible for starting and stopping
     * the service.
     * 
     * @throws IllegalStateException An owner was already registered for the descriptor.
     */
    public void registerOwner( final IAbstractServiceElementDescriptor descriptor, final AbstractActivationManagerOwner<?> owner )
    {
        final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
        
        synchronized( map )
        {
            // put is used rather than a check followed by put, so the new owner replaces the old
            // one even when the exception is thrown. A duplicate leaves the new owner in the map
            // and adds no configuration.
            final AbstractActivationManagerOwner<?> oldValue = map.put( descriptor, owner );
            
            if( oldValue != null )
            {
                final String pattern = Messages.getServerString( NLS_DETECTED_RECURSIVE_SERVICE_REGISTRATION );
                final String value = descriptor.getImplementationClassAttribute();
                final String message = NLS.bind( pattern, value );
                throw new IllegalStateException( message );
            }
            
            final ConfigurationManager manager = getConfigManager();
            // Configuration is added only for the first registration of a descriptor.
            // unregisterOwner removes it again only when an owner was present.
            manager.addConfiguration( descriptor );
        }
    }
    
    /**
     * Removes the given service provider from the service provider bundle activation manager owner map.
     * 
     * @param descriptor The service provider descriptor.
     */
    private void removeFromServiceProviderBundleActivationManagerOwnerMap( final IServiceProviderElementDescriptor descriptor )
    {
        final IProvidesElementDescriptor providesElementDescriptor = descriptor.getProvidesElementDescriptor();
        
        // A provider declared without a provides element never added interface mappings, so there
        // is nothing to remove.
        if( providesElementDescriptor == null )
        {
            return;
        }
        
        final List<IProvidedServiceElementDescriptor> list = providesElementDescriptor.getProvidedServiceElementDescriptors();
        final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
        
        synchronized( map )
        {
            for( final IProvidedServiceElementDescriptor providedServiceElementDescriptor : list )
            {
                final Map<String, Class<?>> interfaceNameToClass = getInterfaceNameToClass();
                final String serviceInterfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
                // Both maps are cleared by the declared interface attribute. Entries in the owner
                // map were added under Class.getName(), so removal relies on the two names being
                // the same. Wrapper factories are not removed here.
                interfaceNameToClass.remove( serviceInterfaceClassName );
                map.remove( serviceInterfaceClassName );
            }
        }
    }
    
    /**
     * Set the map that holds all of the bundle activation owners for the
     * services that are registered here.
     * 
     * @param bundleActivationOwnerMap The bundle activation owner map.
     */
    private void setBundleActivationOwnerMap( final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> bundleActivationOwnerMap )
    {
        this.bundleActivationOwnerMap = bundleActivationOwnerMap;
    }
    
    /**
     * Set the configuration manager for this registry.
     * 
     * @param configManager The configuration manager to be used by this registry.
     */
    private void setConfigManager( final ConfigurationManager configManager )
    {
        this.configManager = configManager;
    }
    
    /**
     * Set the interface name class map.
     * 
     * @param interfaceNameToClass The map.
     */
    private void setInterfaceNameToClass( final Map<String, Class<?>> interfaceNameToClass )
    {
        this.interfaceNameToClass = interfaceNameToClass;
    }
    
    /**
     * Set the map from interface names to wrapper factories
     * 
     * @param interfaceNameToWrapperFactory The map.
     */
    private void setInterfaceNameToWrapperFactory( final Map<String, IServiceProviderWrapperFactory<?>> interfaceNameToWrapperFactory )
    {
        this.interfaceNameToWrapperFactory = interfaceNameToWrapperFactory;
    }
    
    /**
     * Set the properties to be advertised with the given provided service.
     * Only values that are strings are added.
     * 
     * @param descriptor The service descriptor.
     * @param properties The dictionary of properties.
     */
    private void setRegisteredServiceProperties( final IProvidedServiceElementDescriptor descriptor, final Dictionary<String, String> properties )
    {
        final IPropertiesElementDescriptor propertiesElementDescriptor = descriptor.getPropertiesElementDescriptor();
        final Enumeration<String> keys = properties.keys();
        
        while( keys.hasMoreElements() )
        {
            final String name = keys.nextElement();
            final Object object = properties.get( name );
            
            // The dictionary is declared with String values, but each value is still checked at
            // runtime. This matters when callers pass a raw Dictionary, and non-string values are
            // skipped.
            if( !(object instanceof String) )
            {
                continue;
            }
            
            final String value = (String) object;
            final IPropertyElementDescriptor propertyElementDescriptor = createPropertyElementDescriptor( name, value );
            // Properties are appended, and existing ones with the same name are not replaced here.
            propertiesElementDescriptor.add( propertyElementDescriptor );
        }
    }
    
    /**
     * This method sets the properties to advertise with a particular service.
     * 
     * @param interfaceClassName The name of the interface class for the service
     * whose exported properties will be set.
     * @param implementationClassName The name of the class that implements the
     * service identified by the interface name.
     * @param properties The dictionary of properties that this service will
     * make available.
     */
    public void setRegisteredServiceProperties( final String interfaceClassName, final String implementationClassName, final Dictionary<String, String> properties )
    {
        final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
        final IServiceProviderElementDescriptor serviceProviderElementDescriptor = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptor( implementationClassName );
        
        // An implementation unknown to ServiceProviderRegistry is silently ignored.
        if( serviceProviderElementDescriptor == null )
        {
            return;
        }
        
        // The owner is read under the lock and then used outside it. Exported properties are
        // pushed only if the provider is currently registered.
        AbstractActivationManagerOwner<?> owner = null;
        
        synchronized( map )
        {
            owner = map.get( serviceProviderElementDescriptor );
        }
        
        if( owner != null )
        {
            final IBundleActivationManager manager = owner.getBundleActivationManager();
            manager.setExportedServiceProperties( interfaceClassName, properties );
        }
        
        final IProvidesElementDescriptor providesElementDescriptor = serviceProviderElementDescriptor.getProvidesElementDescriptor();
        final IProvidedServiceElementDescriptor providedServiceElementDescriptor = providesElementDescriptor.getProvidedServiceElementDescriptors( interfaceClassName );
        
        // The descriptor's own properties are updated only when this provider declares the given
        // interface, while the activation manager above has already been told.
        if( providedServiceElementDescriptor == null )
        {
            return;
        }

        setRegisteredServiceProperties( providedServiceElementDescriptor, properties );
    }
    
    /**
     * Set the service provider bundle activation manager owner map to be the new map.
     * 
     * @param serviceProviderBundleActivationManagerOwnerMap The new map.
     */
    private void setServiceProviderBundleActivationManagerOwnerMap( final Map<String, ServiceProviderActivationManagerOwner> serviceProviderBundleActivationManagerOwnerMap )
    {
        this.serviceProviderBundleActivationManagerOwnerMap = serviceProviderBundleActivationManagerOwnerMap;
    }
    
    /**
     * This method can be used to unregister the service so that it will no longer be
     * available via the registry.
     * 
     * @param descriptor The service provider descriptor.
     */
    public void unregister( final IServiceProviderElementDescriptor descriptor )
    {
        if( descriptor == null )
        {
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }
        
        try
        {
            final AbstractActivationManagerOwner<?> owner = getBundleActivationOwner( descriptor );
            
            // With no owner registered, the interface mappings are left as they are, because the
            // method returns before the removal step at the end.
            if( owner == null )
            {
                return;
            }
            
            // The finally block makes sure the owner and its configuration are dropped even if
            // stopping the activation manager throws. That exception is then logged by the outer
            // catch.
            try
            {
                final IBundleActivationManager manager = owner.getBundleActivationManager();
                manager.stop();
            }
            finally
            {
                unregisterOwner( descriptor );
            }
        }
        catch( final Exception exception )
        {
            logFailedToUnregisterServices( descriptor, exception );
        }
        
        // This runs after a logged failure too. A provider whose stop failed is still removed from
        // interface lookup.
        removeFromServiceProviderBundleActivationManagerOwnerMap( descriptor );
    }

    /**
     * Remove the owner registered for the given descriptor and, if there was one,
     * remove the descriptor's configuration.
     * 
     * @param descriptor The service provider descriptor.
     */
    public void unregisterOwner( final IAbstractServiceElementDescriptor descriptor )
    {
        final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
        
        synchronized( map )
        {
            // Removing an absent descriptor is a no-op, so this method can be called repeatedly.
            // Configuration is removed only when an owner was actually present.
            final Object value = map.remove( descriptor );
            
            if( value == null )
            {
                return;
            }
            
            final ConfigurationManager manager = getConfigManager();
            manager.removeConfiguration( descriptor );
        }
    }
    
    /**
     * Get the service for remote access, wrapped if a wrapper factory is registered
     * for the service interface.
     * 
     * @param serviceInterfaceName The service interface name for which we seek a service.
     * 
     * @return The service.
     * 
     * @throws TeamServiceRegistryException The service could not be obtained for some reason.
     */
    public Object getServiceForRemoteAccess( final String serviceInterfaceName ) throws TeamServiceRegistryException
    {
        final Object serviceInstance = getService( serviceInterfaceName, null );
        // Remote requests have no calling service, so REMOTE_ID is passed to the factory as the
        // component id.
        return doWrapService( serviceInterfaceName, serviceInstance, REMOTE_ID );
    }
    
    /**
     * This method will invoke a wrapper factory for the input service interface name, service instance,
     * and the component Id of the given service.  None of the arguments can be null, and the component
     * id of the given service must be known.
     * 
     * @param serviceInterfaceName The name of the interface of the service instance.
     * @param serviceInstance The service instance to wrap.
     * @param forService The service the wrapper is being built for (it will determine component id).
     * 
     * @return The wrapped service object.
     */
    public Object wrapService( final String serviceInterfaceName, final Object serviceInstance, final IService forService )
    {
        if( serviceInterfaceName == null )
        {
            throw new IllegalArgumentException( "serviceInterfaceName must not be null" ); //$NON-NLS-1$
        }
        
        if( serviceInstance == null )
        {
            throw new IllegalArgumentException( "serviceInstance must not be null" ); //$NON-NLS-1$
        }
        
        if( forService == null )
        {
            throw new IllegalArgumentException( "forService must not be null" ); //$NON-NLS-1$
        }
        
        // This check throws before the component id is read, so the factory is never called with a
        // null id.
        checkComponentIdForWrappedServiceIsNotNull( serviceInterfaceName, forService );
        final String componentId = forService.getComponentId();
        return doWrapService( serviceInterfaceName, serviceInstance, componentId );
    }

    /**
     * This method will invoke a wrapper factory for the input service interface name, service instance,
     * and component Id.  If no wrapper factory is registered for the interface name, the service
     * instance is returned unwrapped.  This method should be invoked from the other "wrap" methods
     * above so that error checking can be performed.
     * 
     * @param serviceInterfaceName The name of the interface of the service instance.
     * @param serviceInstance The service instance to wrap.
     * @param componentId The component Id of the client for whom the wrapper will be built.
     * 
     * @return The wrapped service object.
     */
    private Object doWrapService( final String serviceInterfaceName, final Object serviceInstance, final String componentId )
    {
        final Map<String, IServiceProviderWrapperFactory<?>> map = getInterfaceNameToWrapperFactory();
        // The raw type lets the factory be called with an Object instance whatever its declared
        // type parameter.
        final IServiceProviderWrapperFactory factory;
        
        // Only the lookup is done under the lock. The factory is called outside it, so wrapping
        // code can call back into this registry.
        synchronized( map )
        {
            factory = map.get( serviceInterfaceName );
        }
        
        // No registered factory means callers get the original instance, not a wrapper.
        if( factory == null )
        {
            return serviceInstance;
        }
        else
        {
            // Prerequisites are looked up by the same interface name that selected the factory.
            final Map<String, Object> prerequisiteServices = getPrerequisiteServices( serviceInterfaceName );
            final Object wrapped = factory.createWrappedService( serviceInstance, prerequisiteServices, componentId );
            return wrapped;
        }
    }
    
    /**
     * Set the provision service in the services manager configuration manager.
     * 
     * @param provisionService The provision service.
     */
    public void setProvisionService( final IProvisionService provisionService )
    {
        // The provision service is passed through to the configuration manager, which is the only
        // holder of it here.
        getConfigManager().setProvisionService( provisionService );
    }
}
