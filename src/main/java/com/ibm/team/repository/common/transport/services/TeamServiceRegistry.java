/*
 * Keeps one lazily started registry of service providers. It reads provider descriptors from
 * ServiceProviderRegistry and turns each into an IServiceImplementation model of interface names.
 * It records the provided interfaces in a ServiceGraph and registers each provider with
 * OsgiServicesManager, unless the provider offers a service named in the blacklist property. start
 * runs once under the instance lock: it attaches a listener for later bundle and extension events,
 * then registers the descriptors already known, minus those providing an ignored service. stop
 * unregisters every current descriptor and detaches the listener. The public lookup methods call
 * start first, so the first lookup starts the registry with nothing ignored.
 */
package com.ibm.team.repository.common.transport.services;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.service.graph.IServiceImplementation;
import com.ibm.team.repository.common.service.graph.IServiceInterface;
import com.ibm.team.repository.common.service.graph.ServiceGraph;
import com.ibm.team.repository.common.service.graph.ServiceImplementation;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IProvidesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The constructor is private, so the only instance is INSTANCE; constructing it builds the
 * listener but does not attach it, which waits for start.
 */
public class TeamServiceRegistry {

    /**
     * The four keys below are message patterns fetched through Messages.getServerString and filled
     * by NLS.bind with a service class name, a service name or a descriptor.
     */
    private static final String NLS_FAILED_TO_GET_SERVICE = "TeamServiceRegistry.FailedToGetService"; //$NON-NLS-1$

    private static final String NLS_FAILED_TO_GET_SERVICE_CLASS = "TeamServiceRegistry.FailedToGetServiceClass"; //$NON-NLS-1$

    private static final String NLS_FAILED_TO_REGISTER_OSGI_SERVICE = "TeamServiceRegistry.FailedToRegisterOsgiService"; //$NON-NLS-1$

    private static final String NLS_FAILED_TO_UNREGISTER_OSGI_SERVICE = "TeamServiceRegistry.FailedToUnregisterOsgiService"; //$NON-NLS-1$

    private static final Log LOGGER = LogFactory.getLog(TeamServiceRegistry.class);

    /**
     * Created when the class initializes, but in the stopped state; nothing is registered until
     * start runs, directly or through a lookup method.
     */
    public static final TeamServiceRegistry INSTANCE = new TeamServiceRegistry();

    /**
     * Filled by registerServices and handleServiceProviderAdded; the bundle-started path and the
     * removal paths do not touch it.
     */
    private ServiceGraph serviceGraph = new ServiceGraph();

    /**
     * Read and written inside synchronized(this) in start and stop, which makes each
     * check-then-set a single step for concurrent callers.
     */
    private boolean started;

    /**
     * Built once and reused, so removeListener in destroy receives the same object that
     * addListener received in start.
     */
    private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> extensionRegistryReaderListener;

    private TeamServiceRegistry() {
        super();
        // Sets the same value the field already defaults to; the instance begins stopped.
        setStarted(false);
        setExtensionRegistryReaderListener(createExtensionRegistryReaderListener());
    }

    /**
     * Only the provided interfaces go into the graph; the required and optional names held in the
     * model are not added here.
     */
    private void addServicesToServiceGraph(IServiceImplementation implementation) {
        List<IServiceInterface> providedServices = implementation.getProvidedServiceInterfaces();
        serviceGraph.addServiceInterfaces(providedServices);
    }

    private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> createExtensionRegistryReaderListener() {
        // Each callback forwards to this registry. Bundle events and extension events take
        // different paths, and additions from both are checked against the blacklist.
        ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> extensionRegistryReaderListener = new BasicExtensionRegistryReaderListener<IServiceProviderElementDescriptor>() {

            @Override
            public void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<IServiceProviderElementDescriptor> descriptors) throws Exception {
                TeamServiceRegistry.this.handleBundleStarted(descriptors);
            }

            @Override
            public void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<IServiceProviderElementDescriptor> descriptors) throws Exception {
                TeamServiceRegistry.this.handleBundleStopped(descriptors);
            }

            @Override
            public void handleExtensionAdded(IConfigurationElement element, IServiceProviderElementDescriptor descriptor) throws Exception {
                TeamServiceRegistry.this.handleServiceProviderAdded(descriptor);
            }

