package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceRegistry;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;

/**
 * Abstract superclass for implementations of {@link IService}.
 */
public abstract class AbstractService implements IService {
    
    // The read/write lock that synchronizes all of this services bind/unbind/configuration
    // logic.  The write lock is needed to perform these operations.  The read
    // lock is needed to access their contents.
    private final ReadWriteLock bindLock = new ReentrantReadWriteLock();
    
    // The map of required services bound to this service.
    private Map<String, Object> requiredServicesMap;
   
    // The map of optional services bound to this service.
    private Map<String, Object> optionalServicesMap;
    
    // The configuration properties for this service.
    private Map<String, Object> configurationPropertiesMap;
    
    protected AbstractService() {
        
    }
    
    /**
     * Subclasses override this method to activate this service.  This method is called
     * if there is one or more bound required service and all required services have been bound.
     * <p>
     * <strong>A synchronization lock is held during the execution of this method.</strong>
     * <p>
     * <em>Subclasses must always call super.activate().</em>
     */
    protected void activate() {
        
    }
    
    /**
     * Adds the given optional service to the services map.
     * 
     * @param serviceName
     *            the name of the service
     * @param service
     *            the service instance
     */
    private void addOptionalService(String serviceName, Object service) {
        // The maps are created lazily. A null map means nothing of that kind was ever bound, and
        // getService() treats that as not found.
        if (optionalServicesMap == null) {
            optionalServicesMap = new HashMap<String,Object>(17);
        }
        addService(optionalServicesMap, serviceName, service);
    }
    
    /**
     * Adds the given required service to the services map.
     * 
     * @param name
     *            the key
     * @param service
     *            the service instance
     */
    private void addRequiredService(String name, Object service) {
        if (requiredServicesMap == null) {
            requiredServicesMap = new HashMap<String,Object>(17);
        }
        addService(requiredServicesMap, name, service);
    }
    
    /**
     * Adds the map of required services to the services map.
     * 
     * @param map
     *            the map of required services
     */
    private void addRequiredServices(Map<String,Object> map) {
        Set<String> names = map.keySet();
        for (String name : names) {
            Object service = map.get(name);
            addRequiredService(name, service);
        }
    }
    
    /**
     * Adds the given service to the passed in map.
     * 
     * @param services
     *            the map of services
     * @param serviceName
     *            the service name to key the service in the map
     * @param service
     *            the service instance
     */
    private void addService(
        Map<String,Object> services,
        String serviceName,
        Object service)
    {
        // The wrapper is what gets stored, so getService() returns the wrapped object rather than
        // the instance DS passed in.
        service = wrapService(serviceName, service);
        // A name already bound throws, and the existing entry is kept.
        boolean exists = services.containsKey(serviceName);
        if (exists) {
            throw new IllegalArgumentException(
                NLS.bind("The key ''{0}'' already exists!", serviceName));
        }
        services.put(serviceName, service);
    }
    
