package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A singleton registry for service provider extensions in the
 * com.ibm.team.repository.service extension point.
 * <p>
 * The following extension point configuration provides an example of the
 * serviceProvider entries that the registry will parse:
 * <p>
 * 
 * <pre>
 *       &lt;extension point=&quot;com.ibm.team.repository.service&quot;&gt;
 *          &lt;serviceProvider componentId=&quot;team.project&quot; startPolicy=&quot;early&quot; implementationClass=&quot;com.ibm.team.repository.service.internal.offline.RepositorySourceIdentifier&quot;&gt;
 *              &lt;provides>
 *                 &lt;providedService interface=&quot;com.ibm.team.repository.common.json.services.IRepositorySourceIdentifier&quot;/>
 *              &lt;/provides>             
 *          &lt;/serviceProvider&gt;
 *          &lt;serviceProvider componentId=&quot;team.foo&quot; startPolicy=&quot;early&quot; implementationClass=&quot;com.ibm.team.repository.service.internal.foo.FooService&quot;&gt;
 *              &lt;provides>
 *                 &lt;providedService interface=&quot;com.ibm.team.foo.IFooService&quot;/>
 *              &lt;/provides>             
 *              &lt;prerequisites>
 *                 &lt;component identifier=&quot;team.project&quot;/>
 *              &lt;/prerequisites>
 *          &lt;/serviceProvider&gt;
 *       &lt;/extension&gt;
 * </pre>
 * 
 * </p>
 * <p>
 * This registry indexes the serviceProvider descriptions by the service
 * implementation class. A serviceProvider entry whose component is not yet
 * known to the ComponentRegistry is treated as an orphan; orphans are
 * processed once a component with the matching identifier is added.
 * </p>
 */