            @Override
            public void handleExtensionRemoved(IConfigurationElement element, IServiceProviderElementDescriptor descriptor) throws Exception {
                TeamServiceRegistry.this.handleServiceProviderRemoved(descriptor);
            }
        };
        return extensionRegistryReaderListener;
    }

    /**
     * Copies only interface names out of the descriptor; a missing provides or prerequisites
     * element yields empty lists, so one provided service and no prerequisites gives a model with
     * 1 provided name and 0 required and 0 optional names.
     */
    private IServiceImplementation createServiceImplementationModelFromDescriptor(IServiceProviderElementDescriptor descriptor) {
        IProvidesElementDescriptor provides = descriptor.getProvidesElementDescriptor();
        IPrerequisitesElementDescriptor prereqs = descriptor.getPrerequisitesElementDescriptor();
        String implementationClassName = descriptor.getImplementationClassAttribute();

        List<IProvidedServiceElementDescriptor> providedServiceElementDescriptors;
        if (provides == null) {
            providedServiceElementDescriptors = new ArrayList<IProvidedServiceElementDescriptor>(0);
        } else {
            providedServiceElementDescriptors = provides.getProvidedServiceElementDescriptors();
        }
        // Used only as the initial capacity of the name list; it is reused below for the other two
        // lists.
        int size = providedServiceElementDescriptors.size();
        List<String> providedServiceNames = new ArrayList<String>(size);

        List<IRequiredServiceElementDescriptor> requiredServiceElementDescriptors;
        List<IOptionalServiceElementDescriptor> optionalServiceElementDescriptors;
        List<String> requiredServiceNames;
        List<String> optionalServiceNames;
        if (prereqs == null) {
            requiredServiceElementDescriptors = new ArrayList<IRequiredServiceElementDescriptor>(0);
            optionalServiceElementDescriptors = new ArrayList<IOptionalServiceElementDescriptor>(0);
            requiredServiceNames = new ArrayList<String>(0);
            optionalServiceNames = new ArrayList<String>(0);
        } else {
            requiredServiceElementDescriptors = prereqs.getRequiredServiceElementDescriptors();
            optionalServiceElementDescriptors = prereqs.getOptionalServiceElementDescriptors();
            // The prerequisite lists may be null here; a null list is replaced by an empty one.
            if (requiredServiceElementDescriptors == null) {
                requiredServiceElementDescriptors = new ArrayList<IRequiredServiceElementDescriptor>(0);
            }
            if (optionalServiceElementDescriptors == null) {
                optionalServiceElementDescriptors = new ArrayList<IOptionalServiceElementDescriptor>(0);
            }
            size = requiredServiceElementDescriptors.size();
            requiredServiceNames = new ArrayList<String>(size);
            size = optionalServiceElementDescriptors.size();
            optionalServiceNames = new ArrayList<String>(size);
        }
        // Names keep the descriptor order, and a null interface attribute is added as a null
        // entry, not skipped.
        for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : providedServiceElementDescriptors) {
            String name = providedServiceElementDescriptor.getInterfaceAttribute();
            providedServiceNames.add(name);
        }
        for (IRequiredServiceElementDescriptor requiredServiceElementDescriptor : requiredServiceElementDescriptors) {
            String name = requiredServiceElementDescriptor.getInterfaceAttribute();
            requiredServiceNames.add(name);
        }
        for (IOptionalServiceElementDescriptor optionalServiceElementDescriptor : optionalServiceElementDescriptors) {
            String name = optionalServiceElementDescriptor.getInterfaceAttribute();
            optionalServiceNames.add(name);
        }
        // The implementation class name is passed as read, without checking for null or empty.
        IServiceImplementation implementation = new ServiceImplementation(implementationClassName, providedServiceNames, requiredServiceNames, optionalServiceNames);
        return implementation;
    }

    /**
     * Called only from stop, under the instance lock, after started has been cleared; services are
     * unregistered first, then the listener is detached.
     */
    private void destroy() {
        unregisterServices();
        ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> extensionRegistryReaderListener = getExtensionRegistryReaderListener();
        ServiceProviderRegistry.INSTANCE.removeListener(extensionRegistryReaderListener);
    }

    /**
     * Stops at the first match and compares with case-sensitive equals, so blacklist entry
     * "a.IFoo" matches provided "a.IFoo" but not "a.ifoo"; the blacklist is fetched anew on each
     * call.
     */
    private boolean doesImplementationProvideBlacklistedServices(IServiceImplementation implementation) {
        List<String> blacklistedServices = getBlacklistedServices();
        List<IServiceInterface> providedServiceInterfaces = implementation.getProvidedServiceInterfaces();
        for (String blacklistedService : blacklistedServices) {
            for (IServiceInterface providedServiceInterface : providedServiceInterfaces) {
                String name = providedServiceInterface.getInterfaceName();
                boolean match = name.equals(blacklistedService);
                if (match) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads a comma-separated property such as "a.IFoo,b.IBar" and returns ["a.IFoo", "b.IBar"].
     * Each token is trimmed, so "a.IFoo, b.IBar" yields "b.IBar" as well.
     * A null, empty or blank value gives an empty list; StringTokenizer drops empty tokens, so
     * "a,,b" gives two names.
     */
    private List<String> getBlacklistedServices() {
        // A null result, meaning the property is unset, is handled just below as an empty
        // blacklist.
        String blacklist = RepositoryServiceProperties.INSTANCE.getProperty("com.ibm.team.repository.service.internal.blacklist"); //$NON-NLS-1$

        if (blacklist == null) {
            return new ArrayList<String>(0);
        }
        // Trimming before the length check makes a value of only spaces count as empty.
        blacklist = blacklist.trim();
        int length = blacklist.length();
        if (length == 0) {
            return new ArrayList<String>(0);
        }

        StringTokenizer tokenizer = new StringTokenizer(blacklist, ","); //$NON-NLS-1$
        // countTokens only pre-sizes the list; the loop below still reads each token.
        int size = tokenizer.countTokens();
        List<String> blacklistedServiceNames = new ArrayList<String>(size);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            blacklistedServiceNames.add(token);
        }

        return blacklistedServiceNames;
    }

    private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> getExtensionRegistryReaderListener() {
        return extensionRegistryReaderListener;
    }

    /**
     * On the first call this starts the registry with no ignored services before asking the
     * manager for the list.
     */
    public List<Class<?>> getRegisteredServiceInterfaceClasses() {
        start();
        List<Class<?>> list = OsgiServicesManager.INSTANCE.getRegisteredServiceInterfaceClasses();
        return list;
    }

    /**
     * Any TeamServiceRegistryException is logged and null is returned in its place, so callers see
     * null rather than an exception.
     */
    @Deprecated
    public <T> T getService(Class<T> serviceClass) {
        start();

        T service = null;
        try {
            // The second argument is passed as null.
            service = OsgiServicesManager.INSTANCE.getService(serviceClass, null);
        } catch (TeamServiceRegistryException exception) {
            String pattern = Messages.getServerString(NLS_FAILED_TO_GET_SERVICE);
            String message = NLS.bind(pattern, serviceClass.getName());
            LOGGER.error(message, exception);
        }
        return service;
    }

    /**
     * Like getService, a TeamServiceRegistryException is logged and turns into a null result.
     */
    @Deprecated
    public Class<?> getServiceClass(String serviceName) {
        start();

        Class<?> serviceClass = null;
        try {
            serviceClass = OsgiServicesManager.INSTANCE.getClassForInterface(serviceName);
        } catch (TeamServiceRegistryException e) {
            String pattern = Messages.getServerString(NLS_FAILED_TO_GET_SERVICE_CLASS);
            String message = NLS.bind(pattern, serviceName);
            LOGGER.error(message, e);
        }
        return serviceClass;
    }

    /**
     * Registers each descriptor that passes the blacklist check, with no service-graph update,
     * unlike handleServiceProviderAdded and registerServices. A failure propagates and leaves the
     * remaining descriptors unregistered.
     */
    private void handleBundleStarted(List<IServiceProviderElementDescriptor> descriptors) throws Exception {
        for (IServiceProviderElementDescriptor descriptor : descriptors) {
            if (isImplementationOkToCreate(createServiceImplementationModelFromDescriptor(descriptor))) {
                OsgiServicesManager.INSTANCE.register(descriptor);
            }
        }
    }

    /**
     * Unregisters each descriptor without a blacklist check, so providers that were never
     * registered are passed to unregister too; an exception stops the loop and propagates.
     */
    private void handleBundleStopped(List<IServiceProviderElementDescriptor> descriptors) throws Exception {
        for (IServiceProviderElementDescriptor descriptor : descriptors) {
            OsgiServicesManager.INSTANCE.unregister(descriptor);
        }
    }

    /**
     * The graph is updated before the blacklist check, so a blacklisted provider still adds its
     * interfaces to the graph even though it is not registered.
     */
    private void handleServiceProviderAdded(IServiceProviderElementDescriptor descriptor) {
        IServiceImplementation implementation = createServiceImplementationModelFromDescriptor(descriptor);
        addServicesToServiceGraph(implementation);
        boolean okToCreate = isImplementationOkToCreate(implementation);
        if (!okToCreate) {
            return;
        }

        // Unlike registerServices, the ignore list is not applied here and an exception from
        // register propagates to the listener's caller.
        OsgiServicesManager.INSTANCE.register(descriptor);
    }

    /**
     * Removal does no blacklist check, matching handleBundleStopped.
     */
    private void handleServiceProviderRemoved(IServiceProviderElementDescriptor descriptor) throws Exception {
        OsgiServicesManager.INSTANCE.unregister(descriptor);
    }

    /**
     * ServiceProviderRegistry will call the listener's four callbacks from now on.
     */
    private void hookupExtensionRegistryReaderListener() {
        ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> extensionRegistryReaderListener = getExtensionRegistryReaderListener();
        ServiceProviderRegistry.INSTANCE.addListener(extensionRegistryReaderListener);
    }

    /**
     * The listener is attached before the current descriptors are read and registered.
     */
    private void initialize(String... servicesToIgnore) {
        hookupExtensionRegistryReaderListener();
        registerServices(servicesToIgnore);
    }

    /**
     * True when no provided interface is on the blacklist; an empty or unset blacklist passes
     * every implementation.
     */
    private boolean isImplementationOkToCreate(IServiceImplementation implementation) {
        boolean ok;
        ok = !doesImplementationProvideBlacklistedServices(implementation);
        return ok;
    }

    /**
     * Determine if the given service is remoteable or not
     * 
     * @param interfaceClassName
     * @return true if remoteable, false otherwise.
     */
    public boolean isServiceRemoteable(String interfaceClassName) {
        // Starting first ensures the registry's listener and registrations exist before the
        // lookups below run.
        start();
        // A component descriptor for the name is enough to answer true; the alias check runs only
        // when none is found.
        Object descriptor = ComponentRegistry.INSTANCE.getComponentDescriptorForServiceUri(interfaceClassName);
        if (descriptor != null) {
            return true;
        }
        boolean isAliased = ServiceProviderRegistry.INSTANCE.isAliased(interfaceClassName);
        return isAliased;
    }

    private boolean isStarted() {
        return started;
    }

    private void registerServices(String... servicesToIgnore) {
        // The set is sized at twice the argument count; duplicate names collapse, and no arguments
        // gives an empty set that ignores nothing.
        Set<String> ignoredServices = new HashSet<String>(servicesToIgnore.length * 2);
        for (String ignoredService : servicesToIgnore) {
            ignoredServices.add(ignoredService);
        }
        List<IServiceProviderElementDescriptor> descriptors = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptors();
        for (IServiceProviderElementDescriptor descriptor : descriptors) {
            // The try covers each descriptor separately, so one failure is logged and the loop
            // moves on; catching Throwable includes errors as well as exceptions.
            try {
                // Ignored providers are skipped before the model is built, so they add nothing to
                // the graph either.
                if (isIgnored(descriptor, ignoredServices)) {
                    continue;
                }
                IServiceImplementation implementation = createServiceImplementationModelFromDescriptor(descriptor);
                addServicesToServiceGraph(implementation);
                boolean okToCreate = isImplementationOkToCreate(implementation);
                if (okToCreate) {
                    OsgiServicesManager.INSTANCE.register(descriptor);
                }
            } catch (Throwable exception) {
                // The descriptor is bound into the message through its string form.
                String message = NLS.bind(Messages.getServerString(NLS_FAILED_TO_REGISTER_OSGI_SERVICE), descriptor);
                LOGGER.error(message, exception);
            }
        }
    }

    // A provider is ignored as soon as any one of the services it provides is in the ignore set.
    private boolean isIgnored(IServiceProviderElementDescriptor descriptor, Set<String> ignoredServices) {
        IProvidesElementDescriptor providesElementDescriptor = descriptor.getProvidesElementDescriptor();
        for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : providesElementDescriptor.getProvidedServiceElementDescriptors()) {
            if (ignoredServices.contains(providedServiceElementDescriptor.getInterfaceAttribute())) {
                return true;
            }
        }
        return false;
    }

    private void setExtensionRegistryReaderListener(ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> extensionRegistryReaderListener) {
        this.extensionRegistryReaderListener = extensionRegistryReaderListener;
    }

    private void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * The ignore list applies only to the call that actually starts the registry; later calls,
     * including the bare start calls in the lookup methods, return at once and discard their
     * arguments.
     */
    public void start(String... servicesToIgnore) {
        synchronized (this) {
            boolean started = isStarted();
            if (started) {
                return;
            }
            // The flag is set before initialize runs, so listener callbacks or nested start calls
            // made during initialization see the registry as started.
            setStarted(true);
            initialize(servicesToIgnore);
        }
    }

    /**
     * After stop, a later start runs initialize again, reattaching the same listener and
     * re-registering with that call's ignore list.
     */
    public void stop() {
        synchronized (this) {
            boolean started = isStarted();
            if (!started) {
                return;
            }
            setStarted(false);
            destroy();
        }
    }

    /**
     * Covers every descriptor currently known to ServiceProviderRegistry, not only those this
     * class registered; each failure is logged and the loop continues.
     */
    private void unregisterServices() {
        List<IServiceProviderElementDescriptor> descriptors = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptors();
        for (IServiceProviderElementDescriptor descriptor : descriptors) {
            try {
                OsgiServicesManager.INSTANCE.unregister(descriptor);
            } catch (Exception exception) {
                String message = NLS.bind(Messages.getServerString(NLS_FAILED_TO_UNREGISTER_OSGI_SERVICE), descriptor);
                LOGGER.error(message, exception);
            }
        }
    }
}