    /**
     * Binds an optional service to this service.  The service is added to
     * this service's services map as soon as it is bound.  Once the service
     * is properly added to the services map, the {@link #optionalServiceAcquired(String, Object)}
     * method is invoked with the service class name and the instance so that subclasses can store
     * any information themselves.
     * <p>
     * <em>Do NOT call this method. DS handles this</em>
     * 
     * @param serviceName
     *            The name of the service
     * @param service
     *            The instance of the service
     */
    public final void bindOptionalService(String serviceName, Object service) {
        // The write lock blocks getService() and getConfigurationProperty() readers until the map
        // update and the subclass callback have both finished.
        Lock writeLock = this.bindLock.writeLock();
        writeLock.lock();
        try {
            
            // Add the service to the map of services.
            addOptionalService(serviceName, service);
            
            // The service is already in the map when the callback runs. If the callback throws,
            // the service stays bound; the error is logged and rethrown as a RuntimeException.
            try {
                
                // Invoke the subclass method so they can track the service and/or 
                // do whatever they want when a service is acquired.
                optionalServiceAcquired(serviceName, service);
                
            } catch (Throwable t) {
                String msg = 
                    "An error occurred in ''{0}'' while acquiring the optional service class ''{1}''";
                getLog().error(NLS.bind(msg, this.getClass().getName(), serviceName), t);
                throw new RuntimeException(msg, t);
            }
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Bind the required services for this service.  If a non-zero number of services
     * are bound to the required service map, the {@link #activate()} method is called to activate
     * this service.  
     * <p>
     * Once any of the required services return an error upon binding, all services are unset
     * and this service is not considered activated.
     * <p>
     * <em>Do not call this method. DS manages this for you.</em>
     * 
     * @param map
     *            The map of required services and their instances
     */
    public final void bindRequiredServices(Map<String,Object> map) {
        
        // Sanity check the input arguments.
        if (map == null) {
            // Checked before the lock is taken, so a null map changes nothing.
            throw new IllegalArgumentException("map must not be null");
        }
        
        // Acquire the write lock on the bind lock for this service.  This is needed
        // before services are bound and the activate() method is called since no other thread
        // (service) should be initiating the activation of this service.
        Lock writeLock = this.bindLock.writeLock();
        writeLock.lock();
        try {
            
            // Assume the worst.
            boolean success = false;
            // A failure anywhere, including a duplicate name part-way through the map or an
            // exception from activate(), clears every required service, even those bound earlier.
            // The exception then propagates to the caller.
            try {
                
                // Add all the required services to the services map.
                addRequiredServices(map);
                
                // Invoke the activate() method to activate this service.
                // Subclasses implement this method so they can perform their
                // business logic and also track their bound services.
                activate();
                
                // Set the success flag to true since binding and activation
                // has completed successfully.
                success = true;
                
            } finally {
                
                // Check to see if we were successful.
                if (!success) {
                    
                    // Unbind all the services.
                    removeRequiredServices();
                }
            }
        } finally {
            
            // Release the write lock.
            writeLock.unlock();
        }
    }
    
    /**
     * Delegates the request to the transaction service. Invocation of this method ensures that
     * the service can only be used from a valid transaction.
     */
    public void checkValidTransaction(int validTxnMask) {
        // Resolved from the global registry, not from this service's bound services, so it works
        // even if ITransactionService is not a declared prerequisite.
        ITransactionService transactionService = TeamServiceRegistry.INSTANCE.getService(ITransactionService.class);
        transactionService.checkValidTransaction(validTxnMask);
    }
    
    /**
     * Subclasses override this method so they can react to configuration changes.  This
     * method is called when the configuration properties for this service are changed.
     * <p>
     * <em>One may safely access the current configuration properties using {@link #getConfigurationProperty(String)}
     * or one of the many accessor methods to get a value of a particular type.</em>
     * <p>
     * <strong>A synchronization lock is held on this service during the execution of this method.
     * Do not spend any lengthy amounts of time implementing this method.</strong>
     * <p>
     * <em>If you override this method, do not call super.configurationChanged()</em> since
     * the implementation of this method is a no-op.
     */
    protected void configurationChanged() {
        
    }
    
    /**
     * Subclasses override this method to deactivate this service.  This method is
     * called only if all required services are unset.
     * <p>
     * <strong>A synchronization lock is held during the execution of this method.</strong>
     * <p>
     * <em>Subclasses must always call super.deactivate() last</em>
     */
    protected void deactivate() {
        
    }
    
    /**
     * The authenticated contributor for the current servlet request, or <code>null</code> if
     * the contributor is anonymous for the current request.  This method is only valid when
     * servicing a request.  The implementation relies on the {@link ITeamServiceContext} to 
     * determine the contributor and creates the contributor handle from the UUID.
     */
    public final IContributorHandle getAuthenticatedContributor() {
        
        // Outside a servlet request there is no context, and the contributor is reported as
        // anonymous (null).
        ITeamServiceContext serviceContext = getServiceContext();
        if (serviceContext == null) {
            return null;
        }
        
        UUID uuid = serviceContext.getContributorUUID();
        if (uuid == null) {
            return null;
        }
        
        // The handle is built from the UUID alone, with no state id, so it refers to the
        // contributor item and not to one of its states.
        IContributorHandle handle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(uuid, null);
        return handle;
    }
    
    /**
     * Returns the boolean associated with the configuration property specified by the given identifyer
     * or <b>null</b> if the given identifyer is not a configuration property.
     * @param id The property identifyer
     * @return The boolean associated with the identifyer or <b>null</b>
     */
    protected final Boolean getBooleanConfigProperty(String id) {
        
        Object property = getConfigurationProperty(id);
        if (property == null) {
            return null;
        }
        
        // The cast throws ClassCastException when the property was stored with a different type.
        // The Integer, Long and String accessors behave the same way.
        Boolean value = (Boolean)property;
        return value;
    }
    
    /**
     * Returns the contributor's locale iterator. Implementers should return localized
     * messages with respect to first element of the iterator. If the iterator is empty
     * the locale information should be taken from the {@link ITeamServiceContext}.
     *
     * @return Enumeration<Locale>
     */
    protected Enumeration<Locale> getClientLocales() {
        Enumeration<Locale> enumeration = ClientMessages.getLocales();
        return enumeration;
    }
    
    /**
     * Returns the message of the given id and resource bundle name for the current locale. For
     * parameter substitution see {@link java.text.MessageFormat}
     *
     * @param resourceBundleName The resource bundles name.
     * @param code The message id.
     *
     * @return The message that corresponds to the given id and resource bundle name for the current locale.
     */
    protected String getClientMessage(String resourceBundleName, String code) {
        String message = ClientMessages.getString(this, resourceBundleName, code);
        return message;
    }

    /**
     * Returns the bundle symbolic name that this implementation exists within.
     */
    public String getComponentId() {
        // The service provider registry is consulted first, with the extension registry as
        // fallback. If neither knows this service, it throws; getLog() throws as well, because it
        // depends on this id.
        String id = ServiceProviderRegistry.INSTANCE.getComponentId(this);
        if (id != null) {
            return id;
        }

        id = ExtensionServiceRegistry.INSTANCE.getComponentId(this);
        if (id == null) {
            throw new RuntimeException(NLS.bind("Failed to get the component id for service ''{0}''", this.getClass().getName()));
        }
        return id;
    }
    
    /**
     * Returns the current or default property value for the given ID or <b>null</b>.  The ID must be defined in the
     * <tt>plugin.xml</tt> extension for this service.
     * @param id The property identifyer
     * @return Object The property value or <b>null</b>
     */
    protected final Object getConfigurationProperty(String id) {
        
        if (id == null) {
            throw new IllegalArgumentException("propertyId must not be null");
        }
        
        // Acquire the read lock as we grab the configuration properties map.
        Lock readLock = this.bindLock.readLock();
        readLock.lock();
        // Final and assigned on both branches, so the value is read under the lock and returned
        // after the lock is released.
        final Object propertyValue;
        
        try {
            
            // Check to see if the configuration map exists.
            if (this.configurationPropertiesMap == null) {
                
                // The configuration map does not exist. 
                propertyValue = null;
                
            } else {
                
                // The configuration map exists, so grab the property we need.
                propertyValue = this.configurationPropertiesMap.get(id);
            }
        } finally {
            
            // Release the read lock.
            readLock.unlock();
        }
        
        // Return the result.
        return propertyValue;
    }
    
    /**
     * Returns the Integer associated with the configuration property specified by the given identifyer
     * or <b>null</b> if the given identifyer is not a configuration property.
     * @param id The property identifyer
     * @return The integer associated with the identifyer or <b>null</b>
     */
    protected final Integer getIntegerConfigProperty(String id) {
        
        Object property = getConfigurationProperty(id);
        if (property == null) {
            return null;
        }
        
        Integer value = (Integer)property;
        return value;
    }
    
    /**
     * Get the commons log instance for this implementation.  Services that use his log
     * to publish messages will have their messages routed to the {@link ILoggingService}.
     * <p>
     * This method always returns a log instance.  The same log instance is always returned as well.
     * 
     * @return A commons log instance.
     */
    public final Log getLog() {
        // The log is named by component id, so every instance of one component shares the same
        // log.
        String id = getComponentId();
        Log answer = LogFactory.getLog(id);
        return answer;
    }

    /**
     * Returns the Long associated with the configuration property specified by the given identifyer
     * or <b>null</b> if the given identifyer is not a configuration property.
     * @param id The property identifyer
     * @return The long associated with the identifyer or <b>null</b>
     */
    protected final Long getLongConfigProperty(String id) {
        
        Object property = getConfigurationProperty(id);
        if (property == null) {
            return null;
        }
        
        Long value = (Long)property;
        return value;
    }

    /**
     * The external context root of this repository, including ending slash.
     * 
     * For example, if the repository can be reached at https://server.example/team-server/,
     * then 'https://server.example/team-server/' will be returned.
     * 
     * @return the external context root of this repository, including ending
     *         slash.
     */
    public String getPublicRepositoryURL() {
        String publicRepositoryURL = getService(IServerDescriptionService.class).getPublicUriRoot();
        if (publicRepositoryURL != null) {
            return publicRepositoryURL.charAt(publicRepositoryURL.length() - 1) == '/' ? publicRepositoryURL : publicRepositoryURL + '/';
        }
        return getRepositoryURL();
    }
    
    public String getRepositoryContextRoot() {
        final String repositoryURL = getPublicRepositoryURL();
        try {
            return new URI(repositoryURL).getPath();
        } catch (URISyntaxException e) {
            getLog().warn("Could not parse "+repositoryURL, e);
            return "/";
        }
    }
    
    /**
     * Returns the URL by which the repository can be reached.
     * 
     * @return The team repository URI
     */
    public final String getRepositoryURL() {
        // Needs the current service context, which exists only while a request is being served.
        return getServiceContext().getRepositoryURL();
    }
    
    /**
     * Returns the service bound to this service implementation.  If no service is bound
     * by the provided service interface class, this service itself is returned when it
     * implements that interface; otherwise an {@link IllegalArgumentException} is thrown.
     * Note that the service returned can only be cast to the given interface id.
     * <p>
     * Note that this service will return any service bound to a service.
     * 
     * @param <T> The service interface
     * 
     * @param interfaze The service interface class.
     * 
     * @return Object The bound service.
     */
    public final <T> T getService(Class<T> interfaze) {
        
        if (interfaze == null) {
            throw new IllegalArgumentException("clazz must not be null");
        }
        
        String serviceName = interfaze.getName();
        // Lookup is by fully qualified interface name, which is the key used when services are
        // bound.
        Object service = getService(serviceName);
        
        if (service == null) {
            
            // Fall back to this service if it implements the interface.
            Class<?> thisClass = getClass();
            // The self fallback applies only when nothing is bound under that name, so a bound
            // service always takes precedence over this instance.
            boolean isSelf = interfaze.isAssignableFrom(thisClass);
            if (isSelf) {
                T self = (T) this;
                return self;
            }
            
            String msg = NLS.bind(
                "The service ''{0}'' failed to find the required service ''{1}''.  Check <prerequisites> in plugin.xml.", 
                this, 
                interfaze);
            throw new IllegalArgumentException(msg);
        }
        
        // Get the class of the service and see if it can be cast to the interface id.
        Class<?> clazz = service.getClass();
        
        // Guards the unchecked cast below, so a mismatched binding fails here with a message
        // rather than with ClassCastException at the caller.
        boolean flag = interfaze.isAssignableFrom(clazz);
        if (flag) {
            T castService = (T) service;
            return castService;
        }
        
        // This should never happen.
        String msg = NLS.bind(
            "The service ''{0}'' cannot be cast to an instance of ''{1}''",
            service,
            interfaze);
        throw new RuntimeException(msg);
    }
    
    /**
     * Returns the service which has the given name that is bound to this service
     * or <code>null</code>.
     * <p>
     * Required services are searched first.  If not found, the optional services map is
     * subsequently checked for the service.
     * 
     * @param serviceName
     *            The name of the service.
     * 
     * @return The service instance or <code>null</code>
     */
    protected final Object getService(final String serviceName) {
        
        // Check input.
        if (serviceName == null) {
            throw new IllegalArgumentException("serviceName must not be null");
        }
        
        Object answer = null;
        
        // Acquire the read lock as we grab the service from the service map.
        Lock readLock = this.bindLock.readLock();
        readLock.lock();
        try {
            
            // Check to see it the required services map has been created.
            if (this.requiredServicesMap != null) {
            
                // The service must be bound.  Grab a reference to the service.
                answer = this.requiredServicesMap.get(serviceName);
            }
            
            // There was no required service.  Check the optional services map.
            if (answer == null && this.optionalServicesMap != null) {
                answer = this.optionalServicesMap.get(serviceName);
            }
        } finally {
            
            // Release the read lock.
            readLock.unlock();
        }
        
        // Return the service.
        return answer;
    }
    
    /**
     * The service context for the current servlet request, or null if the servlet handling
     * isn't from a request.  This will be obtained using {@link TeamServiceContext}.
     */
    private final ITeamServiceContext getServiceContext() {
        // Returns null outside a request; callers such as getAuthenticatedContributor() check for
        // that.
        return TeamServiceContext.getCurrent();
    }
    
    /**
     * Returns the String associated with the configuration property specified by the given identifyer
     * or <b>null</b> if the given identifyer is not a configuration property.
     * @param id The identifyer
     * @return The string associated with the identifyer or <b>null</b>
     */
    protected final String getStringConfigProperty(String id) {
        
        Object property = getConfigurationProperty(id);
        if (property == null) {
            return null;
        }
        
        String value = (String)property;
        return value;
    }
    
    /**
     * Subclasses override this method to react to the binding of a service.  This method
     * is invoked when a service becomes available to this service.  At the time this method
     * is invoked, the service instance has been added to this service's bound services map.
     * This services map will be removed when the given service is not available.
     * <p>
     * You may safely access the services currently bound to this service using {@link #getService(Class)}
     * or any of its derivatives.
     * <p>
     * <strong>A synchronization lock is held during the execution of this method.  Do not
     * spend any lengthy amounts of time implementing this method.</strong>
     * <p>
     * <em>If you override this method, do not call super.optionalServiceAcquired.  The 
     * implementation of this method is a no-op.</em>
     * <p>
     * 
     * @param serviceName
     *          The service name that has been bound to this service
     * @param serviceInstance
     *          The instance of the service
     */
    protected void optionalServiceAcquired(String serviceName, Object serviceInstance) {
        
    }
    
    /**
     * Subclasses override this method to react to the unbinding of a service.  This method
     * is invoked when a service becomes unavailable to this service.  Note that this method
     * may be called prior to {@link #deactivate()} being called if an optional service becomes
     * unavailable.
     * <p>
     * <strong>A synchronization lock is held during the execution of this method.  Do not
     * spend any lengthy amounts of time implementing this method.</strong>
     * <p>
     * <em>If you override this method, do not call super.optionalServiceReleased.  The 
     * implementation of this method is a no-op.</em>
     * <p>
     * 
     * @param serviceName
     *          The service name that has been bound to this service
     * @param serviceInstance
     *          The instance of the service
     */
    protected void optionalServiceReleased(String serviceName, Object serviceInstance) {
        
    }
    
    /**
     * Removes the specified optional service from this services optional
     * services map.
     * 
     * @param serviceName
     *            The key of the service to remove.
     */
    private void removeOptionalService(
        String serviceName)
    {
        // Unbinding when no optional service was ever bound throws, rather than silently ignoring
        // the name.
        if (this.optionalServicesMap == null) {
            Class clazz = getClass();
            String thisServiceName = clazz.getName();
            String pattern = 
                "The service ''{0}'' has no bound optional services.  " +
                "Unable to remove the service ''{1}''.";
            String message = NLS.bind(pattern, thisServiceName, serviceName);
            throw new IllegalArgumentException(message);
        }
        
        removeService(this.optionalServicesMap, serviceName);
    }
    
    /**
     * Removes all required services from this service's services maps.
     */
    private void removeRequiredServices() {
        
        // Remove the service maps.
        if (this.requiredServicesMap != null) {
            // The map is cleared rather than discarded, so the next bindRequiredServices() reuses
            // the same map.
            this.requiredServicesMap.clear();
        }
    }
    
    /**
     * Remove the service under the given key from the given services map.
     * 
     * @param services
     *            The map of services that we want to remove the service from
     * @param serviceName
     *            The key to remove
     */
    private void removeService(
        Map<String,Object> services,
        String serviceName)
    {
        
        // A null return means the name was not bound, and that throws. Values are never stored as
        // null here because wrapService() supplies them.
        Object service = services.remove(serviceName);
        if (service != null) {
            // This is good
            return;
        }
        
        // The service did not exist.
        throw new IllegalArgumentException(
            NLS.bind(
                "The service ''{0}'' does not exist!",
                serviceName));
    }
    
    /**
     * Execute a block of code in a transaction. Returns the value returned by the block's run method.
     * <p>
     * Example:
     * <pre>
     * String value = myService.runInTransaction(false, new ITransactionRunnable<String>() {
     *    public String run() {
     *       // do the work that would run in a transaction
     *       return "Hello World";
     *    }
     * });
     * </pre>
     * 
     * @param <T> The return type of your runnable
     * @param readOnly Run a read-only transaction if true.
     * @param runnable the code to run in the transaction.
     * @return what the runnable returned.
     * @exception TeamRepositoryException if there's a problem with the request.
     */
    public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> runnable) throws TeamRepositoryException {
        if (runnable == null) {
            throw new IllegalArgumentException("block must not be null");
        }
        // Resolved from the global registry on every call.
        ITransactionService transactionService = TeamServiceRegistry.INSTANCE.getService(ITransactionService.class);
        T result = transactionService.runInTransaction(readOnly, runnable);
        return result;
    }

    /**
     * Execute a block of code in a read-uncommitted transaction. Returns the value returned by the block's run method. 
     * Read-uncommitted transactions perform only no locking, so that it can read anything.
     * <p>
     * Example:
     * <pre>
     * String value = myService.runReadUncommittedTransaction(new ITransactionRunnable<String>() {
     *    public String run() {
     *       // do the work that would run in a transaction
     *       return "Hello World";
     *    }
     * });
     * </pre>
     * 
     * @param <T> The return type of your runnable
     * @param runnable the code to run in the transaction.
     * @return what the runnable returned.
     * @exception TeamRepositoryException if there's a problem with the request.
     */
    public <T> T runReadUncommittedTransaction(ITransactionRunnable<T> runnable) throws TeamRepositoryException {
        if (runnable == null) {
            throw new IllegalArgumentException("block must not be null");
        }
        ITransactionService transactionService = TeamServiceRegistry.INSTANCE.getService(ITransactionService.class);
        // Fails with a checked exception when the transaction service is not yet registered.
        if (transactionService == null) {
            throw new TeamRepositoryException("ITransactionService is not activated");
        }
        T result = transactionService.runReadUncommittedTransaction(runnable);
        return result;
    }

    /**
     * Assigns the given properties to this service.  
     * 
     * @param properties
     *            The configuration properties for this service
     */
    private void setConfigurationPropertiesMap(Map<String,Object> properties) {
        // Acquire the write lock so that configuration handling can proceed alone.
        Lock writeLock = this.bindLock.writeLock();
        // ReentrantReadWriteLock lets the same thread take the write lock again, so this is safe
        // to call from updateConfigurationProperties(), which already holds it.
        writeLock.lock();
        try {
            
            // Assign the properties to this service.
            this.configurationPropertiesMap = properties;
            
        } finally {
            
            // Release the write lock.
            writeLock.unlock();
        }
    }
    
    /**
     * Sets the service properties to key this service by when it is registered as a valid OSGi service.  These
     * properties are associated with all instances of this service if there is more than one instance
     * available.
     * @param serviceInterfaceClass The interface class of the service that will be registered from this implementation
     * @param serviceProperties The dictionary containing properties to set for the given service interface
     */
    protected final void setProvidedServiceProperties(
        Class<?> serviceInterfaceClass,
        Dictionary<String,String> serviceProperties)
    {
        
        // Sanity check the input.
        if (serviceInterfaceClass == null) {
            throw new IllegalArgumentException("serviceInterfaceClass must not be null");
        }
        if (serviceProperties == null) {
            throw new IllegalArgumentException("properties must not be null");
        }
        
        // Get the service interface class name and this service implementation name.
        String interfaceClassName = serviceInterfaceClass.getName();
        Class<?> implClazz = getClass();
        String implClazzName = implClazz.getName();
        
        // Delegate to the services manager the responsibility of notifying the proper service
        // so the properties can be set for it.
        OsgiServicesManager.INSTANCE.setRegisteredServiceProperties(
            interfaceClassName,
            implClazzName,
            serviceProperties);
    }
    
    /**
     * Unbinds an optional service.  The service service name is removed from the
     * services map of this service.  Any exception generated by subclasses during the
     * processing of this call will be rethrown.  
     * <p>
     * <em>Do NOT override this method.  DS handles this</em>
     * 
     * @param serviceName
     *          The kay of the service that has been deleted from this service
     * @param serviceInstance
     *          The instance of the service
     */
    public final void unbindOptionalService(String serviceName, Object serviceInstance) {
        Lock writeLock = this.bindLock.writeLock();
        writeLock.lock();
        try {
            
            // The release callback runs while the service is still in the map, so a subclass can
            // still reach it. The finally block then removes it even when the callback throws; if
            // removal itself throws, that exception replaces the callback's.
            try {
                
                // Invoke the subclass method so they can track the service and/or 
                // do whatever they want when a service is released.
                optionalServiceReleased(serviceName, serviceInstance);
                
            } catch (Throwable t) {
                String msg = 
                    "An error occurred in ''{0}'' while releasing the optional service class ''{1}''";
                getLog().error(NLS.bind(msg, this.getClass().getName(), serviceName), t);
                throw new RuntimeException(msg, t);
            } finally {
                
                // Always Remove the service from the services map.
                removeOptionalService(serviceName);
            }
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Called by dynamic services when all required services are being deleted from this service.  
     * This method is not be directly called.
     */
    public final void unbindRequiredServices() {
        
        Lock writeLock = this.bindLock.writeLock();
        writeLock.lock();
        try {
            // deactivate() runs before the required services are cleared, so it can still use
            // them. They are cleared even when deactivate() fails.
            try {
                
                // Invoke the subclass deactivate() method to allow the service to clean up.
                deactivate();
                
                
            } catch (Throwable t) {
                String msg = 
                    "An error occurred deactivating the service implementation class ''{0}''";
                getLog().error(NLS.bind(msg, this.getClass().getName()), t);
                throw new RuntimeException(msg, t);
            } finally {
                
                // Always remove required services from the map.
                removeRequiredServices();
            }
        } finally {
            
            // Release the write lock.
            writeLock.unlock();
        }
    }
    
    /**
     * This method is called only by the dynamic services container when the configuration 
     * properties for this service's declared extension have changed.  Changes will have already 
     * been validated before this method is called.  This method's main job is to assign the 
     * updated configuration properties to the instance of this service and to call the 
     * {@link #configurationChanged()} method.
     * 
     * @param properties The most recent set of configuration properties for this service instance.  
     * This provides access to property values contributed from the service's extension.
     */
    public final void updateConfigurationProperties(Map<String,Object> properties) {
        // Acquire the write lock so that other configuration management tasks don't deadlock.
        Lock writeLock = this.bindLock.writeLock();
        // The new map is stored before configurationChanged() runs, so the callback sees the new
        // values. Other threads reading properties wait until the callback has returned.
        writeLock.lock();
        try {
            
            // Set the current configuration properties.
            setConfigurationPropertiesMap(properties);
            
            // Invoke the current implementations method so they can react to configuration changes.
            configurationChanged();
            
        } finally {
            
            // Release the write lock.
            writeLock.unlock();
        }
    }
    
    /**
     * Wrap the service so that it can be injected into the AbstractService.
     */
    private Object wrapService(String name, Object service) {
        // Delegates to the services manager, which receives this service as the owner of the
        // wrapped instance.
        return OsgiServicesManager.INSTANCE.wrapService(name, service, this);
    }
}