public class ServiceProviderRegistry extends
        ExtensionRegistryReader<IServiceProviderElementDescriptor> implements
        IServiceProviderRegistry {

    /**
     * Eagerly created singleton; the private constructor prevents other instances.
     */
    public static final IServiceProviderRegistry INSTANCE = new ServiceProviderRegistry();

    private static final String EXTENSION_POINT_ID = "serviceProvider"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    /**
     * Initial HashMap capacities only; the maps grow past these sizes as needed.
     */
    private static final int SERVICE_PROVIDER_MAP_SIZE = 101;

    private static final int COMPONENT_ID_MAP_SIZE = 53;

    private static final int ALIAS_TO_SERVICE_NAME_MAP_SIZE = 17;

    private Map<String, IServiceProviderElementDescriptor> serviceProviderElementDescriptorMap;

    private Map<Object, String> componentIdMap;

    private Map<String, String> aliasToServiceNameMap;
   
    private ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener;
    
    /**
     * Creates an instance of this class wrapper
     */
    private ServiceProviderRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /*
     * NOTE: The index of the service provider descriptors is on the service
     * implementation class. Only one service provider may publish the services
     * of any one service implementation, so another serviceProvider that
     * re-declares the same implementation class is rejected.
     */
    private void addToServiceProviderElementDescriptorMap(
            IServiceProviderElementDescriptor descriptor) {
        // The duplicate check and the insert share one lock, so two bundles racing to register the
        // same implementation class cannot both succeed.
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        String implementationClassName = descriptor.getImplementationClassAttribute();
        synchronized (map) {
            IServiceProviderElementDescriptor existing = map.get(implementationClassName);
            if (existing != null) {
                String descriptorBsn = descriptor.getBundleSymbolicName();
                String existingBsn = existing.getBundleSymbolicName();
                String message = NLS
                        .bind(
                                "Service implementation conflict. Bundle \"{0}\" is attempting to provide service class \"{1}\" but this is already provided by bundle \"{2}\".", descriptorBsn, new Object []{implementationClassName,existingBsn}); //$NON-NLS-1$
                // The existing registration is left in place; the newcomer fails and both bundle
                // names appear in the message.
                throw new IllegalStateException(message);
            }

            map.put(implementationClassName, descriptor);
        }
    }
    
    private ExtensionRegistryReaderListener<IComponentElementDescriptor> createComponentRegistryListener() {
        return new BasicExtensionRegistryReaderListener<IComponentElementDescriptor>() {
            public void handleExtensionAdded(IConfigurationElement element, IComponentElementDescriptor descriptor) throws Exception {
                handleComponentAdded(descriptor);
            }

            public void handleExtensionRemoved(IConfigurationElement element, IComponentElementDescriptor descriptor) throws Exception {
                handleComponentRemoved(descriptor);
            }
        };
    }    
    
    /**
     * Iterates the services listed in the service provider map for a match of
     * the interface class registered with one of the services that have been
     * provided.
     * 
     * @param service
     *            the class name of the service interface
     * @return the alias for the service
     */
    private String findAliasForServiceName(String service) {
        String uriAlias = null;
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        synchronized (map) {
            Collection<IServiceProviderElementDescriptor> values = map.values();
            Iterator<IServiceProviderElementDescriptor> iterator = values.iterator();
            boolean found = false;
            IServiceProviderElementDescriptor descriptor = null;
            // A linear scan over every provider and every provided service. The first match in
            // HashMap iteration order wins, so if two providers declare the same interface the
            // result is not defined.
            while (!found && iterator.hasNext()) {
                descriptor = iterator.next();
                IProvidesElementDescriptor provides = descriptor.getProvidesElementDescriptor();
                List<IProvidedServiceElementDescriptor> providedServices = provides
                        .getProvidedServiceElementDescriptors();
                Iterator<IProvidedServiceElementDescriptor> providedServiceIterator = providedServices
                        .iterator();
                IProvidedServiceElementDescriptor providedService = null;
                while (!found && providedServiceIterator.hasNext()) {
                    providedService = providedServiceIterator.next();
                    String serviceName = providedService.getInterfaceAttribute();
                    // The service is compared with serviceName.equals, so a provided service whose
                    // interface attribute is null would throw here rather than be skipped.
                    found = serviceName.equals(service);
                    if (found) {
                        uriAlias = providedService.getUriAliasAttribute();
                    }
                }
            }
        }

        return uriAlias;
    }

    /**
     * Iterates the service providers currently in the registry for a match with
     * the implementation class name that was supplied.
     * 
     * @param serviceImplClass
     *            the class name of the service implementation
     * @return the component id associated with the service
     */
    private String findComponentId(String serviceImplClass) {
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        synchronized (map) {
            Collection<IServiceProviderElementDescriptor> values = map.values();
            Iterator<IServiceProviderElementDescriptor> iterator = values.iterator();
            boolean found = false;
            IServiceProviderElementDescriptor descriptor = null;
            while (!found && iterator.hasNext()) {
                descriptor = iterator.next();
                String implementationClass = descriptor.getImplementationClassAttribute();
                // A linear scan even though the map is keyed by this same class name; the result
                // matches map.get on the key whenever attributes equal their keys.
                found = serviceImplClass.equals(implementationClass);
            }

            return found
                    ? descriptor.getComponentIdAttribute()
                    : null;
        }
    }

    /**
     * Iterates the services listed in the service provider map for a match of
     * the alias registered with one of the services that have been provided.
     * 
     * @param uriAlias
     *            the alias for the service interface
     * @return the name of a service that has registered with uri alias id
     */
    private String findServiceNameForUriAliasId(String uriAlias) {
        String serviceName = null;
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        synchronized (map) {
            Collection<IServiceProviderElementDescriptor> values = map.values();
            Iterator<IServiceProviderElementDescriptor> iterator = values.iterator();
            boolean found = false;
            IServiceProviderElementDescriptor descriptor = null;
            while (!found && iterator.hasNext()) {
                descriptor = iterator.next();
                IProvidesElementDescriptor provides = descriptor.getProvidesElementDescriptor();
                List<IProvidedServiceElementDescriptor> providedServices = provides
                        .getProvidedServiceElementDescriptors();
                Iterator<IProvidedServiceElementDescriptor> providedServiceIterator = providedServices
                        .iterator();
                IProvidedServiceElementDescriptor providedService = null;
                while (!found && providedServiceIterator.hasNext()) {
                    providedService = providedServiceIterator.next();
                    String alias = providedService.getUriAliasAttribute();
                    // The alias is compared with uriAlias.equals, so providers without an alias
                    // (null) simply do not match.
                    found = uriAlias.equals(alias);
                    if (found) {
                        serviceName = providedService.getInterfaceAttribute();
                    }
                }
            }
        }

        return serviceName;
    }

    /**
     * Gets the component id of the service provider element. The orphan key is the component
     * id of the serviceProvider entry.
     */
    private String getComponentId(IConfigurationElement element) {
        // A throwaway descriptor is built only to read componentId; it is never registered.
        IServiceProviderElementDescriptor descriptor = new ServiceProviderElementDescriptor(element);
        String id = descriptor.getComponentIdAttribute();
        return id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.repository.common.transport.internal.registry.IServiceProviderRegistry
     * #getComponentId(java.lang.Object)
     */
    public String getComponentId(Object service) {
        if (service == null) {
            throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
        }

        Map<Object, String> map = getComponentIdMap();
        // The component id lookup and the cache insert happen under one lock. Entries are keyed by
        // the service object itself and are never removed, including when a provider is
        // unregistered.
        synchronized (map) {
            String componentId = map.get(service);
            if (componentId != null) {
                return componentId;
            }

            // The lookup uses the runtime class's canonical name, so a subclass or proxy of the
            // declared implementation class will not match and yields null. Null results are not
            // cached and are searched again on the next call.
            componentId = findComponentId(service.getClass().getCanonicalName());
            if (componentId == null) {
                return null;
            }

            map.put(service, componentId);
            return componentId;
        }
    }

    private Map<Object, String> getComponentIdMap() {
        return componentIdMap;
    }

    private ExtensionRegistryReaderListener<IComponentElementDescriptor> getComponentRegistryListener() {
        return componentRegistryListener;
    }    
    
    /**
     * Gets the component id of the service provider element. The "orphan" key is the component
     * id of the serviceProvider entry.
     */
    protected Object getOrphanKey(IConfigurationElement element) {
        Object key = getComponentId(element);
        return key;
    }

    /**
     * Gets the interface classname for a service that is aliased by uriAlias.
     * 
     * @param uriAlias
     *            the alias of the interface classname
     * @return the classname for the interface or <code>null</code> if there is no
     *         such class
     */
    public String getServiceNameForAlias(String uriAlias) {
        if (uriAlias == null) {
            throw new IllegalArgumentException("uriAlias must not be null"); //$NON-NLS-1$
        }

        Map<String, String> map = getServiceNameForAliasMap();
        synchronized (map) {
            String serviceName = map.get(uriAlias);
            if (serviceName != null) {
                return serviceName;
            }

            // Misses are not cached, so an alias that becomes available later is found on a later
            // call. Hits stay cached after their provider is removed.
            serviceName = findServiceNameForUriAliasId(uriAlias);
            if (serviceName == null) {
                return null;
            }

            map.put(uriAlias, serviceName);
            return serviceName;
        }
    }

    private Map<String, String> getServiceNameForAliasMap() {
        return aliasToServiceNameMap;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.transport.internal.registry.IServiceProviderRegistry#getServiceProviderElementDescriptor(java.lang.String)
     */
    public IServiceProviderElementDescriptor getServiceProviderElementDescriptor(
            String implementationClassName) {
        if (implementationClassName == null) {
            throw new IllegalArgumentException("implementationClassName must not be null"); //$NON-NLS-1$
        }

        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        synchronized (map) {
            return map.get(implementationClassName);
        }
    }

    private Map<String, IServiceProviderElementDescriptor> getServiceProviderElementDescriptorMap() {
        return serviceProviderElementDescriptorMap;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.transport.internal.registry.IServiceProviderRegistry#getServiceProviderElementDescriptors()
     */
    public List<IServiceProviderElementDescriptor> getServiceProviderElementDescriptors() {
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        // Returns a snapshot copy taken under the lock, so callers can iterate it without holding
        // the lock and their changes do not touch the registry.
        synchronized (map) {
            Collection<IServiceProviderElementDescriptor> values = map.values();
            int size = values.size();
            List<IServiceProviderElementDescriptor> descriptors = new ArrayList<IServiceProviderElementDescriptor>(
                    size);
            descriptors.addAll(values);
            return descriptors;
        }
    }
    
    private void handleComponentAdded(IComponentElementDescriptor descriptor) {
        String id = descriptor.getIdAttribute();
        /*
         * Since I have reference to the id of the component, I can make an 
         * attempt to process any orphans matching this component identifier.
         */        
        processOrphans(id);
    }    

    private void handleComponentRemoved(IComponentElementDescriptor descriptor) {
        // Nothing to do when a component is removed.
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded
     * (org.eclipse.core.runtime.IConfigurationElement)
     */
    protected IServiceProviderElementDescriptor handleExtensionAdded(IConfigurationElement element)
            throws Exception {
        IServiceProviderElementDescriptor descriptor = new ServiceProviderElementDescriptor(element);
        addToServiceProviderElementDescriptorMap(descriptor);
        return descriptor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
     */
    protected void handleExtensionRemoved(IConfigurationElement element,
            IServiceProviderElementDescriptor descriptor) throws Exception {
        removeFromServiceProviderElementDescriptorMap(descriptor);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleStarted()
     */
    protected void handleStarted() {
        // The listener is registered only once the reader has started and removed on stop, so
        // orphan processing is tied to this reader's lifetime.
        ExtensionRegistryReaderListener<IComponentElementDescriptor> listener = getComponentRegistryListener();
        ComponentRegistry.INSTANCE.addListener(listener);
    }
        
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleStopped()
     */
    protected void handleStopped() {
        ExtensionRegistryReaderListener<IComponentElementDescriptor> listener = getComponentRegistryListener();
        ComponentRegistry.INSTANCE.removeListener(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#initialize()
     */
    protected void initialize() {
        // All maps and the listener are created here rather than in field initializers; the other
        // methods depend on this having run before they are used.
        setServiceProviderElementDescriptorMap(new HashMap<String, IServiceProviderElementDescriptor>(
                SERVICE_PROVIDER_MAP_SIZE));
        setAliasToServiceNameMap(new HashMap<String, String>(ALIAS_TO_SERVICE_NAME_MAP_SIZE));
        setComponentIdMap(new HashMap<Object, String>(COMPONENT_ID_MAP_SIZE));
        setComponentRegistryListener(createComponentRegistryListener());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.transport.internal.registry.IServiceProviderRegistry#isAliased(java.lang.String)
     */
    public boolean isAliased(String serviceInterfaceClass) {
        if (serviceInterfaceClass == null) {
            throw new IllegalArgumentException("serviceInterfaceClass must not be null"); //$NON-NLS-1$
        }

        Map<String, String> map = getServiceNameForAliasMap();
        // The key set is a live view, so iterating it is only consistent inside the lock taken
        // below.
        Set<String> keys = map.keySet();
        synchronized (map) {
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = map.get(key);
                if (serviceInterfaceClass.equals(value)) {
                    return true;
                }
            }

            String alias = findAliasForServiceName(serviceInterfaceClass);
            if (alias != null) {
                // A successful search is cached in the alias map in reverse (alias to interface),
                // so getServiceNameForAlias later hits the cache.
                map.put(alias, serviceInterfaceClass);
                return true;
            }

            return false;
        }
    }

    /**
     * Returns true if the component for which the
     * <code>serviceProvider</code> element is defined is not in the
     * ComponentRegistry.
     * 
     * @param element
     *            the <code>serviceProvider</code> element to examine
     */
    protected boolean isOrphan(IConfigurationElement element) {
        String id = getComponentId(element);
        // A provider counts as an orphan when its componentId is not yet registered as a
        // component, and is deferred until handleComponentAdded sees that id.
        boolean exists = ComponentRegistry.INSTANCE.isComponent(id);
        boolean orphan = !exists;
        return orphan;
    }

    /**
     * Prints the service properties of the serviceProvider instances currently
     * loaded.
     */
    public void printServiceProperties() {
        ServicePropertiesPrinter printer = new ServicePropertiesPrinter();
        ServicePropertiesPrinter.Column[] columns = {
                ServicePropertiesPrinter.Column.SERVICE_CLASS_NAME,
                ServicePropertiesPrinter.Column.NAME, ServicePropertiesPrinter.Column.TYPE,
                ServicePropertiesPrinter.Column.REQUIRED,
                ServicePropertiesPrinter.Column.DEFAULT,
                ServicePropertiesPrinter.Column.DISPLAYABLE_NAME
        };
        printer.print(columns);
    }

    private void removeFromServiceProviderElementDescriptorMap(
            IServiceProviderElementDescriptor descriptor) {
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        String implementationClassName = descriptor.getImplementationClassAttribute();
        synchronized (map) {
            // Only the descriptor map is cleared; cached component ids and aliases for this
            // provider remain in their maps.
            map.remove(implementationClassName);
        }
    }

    private void setAliasToServiceNameMap(Map<String, String> aliasToServiceNameMap) {
        this.aliasToServiceNameMap = aliasToServiceNameMap;
    }

    private void setComponentIdMap(Map<Object, String> componentIdMap) {
        this.componentIdMap = componentIdMap;
    }

    private void setComponentRegistryListener(
            ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener) {
        this.componentRegistryListener = componentRegistryListener;
    }

    private void setServiceProviderElementDescriptorMap(
            Map<String, IServiceProviderElementDescriptor> serviceProviderElementDescriptorMap) {
        this.serviceProviderElementDescriptorMap = serviceProviderElementDescriptorMap;
    }

}
