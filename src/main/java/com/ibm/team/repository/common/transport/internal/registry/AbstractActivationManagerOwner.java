/*
 * Ties one service implementation to an OSGi bundle activation manager and drives its life cycle.
 * start() reads the prerequisites descriptor and records the names and filters of the required and
 * optional imported services. Activation then acquires the required services, binds configuration
 * properties and the required services into the implementation, and exports the provided
 * interfaces as OSGi services, normally through proxies. The proxies reject calls in the wrong
 * state, report each call to the execution monitor registry, and hold a read lock while the call
 * runs; binding and unbinding take the write lock. A process-wide counter can switch off
 * activation for every owner at once.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.Adoptions;
import com.ibm.team.repository.service.internal.ServerConfiguration;
import com.ibm.team.repository.service.internal.monitoring.IServiceExecutionMonitorRegistry;
import com.ibm.team.repository.service.internal.monitoring.ServiceExecutionMonitorRegistry;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner;
import org.eclipse.soda.sat.core.framework.interfaces.IProxyServiceHandler;
import org.eclipse.soda.sat.core.record.interfaces.IExportProxyServiceRecord;
import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.eclipse.soda.sat.core.util.FactoryUtility;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

/**
 * Subclasses supply the implementation, its class and name, the component id, the descriptors and,
 * if services are to be proxied, the interface class of each provided service.
 */
public abstract class AbstractActivationManagerOwner<T extends IService> implements IBundleActivationManagerOwner {
	private static final String NLS_FAILED_TO_ACTIVATE = "AbstractActivationManagerOwner.ServiceFailedToActivate"; //$NLS-AbstractActivationManagerOwner.ServiceFailedToActivate-0$
	private static final String NLS_FAILED_TO_ACQUIRE_OPTIONALLY_IMPORTED_SERVICE = "AbstractActivationManagerOwner.FailedToAcquireOptionallyImportedService"; //$NLS-AbstractActivationManagerOwner.FailedToAcquireOptionallyImportedService-0$
	private static final String NLS_FAILED_TO_BUILD_SERVICES_MAP = "AbstractActivationManagerOwner.FailedToBuildServicesMap"; //$NLS-AbstractActivationManagerOwner.FailedToBuildServicesMap-0$
	private static final String NLS_FAILED_TO_REGISTER_SERVICE = "AbstractActivationManagerOwner.FailedToRegisterService"; //$NLS-AbstractActivationManagerOwner.FailedToRegisterService-0$
	private static final String NLS_FAILED_TO_RELEASE_OPTIONALLY_IMPORTED_SERVICE = "AbstractActivationManagerOwner.FailedToReleaseOptionallyImportedService"; //$NLS-AbstractActivationManagerOwner.FailedToReleaseOptionallyImportedService-0$
	private static final String NLS_FAILED_TO_UNBIND_REQUIRED_SERVICES = "AbstractActivationManagerOwner.FailedToUnbindRequiredServices"; //$NLS-AbstractActivationManagerOwner.FailedToUnbindRequiredServices-0$
	private static final String NLS_METHOD_CANNOT_BE_EXECUTED_IN_CURRENT_STATE = "AbstractActivationManagerOwner.MethodCannotBeExecutedInCurrentState"; //$NLS-AbstractActivationManagerOwner.MethodCannotBeExecutedInCurrentState-0$
	private static final String NLS_SERVICE_CONTAINS_OVERLOADED_METHODS = "AbstractActivationManagerOwner.ServiceContainsOverloadedMethods"; //$NLS-AbstractActivationManagerOwner.ServiceContainsOverloadedMethods-0$
	private static final String NLS_SERVICE_FAILED_DURING_ACTIVATION = "AbstractActivationManagerOwner.ServiceFailedDuringActivation"; //$NLS-AbstractActivationManagerOwner.ServiceFailedDuringActivation-0$
	private static final String NLS_SERVICE_HAS_NOT_BEEN_ACQUIRED = "AbstractActivationManagerOwner.ServiceHasNotBeenAcquired"; //$NLS-AbstractActivationManagerOwner.ServiceHasNotBeenAcquired-0$
	private static final String NLS_SERVICE_MUST_NOT_BE_ACTIVATED_WHILE_ACTIVATING = "AbstractActivationManagerOwner.ServiceMustNotBeActivatedWhileActivating"; //$NLS-AbstractActivationManagerOwner.ServiceMustNotBeActivatedWhileActivating-0$
	private static final String NLS_SERVICE_MUST_NOT_BE_ACTIVATED_WHILE_DEACTIVATING = "AbstractActivationManagerOwner.ServiceMustNotBeActivatedWhileDeactivating"; //$NLS-AbstractActivationManagerOwner.ServiceMustNotBeActivatedWhileDeactivating-0$
	private static final String NLS_SERVICE_WILL_NOT_BE_PROXIED = "AbstractActivationManagerOwner.ServiceWillNotBeProxied"; //$NLS-AbstractActivationManagerOwner.ServiceWillNotBeProxied-0$

	private static final String JAZZ_SERVLET_CLASS_NAME = "com.ibm.team.repository.server.servletbridge.JazzServlet";
	private static final String GET_CALLBACK_METHOD_NAME = "getCallback";
	private static final String CONTEXT_NAME_CALLBACK_CLASS_NAME = "com.ibm.team.repository.server.servletbridge.ContextNameCallback";
	private static final String HAS_BRIDGE_SERVLET_BEEN_DESTROYED_METHOD_NAME = "hasBridgeServletBeenDestroyed";
	private static final String ERROR_READING_CONTEXT_ROOT_MESSAGE = "Error retrieving contextRoot";

	/**
	 * activationState is only changed while activationStateLock is held; REGISTERING and
	 * ACTIVATING exist only inside doActivate, DEACTIVATING only inside deactivate.
	 */
	private static enum ActivationState {
		DEACTIVATING, DEACTIVATED, ACTIVATING, ACTIVATED, REGISTERING
	}

	private static final Log LOGGER = LogFactory.getLog(AbstractActivationManagerOwner.class);
	/**
	 * Shared by every owner and guarded by ACTIVATION_DISABLED_LOCK; it stays true while
	 * ACTIVATION_DISABLED_COUNT is above zero.
	 */
	private static Boolean GLOBAL_ACTIVATION_DISABLED = false;
	/**
	 * Nesting depth of disableActivation calls: two disables followed by one enable leave the
	 * count at 1, so activation is still disabled.
	 */
	private static int ACTIVATION_DISABLED_COUNT = 0;
	private static final Object ACTIVATION_DISABLED_LOCK = new Object();

	/**
	 * Read once when the class loads, defaulting to true; when false, registerServices exports
	 * every provided service directly and skips the overloaded-method check.
	 */
	public static final boolean REGISTER_SERVICE_PROXIES = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.registerServiceProxies", true);

	/**
	 * Each call must later be matched by one enableActivation call before owners can activate
	 * again.
	 */
	public static void disableActivation() {
		synchronized (ACTIVATION_DISABLED_LOCK) {
			GLOBAL_ACTIVATION_DISABLED = true;
			ACTIVATION_DISABLED_COUNT++;
		}
	}

	/**
	 * Throws IllegalStateException when there is no outstanding disable, so the count can never go
	 * below zero.
	 */
	public static void enableActivation() {
		synchronized (ACTIVATION_DISABLED_LOCK) {
			if (ACTIVATION_DISABLED_COUNT <= 0) {
				throw new IllegalStateException("enableActivation() called without preceeding disableActivation()");
			}
			ACTIVATION_DISABLED_COUNT--;
			if (ACTIVATION_DISABLED_COUNT == 0) {
				GLOBAL_ACTIVATION_DISABLED = false;
			}
		}
	}

	/**
	 * Logs at debug level, and only when proxies are in use.
	 */
	private static void logRegisteringServiceProxies() {
		if (!REGISTER_SERVICE_PROXIES) {
			return;
		}
		String pattern = "{0}={1}"; //$NON-NLS-1$
		String message = NLS.bind(pattern, "com.ibm.team.repository.service.internal.registerServiceProxies", Boolean.valueOf(true)); //$NON-NLS-1$
		LOGGER.debug(message);
		LOGGER.debug("Registering OSGi services as proxies"); //$NON-NLS-1$
	}

	static {
		// Runs once, after REGISTER_SERVICE_PROXIES has been initialised, because static
		// initialisers run in source order.
		logRegisteringServiceProxies();
	}

	/**
	 * Write lock held while configuration or services are bound into or unbound from the
	 * implementation; proxied calls hold the read lock, so binding waits for calls already running
	 * and new calls wait for binding to finish.
	 */
	private ReadWriteLock servicesLock = new ReentrantReadWriteLock();

	/**
	 * Guards activationState; doActivate and deactivate hold it across their whole state change.
	 */
	private Object activationStateLock = new Object();
	private IBundleActivationManager bundleActivationManager;

	/**
	 * Null until start() finds required service descriptors; getImportedServiceNames then answers
	 * NO_SERVICES.
	 */
	private String[] requiredImportedServiceNames;
	/**
	 * Null until start() finds optional service descriptors; getOptionalImportedServiceNames then
	 * answers NO_SERVICES.
	 */
	private String[] optionalImportedServiceNames;
	private ActivationState activationState;
	/**
	 * Holds the failure from the last bindRequiredServices call, or null after a successful one.
	 */
	private TeamServiceRegistryException activationException;
	/**
	 * Read and written only inside synchronized (this) blocks.
	 */
	private boolean started;
	/**
	 * Export records not yet handed to the activation manager; it is replaced on each registration
	 * and drained by registerPendingExportedServices.
	 */
	private Stack<IExportServiceRecord> pendingServiceRegistrations;

	/**
	 * Fetched lazily by getConfiguration and cached from then on.
	 */
	private ServiceConfiguration config;

	/**
	 * The owner starts deactivated and not started; start() must run before activation for
	 * imported service names to be known.
	 */
	protected AbstractActivationManagerOwner(IBundleActivationManager bundleActivationManager) {
		this.setBundleActivationManager(bundleActivationManager);
		this.activationState = ActivationState.DEACTIVATED;
		this.started = false;
	}

	/**
	 * Activates without forcing service acquisition; a failure is logged together with the
	 * implementation class attribute and is not rethrown.
	 */
	public void activate() {
		try {
			doActivate(false);
		} catch (TeamServiceRegistryException exception) {
			String message = Messages.getServerString(NLS_FAILED_TO_ACTIVATE);
			message = NLS.bind(message, getServiceElementDescriptor().getImplementationClassAttribute());
			LOGGER.error(message, exception);
		}
	}

	/**
	 * A null optional descriptor list registers no filters; entries without a filter attribute are
	 * left out by getImportedServiceFilters.
	 */
	private void addOptionalImportedServiceFilters(IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
		List<IOptionalServiceElementDescriptor> descriptor = prerequisitesElementDescriptor.getOptionalServiceElementDescriptors();
		if (descriptor == null) {
			return;
		}
		Map<String, String> filters = getImportedServiceFilters(descriptor);
		addOptionalImportedServiceFilters(filters);
	}

	private void addOptionalImportedServiceFilters(Map<String, String> filters) {
		IBundleActivationManager manager = getBundleActivationManager();
		Collection<String> names = filters.keySet();
		for (String name : names) {
			String filter = filters.get(name);
			manager.addOptionalImportedServiceFilter(name, filter);
		}
	}

	/**
	 * Same as the optional variant, but the filters go to the manager as filters for required
	 * imports.
	 */
	private void addRequiredImportedServiceFilters(IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
		List<IRequiredServiceElementDescriptor> descriptor = prerequisitesElementDescriptor.getRequiredServiceElementDescriptors();
		if (descriptor == null) {
			return;
		}
		Map<String, String> filters = getImportedServiceFilters(descriptor);
		addRequiredImportedServiceFilters(filters);
	}

	private void addRequiredImportedServiceFilters(Map<String, String> filters) {
		IBundleActivationManager manager = getBundleActivationManager();
		Collection<String> names = filters.keySet();
		for (String name : names) {
			String filter = filters.get(name);
			manager.addImportedServiceFilter(name, filter);
		}
	}

	/**
	 * An empty properties map updates nothing and is not recorded in ServerConfiguration.
	 */
	private void bindConfigurationProperties(IService implementation) throws TeamServiceRegistryException {
		ServiceConfiguration configuration = getConfiguration();
		Map<String, Object> map = configuration.getPropertiesMap();
		boolean empty = map.isEmpty();
		if (empty) {
			return;
		}
		// ReentrantReadWriteLock lets the thread that already holds the write lock in doActivate
		// take it again here.
		Lock writeLock = servicesLock.writeLock();
		writeLock.lock();
		try {
			implementation.updateConfigurationProperties(map);
		} finally {
			writeLock.unlock();
		}
		// The map is recorded under the component id only after the implementation has accepted
		// it; if the update throws, nothing is recorded.
		String componentId = getComponentId();
		ServerConfiguration.INSTANCE.addConfiguration(componentId, map);
	}

	/**
	 * Any Throwable, including runtime errors, is wrapped in a TeamServiceRegistryException,
	 * remembered as the activation exception and rethrown; success clears the remembered
	 * exception.
	 */
	private void bindRequiredServices(IService implementation, Map<String, Object> servicesMap) throws TeamServiceRegistryException {
		try {
			implementation.bindRequiredServices(servicesMap);
			setActivationException(null);
		} catch (Throwable exception) {
			String implementationClassName = getImplementationClassName();
			String pattern = Messages.getServerString(NLS_SERVICE_FAILED_DURING_ACTIVATION);
			String message = NLS.bind(pattern, implementationClassName);
			TeamServiceRegistryException registryException = new TeamServiceRegistryException(message, exception);
			setActivationException(registryException);
			throw registryException;
		}
	}

	/**
	 * Merges the shared properties of the provides element with those of one provided service;
	 * general properties are put first, so a specific property with the same name overrides them.
	 * Returns null when both lists are missing or empty.
	 */
	private Dictionary<String, String> buildProperties(IProvidesElementDescriptor provides, IProvidedServiceElementDescriptor providedService) {
		List<IPropertyElementDescriptor> generalProperties = null;
		int generalPropertiesSize = 0;
		List<IPropertyElementDescriptor> specificProperties = null;
		int specificPropertiesSize = 0;
		IPropertiesElementDescriptor generalPropertiesElementDescriptor = provides.getPropertiesElementDescriptor();
		if (generalPropertiesElementDescriptor != null) {
			generalProperties = generalPropertiesElementDescriptor.getPropertyElementDescriptors();
			generalPropertiesSize = generalProperties.size();
		}
		IPropertiesElementDescriptor specificPropertiesElementDescriptor = providedService.getPropertiesElementDescriptor();
		if (specificPropertiesElementDescriptor != null) {
			specificProperties = specificPropertiesElementDescriptor.getPropertyElementDescriptors();
			specificPropertiesSize = specificProperties.size();
		}
		// For example, 2 general and 4 specific properties give a table capacity of 6 * 4 / 3 + 1
		// = 9.
		int propertiesSize = estimateHashedCollectionSize(generalPropertiesSize + specificPropertiesSize);
		// A zero size leaves properties null; both loops below then run over empty lists or not at
		// all, so no put happens on null.
		Dictionary<String, String> properties = (propertiesSize != 0) ? new Hashtable<String, String>(propertiesSize) : null;
		if (generalProperties != null) {
			for (IPropertyElementDescriptor propertyElementDescriptor : generalProperties) {
				String name = propertyElementDescriptor.getNameAttribute();
				String value = propertyElementDescriptor.getValueAttribute();
				properties.put(name, value);
			}
		}
		if (specificProperties != null) {
			for (IPropertyElementDescriptor propertyElementDescriptor : specificProperties) {
				String name = propertyElementDescriptor.getNameAttribute();
				String value = propertyElementDescriptor.getValueAttribute();
				properties.put(name, value);
			}
			return properties;
		}
		return properties;
	}

	/**
	 * Maps each required imported service name to the service the manager holds for it. With
	 * force, each unacquired service whose class the bundle can load is acquired, first directly
	 * and, if that yields null, again after OsgiServicesManager has been asked for it with the
	 * import filter. Throws if any required name is still unacquired.
	 */
	protected Map<String, Object> buildServicesMap(boolean force) throws TeamServiceRegistryException {
		String[] names = getImportedServiceNames();
		int mapSize = estimateHashedCollectionSize(names.length);
		Map<String, Object> map = new HashMap<String, Object>(mapSize);

		IBundleActivationManager manager = getBundleActivationManager();

		// Unacquired names that are not among the required names are ignored by the check below.
		String[] unacquiredServiceNames = manager.getUnacquiredImportedServiceNames();
		if (force) {
			for (String unaquiredServiceName : unacquiredServiceNames) {
				boolean loaded = ensureClassIsLoaded(unaquiredServiceName);
				if (!loaded) {
					continue;
				}
				Filter filter = manager.getImportedServiceFilter(unaquiredServiceName);
				Object osgiService = manager.acquireImportedService(unaquiredServiceName);
				if (osgiService == null) {
					OsgiServicesManager.INSTANCE.getService(unaquiredServiceName, filter);
					manager.acquireImportedService(unaquiredServiceName);
				}
			}
			// Re-read so that services acquired in the loop above no longer count as missing.
			unacquiredServiceNames = manager.getUnacquiredImportedServiceNames();
		}

		int unacquiredServiceNamesSetSize = estimateHashedCollectionSize(unacquiredServiceNames.length);
		Set<String> unacquiredServiceNamesSet = new HashSet<String>(unacquiredServiceNamesSetSize);
		for (String unacquiredService : unacquiredServiceNames) {
			unacquiredServiceNamesSet.add(unacquiredService);
		}
		// The first required name still missing aborts the whole map; no partial map is returned.
		for (String name : names) {
			if (unacquiredServiceNamesSet.contains(name)) {
				String pattern = Messages.getServerString(NLS_SERVICE_HAS_NOT_BEEN_ACQUIRED);
				String message = NLS.bind(pattern, name);
				throw new TeamServiceRegistryException(message);
			}
			Object importedService = manager.getImportedService(name);
			map.put(name, importedService);
		}
		return map;
	}

	/**
	 * Callers hold activationStateLock. Returns true when nothing more is needed, throws while
	 * another activation or deactivation is in progress, and returns false only in DEACTIVATED.
	 */
	private boolean checkActivationState() throws TeamServiceRegistryException {
		if (activationState == ActivationState.ACTIVATED) {
			return true;
		} else if (activationState == ActivationState.REGISTERING) {
			registerPendingExportedServices();
			return true;
		} else if (activationState == ActivationState.ACTIVATING) {
			String message = Messages.getServerString(NLS_SERVICE_MUST_NOT_BE_ACTIVATED_WHILE_ACTIVATING);
			throw new TeamServiceRegistryException(message);
		} else if (activationState == ActivationState.DEACTIVATING) {
			throw new TeamServiceRegistryException(Messages.getServerString(NLS_SERVICE_MUST_NOT_BE_ACTIVATED_WHILE_DEACTIVATING));
		}
		return false;
	}

	/**
	 * The global flag is read under its lock; the servlet bridge is consulted only when the flag
	 * is clear.
	 */
	private boolean isActivationDisabled() {
		synchronized (ACTIVATION_DISABLED_LOCK) {
			if (GLOBAL_ACTIVATION_DISABLED) {
				return true;
			}
		}
		return servletDestroyed();
	}

	/**
	 * Answers false when the bridge classes are not present and also when any reflective step
	 * fails; only the classes-missing cases stay silent.
	 */
	private boolean servletDestroyed() {
		// Asks the servlet bridge, through reflection, whether the bridge
		// servlet has been destroyed.
		try {
			Class servletClass = Class.forName(JAZZ_SERVLET_CLASS_NAME);
			Method getCallbackMethod = servletClass.getMethod(GET_CALLBACK_METHOD_NAME); //$NON-NLS-1$
			Object callback = getCallbackMethod.invoke(null);
			Class callbackClass = Class.forName(CONTEXT_NAME_CALLBACK_CLASS_NAME);
			Method invokedMethod = callbackClass.getMethod(HAS_BRIDGE_SERVLET_BEEN_DESTROYED_METHOD_NAME); //$NON-NLS-1$
			return (Boolean) invokedMethod.invoke(callback);
		} catch (NoClassDefFoundError e) {
			// servlet bridge not available: treated as not destroyed
		} catch (ClassNotFoundException e) {
			// same as above: ignore
		} catch (SecurityException e) {
			// Reflection failures are printed to standard output and standard error rather than to
			// LOGGER.
			logReflectionProblem(e);
		} catch (NoSuchMethodException e) {
			logReflectionProblem(e);
		} catch (IllegalArgumentException e) {
			logReflectionProblem(e);
		} catch (IllegalAccessException e) {
			logReflectionProblem(e);
		} catch (InvocationTargetException e) {
			logReflectionProblem(e);
		}
		return false;
	}

	private void logReflectionProblem(Throwable e) {
		System.out.println(ERROR_READING_CONTEXT_ROOT_MESSAGE); //$NON-NLS-1$
		e.printStackTrace();
	}

	/**
	 * Exports the implementation object itself under the interface named by the descriptor, so
	 * calls reach it without the proxy's state check, monitoring or read lock.
	 */
	private IExportServiceRecord createExportNonProxyServiceRecord(IProvidedServiceElementDescriptor providedServiceElementDescriptor) throws TeamServiceRegistryException {
		IService implementation = getImplementation();
		FactoryUtility utility = FactoryUtility.getInstance();
		IBundleActivationManager manager = getBundleActivationManager();
		BundleContext bundleContext = manager.getBundleContext();
		String name = providedServiceElementDescriptor.getInterfaceAttribute();
		IProvidesElementDescriptor providesElementDescriptor = getProvidesElementDescriptor();
		Dictionary<String, String> properties = buildProperties(providesElementDescriptor, providedServiceElementDescriptor);
		IExportServiceRecord record = utility.createExportServiceRecord(bundleContext, name, implementation, properties);
		return record;
	}

	/**
	 * Wraps the handler in a proxy record for the given interface; the handler decides which
	 * object each call reaches.
	 */
	protected IExportProxyServiceRecord createExportProxyServiceRecord(Class<?> interfaceClass, IProxyServiceHandler handler, Dictionary<String, String> properties) {
		FactoryUtility utility = FactoryUtility.getInstance();
		IBundleActivationManager manager = getBundleActivationManager();
		BundleContext bundleContext = manager.getBundleContext();
		IExportProxyServiceRecord record = utility.createExportProxyServiceRecord(bundleContext, interfaceClass, handler, properties);
		return record;
	}

	/**
	 * The default of null means no interface class is known: such a service gets no proxy record
	 * and is not checked for overloaded methods. Subclasses override this to enable proxying.
	 */
	protected Class<?> getInterfaceClass(IProvidedServiceElementDescriptor descriptor) {
		return null;
	}

	/**
	 * Returns null when getInterfaceClass gives no class, and the caller then exports nothing for
	 * that service.
	 */
	private IExportProxyServiceRecord createExportProxyServiceRecord(IProvidesElementDescriptor providesElementDescriptor, IProvidedServiceElementDescriptor providedServiceElementDescriptor, IProxyServiceHandler handler) {
		IExportProxyServiceRecord record = null;
		Class<?> interfaceClass = null;
		interfaceClass = getInterfaceClass(providedServiceElementDescriptor);
		if (interfaceClass != null) {
			Dictionary<String, String> properties = buildProperties(providesElementDescriptor, providedServiceElementDescriptor);
			record = createExportProxyServiceRecord(interfaceClass, handler, properties);
		}
		return record;
	}

	/**
	 * Builds one record per provided service for proxy mode: services with overloaded methods are
	 * skipped, those listed in the nonServiceProxies property are exported directly, and the rest
	 * are proxied; null records are dropped.
	 */
	private List<IExportServiceRecord> createExportServiceRecords(IProvidesElementDescriptor providesElementDescriptor) throws TeamServiceRegistryException {
		T implementation = getImplementation();
		List<IProvidedServiceElementDescriptor> list = providesElementDescriptor.getProvidedServiceElementDescriptors();
		List<IExportServiceRecord> records = new ArrayList<IExportServiceRecord>(list.size());
		// One handler is shared by every proxy of this owner, so all of them forward to the same
		// implementation and share servicesLock.
		IProxyServiceHandler handler = createProxyServiceHandler(implementation);
		// Re-read from the repository properties on each registration.
		Set<String> nonServiceProxies = getNonServiceProxies();
		for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : list) {
			boolean overloadedMethods = hasOverloadedMethods(providedServiceElementDescriptor);
			if (overloadedMethods) {
				continue;
			}
			IExportServiceRecord record;
			String serviceClass = providedServiceElementDescriptor.getInterfaceAttribute();
			boolean nonServiceProxy = nonServiceProxies.contains(serviceClass);
			if (nonServiceProxy) {
				String pattern = Messages.getServerString(NLS_SERVICE_WILL_NOT_BE_PROXIED);
				String message = NLS.bind(pattern, serviceClass);
				LOGGER.warn(message);
				record = createExportNonProxyServiceRecord(providedServiceElementDescriptor);
			} else {
				record = createExportProxyServiceRecord(providesElementDescriptor, providedServiceElementDescriptor, handler);
			}
			if (record != null) {
				records.add(record);
			}
		}
		return records;
	}

	/**
	 * Appends each overloaded name followed by a space to the localized message.
	 */
	private String createHasOverloadedMethodsWarningMessage(IProvidedServiceElementDescriptor providedServiceElementDescriptor, List<String> overloadedMethodNames) {
		String serviceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
		String pattern = Messages.getServerString(NLS_SERVICE_CONTAINS_OVERLOADED_METHODS);
		String message = NLS.bind(pattern, serviceClassName);
		// Only sizes the buffer: a 40-character message with 3 names reserves 40 + 3 * 12 = 76
		// characters; longer text still fits because StringBuffer grows.
		int averageMethodNameLength = 12;
		int size = message.length() + (overloadedMethodNames.size() * averageMethodNameLength);
		StringBuffer buffer = new StringBuffer(size);
		buffer.append(message);
		for (String name : overloadedMethodNames) {
			buffer.append(name);
			buffer.append(' ');
		}
		String value = buffer.toString();
		return value;
	}

	/**
	 * The handler returns the same implementation for every proxy call. preInvoke takes the
	 * services read lock and postInvoke releases it, so the two must be called in pairs for each
	 * call, or write-lock users such as binding and deactivation block.
	 */
	protected IProxyServiceHandler createProxyServiceHandler(final IService implementation) {
		return new IProxyServiceHandler() {
			@Override
			public Object createService() {
				return implementation;
			}

			@Override
			public void postInvoke(Object object, Method method, Object[] args, Throwable throwable, Object data) {
				// The lock is released before the monitor is notified, so a monitor that fails
				// cannot keep the lock held.
				servicesLock.readLock().unlock();
				@SuppressWarnings("unchecked")
				T service = (T) object;
				handlePostInvoke(service, method, args, throwable, data);
			}

			@Override
			public Object preInvoke(Object object, Method method, Object[] args) {
				boolean illegalState;
				synchronized (activationStateLock) {
					// Calls are allowed while ACTIVATED, REGISTERING or DEACTIVATING; they are
					// refused in DEACTIVATED and ACTIVATING, so nothing reaches an implementation
					// whose required services are not yet bound.
					illegalState = (activationState != ActivationState.ACTIVATED) && (activationState != ActivationState.REGISTERING) && (activationState != ActivationState.DEACTIVATING);
				}
				// Methods declared by Object, such as hashCode or toString, pass in every state.
				if (illegalState && !method.getDeclaringClass().equals(Object.class)) {
					String pattern = Messages.getServerString(NLS_METHOD_CANNOT_BE_EXECUTED_IN_CURRENT_STATE);
					String message = NLS.bind(pattern, method.getName(), getImplementationClassName(), activationState);
					throw new IllegalArgumentException(message);
				}
				@SuppressWarnings("unchecked")
				T service = (T) object;
				// The monitor is notified before the lock is taken, so if the notification throws,
				// no read lock is left held.
				Object data = handlePreInvoke(service, method, args);
				servicesLock.readLock().lock();
				return data;
			}
		};
	}

	/**
	 * Does nothing when already deactivated; otherwise unbinds the required services and always
	 * ends in DEACTIVATED, even if unbinding throws an unchecked exception.
	 */
	@Override
	public void deactivate() {
		synchronized (activationStateLock) {
			try {
				if (activationState == ActivationState.DEACTIVATED) {
					return;
				}
				// While DEACTIVATING, proxied calls are still accepted and a concurrent or nested
				// doActivate is refused by checkActivationState.
				activationState = ActivationState.DEACTIVATING;
				unbindRequiredServices();
			} finally {
				activationState = ActivationState.DEACTIVATED;
			}
		}
	}

	/**
	 * Refuses to run while activation is globally disabled or the bridge servlet is destroyed,
	 * then returns early if the owner is already active. Configuration properties are bound before
	 * required services, all under the write lock, and exported services are registered last.
	 */
	protected void doActivate(boolean forceServices) throws TeamServiceRegistryException {
		if (isActivationDisabled()) {
			throw new TeamServiceRegistryException(Messages.getServerString(AbstractActivationManagerOwner.NLS_SERVICE_MUST_NOT_BE_ACTIVATED_WHILE_DEACTIVATING));
		}
		// First check avoids building the services map when the owner is already active or busy.
		synchronized (activationStateLock) {
			if (checkActivationState()) {
				return;
			}
		}
		// Built outside activationStateLock because acquiring services may wait; the state is
		// checked again afterwards because another thread may have activated in the meantime.
		Map<String, Object> servicesMap = buildServicesMap(forceServices);
		synchronized (activationStateLock) {
			try {
				if (checkActivationState()) {
					return;
				}
				activationState = ActivationState.ACTIVATING;
				// Held across both binding steps so no proxied call sees configuration bound
				// without its required services.
				Lock writeLock = servicesLock.writeLock();
				writeLock.lock();
				try {
					T implementation = getImplementation();
					// A null implementation skips binding but does not stop registration.
					if (implementation != null) {
						bindConfigurationProperties(implementation);
						bindRequiredServices(implementation, servicesMap);
					}
				} finally {
					writeLock.unlock();
				}
				IProvidesElementDescriptor providesElementDescriptor = getProvidesElementDescriptor();
				if (providesElementDescriptor != null) {
					// REGISTERING lets a nested activation on this thread flush the pending
					// records instead of failing as it would in ACTIVATING.
					activationState = ActivationState.REGISTERING;
					try {
						registerServices(providesElementDescriptor);
					} catch (Throwable t) {
						// Required services are unbound again so a failed registration leaves the
						// implementation in its unbound state.
						unbindRequiredServices();
						String pattern = Messages.getServerString(NLS_FAILED_TO_REGISTER_SERVICE);
						String message = NLS.bind(pattern, getImplementationClassName());
						throw new TeamServiceRegistryException(message, t);
					}
				}
				activationState = ActivationState.ACTIVATED;
			} finally {
				// Any exit that did not reach ACTIVATED, whether from an exception or an early
				// return, sets the state back to DEACTIVATED so a later activation can try again.
				if (activationState != ActivationState.ACTIVATED) {
					activationState = ActivationState.DEACTIVATED;
				}
			}
		}
	}

	/**
	 * Loads the class through the owning bundle; a ClassNotFoundException is logged with the
	 * bundle's symbolic name and gives false. Other throwables are not caught here.
	 */
	private boolean ensureClassIsLoaded(final String serviceName) {
		IBundleActivationManager manager = getBundleActivationManager();
		Bundle bundle = manager.getBundle();
		Class<?> clazz = null;
		try {
			clazz = bundle.loadClass(serviceName);
		} catch (ClassNotFoundException exception) {
			String symbolicName = bundle.getSymbolicName();
			String pattern = "The class \"{0}\" failed to load. The bundle \"{1}\" could not find the class.";
			String message = NLS.bind(pattern, serviceName, symbolicName);
			LOGGER.error(message, exception);
		}
		boolean loaded = (clazz != null);
		return loaded;
	}

	/**
	 * Capacity for a hash collection holding the given number of entries without rehashing at the
	 * default load factor of 0.75; for example 5 entries give 5 * 4 / 3 + 1 = 7. Zero or negative
	 * input gives 0.
	 */
	private int estimateHashedCollectionSize(int capacity) {
		if (capacity <= 0) {
			return 0;
		}
		int size = (capacity * 4 / 3) + 1;
		return size;
	}

	/**
	 * Reports the failure of the last required-services binding, or null if it succeeded or never
	 * ran.
	 */
	protected final TeamServiceRegistryException getActivationException() {
		return activationException;
	}

	@Override
	public final int getAsyncStartPriority() {
		return 5;
	}

	protected final IBundleActivationManager getBundleActivationManager() {
		return bundleActivationManager;
	}

	protected abstract String getComponentId();

	/**
	 * Looked up once under this object's monitor and reused, so later calls do not reflect a new
	 * descriptor.
	 */
	ServiceConfiguration getConfiguration() {
		synchronized (this) {
			if (config == null) {
				config = OsgiServicesManager.INSTANCE.getServiceConfiguration(getServiceElementDescriptor());
			}
			return config;
		}
	}

	/**
	 * Shortcut that asks the subclass for the implementation with create set to true.
	 */
	private T getImplementation() throws TeamServiceRegistryException {
		return getImplementation(true);
	}

	/**
	 * The release path passes false and treats a null result as nothing to unbind.
	 */
	protected abstract T getImplementation(boolean create) throws TeamServiceRegistryException;

	protected abstract Class<T> getImplementationClass() throws TeamServiceRegistryException;

	protected abstract String getImplementationClassName();

	/**
	 * Maps interface name to filter string; prerequisites without a filter are left out, and a
	 * repeated interface keeps the last filter seen.
	 */
	private Map<String, String> getImportedServiceFilters(List<? extends IPrerequisiteServiceElementDescriptor> prerequisites) {
		int size = prerequisites.size();
		int mapSize = estimateHashedCollectionSize(size);
		Map<String, String> map = new HashMap<String, String>(mapSize);
		for (IPrerequisiteServiceElementDescriptor prerequisite : prerequisites) {
			String value = prerequisite.getFilterAttribute();
			if (value == null) {
				continue;
			}
			String key = prerequisite.getInterfaceAttribute();
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Reports only the required imports; optional imports are reported separately.
	 */
	public final String[] getImportedServiceNames() {
		String[] names = getRequiredImportedServiceNames();
		if (names == null) {
			return IBundleActivationManagerOwner.NO_SERVICES;
		}
		return names;
	}

	/**
	 * Keeps descriptor order and duplicates, one name per prerequisite.
	 */
	private List<String> getImportedServiceNames(List<? extends IPrerequisiteServiceElementDescriptor> prerequisites) {
		int size = prerequisites.size();
		List<String> names = new ArrayList<String>(size);
		for (IPrerequisiteServiceElementDescriptor prerequisite : prerequisites) {
			String name = prerequisite.getInterfaceAttribute();
			names.add(name);
		}
		return names;
	}

	/**
	 * Parses a comma-separated list of interface names and trims each one; for example "a.B, c.D"
	 * gives {"a.B", "c.D"}. An unset property gives an empty set.
	 */
	private Set<String> getNonServiceProxies() {
		int size = estimateHashedCollectionSize(5);
		Set<String> nonServiceProxies = new HashSet<String>(size);
		String value = RepositoryServiceProperties.INSTANCE.getProperty("com.ibm.team.repository.service.internal.nonServiceProxies"); //$NON-NLS-1$
		if (value == null) {
			return nonServiceProxies;
		}
		StringTokenizer services = new StringTokenizer(value, ","); //$NON-NLS-1$
		while (services.hasMoreTokens()) {
			String service = services.nextToken();
			service = service.trim();
			nonServiceProxies.add(service);
		}
		return nonServiceProxies;
	}

	@Override
	public final String[] getOptionalImportedServiceNames() {
		if (optionalImportedServiceNames == null) {
			return IBundleActivationManagerOwner.NO_SERVICES;
		}
		return optionalImportedServiceNames;
	}

	/**
	 * Only optional services the manager currently holds are included; absent ones are left out
	 * rather than mapped to null.
	 */
	private Map<String, Object> getOptionalImportedServices() {
		IBundleActivationManager manager = getBundleActivationManager();
		String[] names = getOptionalImportedServiceNames();
		int size = estimateHashedCollectionSize(names.length);
		Map<String, Object> map = new HashMap<String, Object>(size);
		for (String name : names) {
			Object service = manager.getOptionalImportedService(name);
			if (service != null) {
				map.put(name, service);
			}
		}
		return map;
	}

	/**
	 * Lists a name once for each extra public method that shares it, ignoring methods declared by
	 * Object: foo(), foo(int) and foo(String) give ["foo", "foo"]. Returns an empty list when no
	 * interface class is known or it has fewer than two methods.
	 */
	private List<String> getOverloadedMethodNames(IProvidedServiceElementDescriptor providedServiceElementDescriptor) {
		List<String> emptyList = new ArrayList<String>(0);
		Class<?> serviceInterfaceClass = null;
		serviceInterfaceClass = getInterfaceClass(providedServiceElementDescriptor);
		if (serviceInterfaceClass == null) {
			return emptyList;
		}
		// getMethods includes inherited public methods, so overloads spread across
		// super-interfaces are also found.
		Method[] methods = serviceInterfaceClass.getMethods();
		int numberOfMethods = methods.length;
		if (numberOfMethods < 2) {
			return emptyList;
		}
		int size = estimateHashedCollectionSize(numberOfMethods);
		Map<String, Method> methodMap = new HashMap<String, Method>(size);
		List<String> overloadedMethodNames = null;
		for (Method method : methods) {
			Class<?> declaringClass = method.getDeclaringClass();
			if (declaringClass == Object.class) {
				continue;
			}
			String name = method.getName();
			boolean exists = methodMap.containsKey(name);
			if (!exists) {
				methodMap.put(name, method);
			} else {
				if (overloadedMethodNames == null) {
					overloadedMethodNames = new ArrayList<String>(3);
				}
				overloadedMethodNames.add(name);
			}
		}
		if (overloadedMethodNames == null) {
			overloadedMethodNames = emptyList;
		}
		return overloadedMethodNames;
	}

	private IPrerequisitesElementDescriptor getPrerequisitesElementDescriptor() {
		return getServiceElementDescriptor().getPrerequisitesElementDescriptor();
	}

	/**
	 * Forces acquisition of required services; if that fails the error is logged and only optional
	 * services are returned. Optional entries overwrite required ones with the same name.
	 */
	public Map<String, Object> getPrerequisiteServices() {
		Map<String, Object> map;
		try {
			map = buildServicesMap(true);
		} catch (TeamServiceRegistryException exception) {
			String message = Messages.getServerString(NLS_FAILED_TO_BUILD_SERVICES_MAP);
			LOGGER.error(message, exception);
			int size = estimateHashedCollectionSize(3);
			map = new HashMap<String, Object>(size);
		}
		Map<String, Object> optionalPrerequisites = getOptionalImportedServices();
		map.putAll(optionalPrerequisites);
		return map;
	}

	/**
	 * getPropertiesInputStream, handleException and handleFailedToFindProperties give fixed
	 * answers: no properties stream, exceptions are not handled here, and a missing properties
	 * file is ignored.
	 */
	@Override
	public final InputStream getPropertiesInputStream() throws IOException {
		return null;
	}

	protected abstract IProvidesElementDescriptor getProvidesElementDescriptor();

	private String[] getRequiredImportedServiceNames() {
		return requiredImportedServiceNames;
	}

	protected abstract IAbstractServiceElementDescriptor getServiceElementDescriptor();

	/**
	 * Binds under the write lock so no proxied call runs while the service is added; the
	 * implementation is created if it does not exist yet, and a failure is only logged as a
	 * warning.
	 */
	@Override
	public final void handleAcquiredOptionalImportedService(String name, Object object) {
		Lock writeLock = servicesLock.writeLock();
		writeLock.lock();
		try {
			IService implementation = getImplementation();
			implementation.bindOptionalService(name, object);
		} catch (TeamServiceRegistryException e) {
			String pattern = Messages.getServerString(NLS_FAILED_TO_ACQUIRE_OPTIONALLY_IMPORTED_SERVICE);
			String message = NLS.bind(pattern, name, getImplementationClassName());
			LOGGER.warn(message, e);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public final boolean handleException(Exception exception) {
		return false;
	}

	@Override
	public final void handleFailedToFindProperties(String filename) {
		return;
	}

	/**
	 * Passes the value returned by handlePreInvoke back to the monitor registry with the call's
	 * outcome.
	 */
	private void handlePostInvoke(IService service, Method method, Object[] args, Throwable throwable, Object data) {
		IServiceExecutionMonitorRegistry registry = ServiceExecutionMonitorRegistry.INSTANCE;
		registry.sendPostInvoke(data, service, method, args, throwable);
	}

	private Object handlePreInvoke(T service, Method method, Object[] args) {
		IServiceExecutionMonitorRegistry registry = ServiceExecutionMonitorRegistry.INSTANCE;
		return registry.sendPreInvoke(service, method, args);
	}

	/**
	 * Unlike the acquire path, this never creates the implementation: if none exists there is
	 * nothing to unbind.
	 */
	@Override
	public final void handleReleasedOptionalImportedService(String name, Object object) {
		Lock writeLock = servicesLock.writeLock();
		writeLock.lock();
		try {
			T implementation = getImplementation(false);
			if (implementation != null) {
				implementation.unbindOptionalService(name, object);
			}
		} catch (TeamServiceRegistryException e) {
			String pattern = Messages.getServerString(NLS_FAILED_TO_RELEASE_OPTIONALLY_IMPORTED_SERVICE);
			String message = NLS.bind(pattern, name, getImplementationClassName());
			LOGGER.warn(message, e);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Logs a warning listing the overloaded names and returns true, which makes
	 * createExportServiceRecords skip that service.
	 */
	private boolean hasOverloadedMethods(IProvidedServiceElementDescriptor providedServiceElementDescriptor) {
		List<String> overloadedMethodNames = getOverloadedMethodNames(providedServiceElementDescriptor);
		boolean ok = overloadedMethodNames.isEmpty();
		if (ok) {
			return false;
		}
		String message = createHasOverloadedMethodsWarningMessage(providedServiceElementDescriptor, overloadedMethodNames);
		Adoptions.LOGGER.warn(message);
		return true;
	}

	/**
	 * A null optional descriptor list leaves optionalImportedServiceNames unchanged.
	 */
	private void initializeOptionalImportedServiceNames(IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
		List<IOptionalServiceElementDescriptor> descriptor = prerequisitesElementDescriptor.getOptionalServiceElementDescriptors();
		if (descriptor == null) {
			return;
		}
		List<String> names = getImportedServiceNames(descriptor);
		initializeOptionalImportedServiceNames(names);
	}

	private void initializeOptionalImportedServiceNames(List<String> names) {
		String[] values = toStringArray(names);
		setOptionalImportedServiceNames(values);
	}

	/**
	 * A null required descriptor list leaves requiredImportedServiceNames unchanged.
	 */
	private void initializeRequiredImportedServiceNames(IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
		List<IRequiredServiceElementDescriptor> descriptor = prerequisitesElementDescriptor.getRequiredServiceElementDescriptors();
		if (descriptor == null) {
			return;
		}
		List<String> names = getImportedServiceNames(descriptor);
		initializeRequiredImportedServiceNames(names);
	}

	private void initializeRequiredImportedServiceNames(List<String> names) {
		String[] values = toStringArray(names);
		setRequiredImportedServiceNames(values);
	}

	@Override
	public final boolean isStartAsync() {
		return false;
	}

	/**
	 * Synchronized on this so the flag set by start and stop is seen across threads.
	 */
	protected boolean isStarted() {
		synchronized (this) {
			return started;
		}
	}

	@Override
	public final boolean isTransient() {
		return false;
	}

	@Override
	public final boolean isUninstallable() {
		return false;
	}

	/**
	 * Pops records one at a time, so records pushed in the order A, B, C are registered as C, B,
	 * A, and a nested call can finish the rest without repeating any record.
	 */
	private void registerPendingExportedServices() {
		IBundleActivationManager manager = getBundleActivationManager();
		while (!pendingServiceRegistrations.isEmpty()) {
			IExportServiceRecord record = pendingServiceRegistrations.pop();
			manager.addExportServiceRecords(new IExportServiceRecord[] { record });
		}
	}

	/**
	 * Without proxies every provided service is exported directly; otherwise
	 * createExportServiceRecords decides between proxy and direct export for each service.
	 */
	private void registerServices(IProvidesElementDescriptor providesElementDescriptor) throws TeamServiceRegistryException {
		List<IExportServiceRecord> records;
		if (!REGISTER_SERVICE_PROXIES) {
			// register services directly, without proxies
			List<IProvidedServiceElementDescriptor> list = providesElementDescriptor.getProvidedServiceElementDescriptors();
			int size = list.size();
			records = new ArrayList<IExportServiceRecord>(size);
			for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : list) {
				IExportServiceRecord record = createExportNonProxyServiceRecord(providedServiceElementDescriptor);
				if (record != null) {
					records.add(record);
				}
			}
		} else {
			records = createExportServiceRecords(providesElementDescriptor);
		}
		registerServices(records);
	}

	/**
	 * Replaces any earlier pending stack with the new records before draining it.
	 */
	private void registerServices(List<IExportServiceRecord> records) {
		IExportServiceRecord[] array = toExportServiceRecordArray(records);
		pendingServiceRegistrations = new Stack<IExportServiceRecord>();
		for (IExportServiceRecord record : array) {
			pendingServiceRegistrations.push(record);
		}
		registerPendingExportedServices();
	}

	private void setActivationException(TeamServiceRegistryException activationException) {
		this.activationException = activationException;
	}

	private void setBundleActivationManager(IBundleActivationManager bundleActivationManager) {
		this.bundleActivationManager = bundleActivationManager;
	}

	private void setOptionalImportedServiceNames(String[] optionalImportedServiceNames) {
		this.optionalImportedServiceNames = optionalImportedServiceNames;
	}

	private void setRequiredImportedServiceNames(String[] requiredImportedServiceNames) {
		this.requiredImportedServiceNames = requiredImportedServiceNames;
	}

	/**
	 * Runs its body only once until stop() is called. Names are recorded before their filters,
	 * required before optional; with no prerequisites descriptor nothing is recorded and the owner
	 * has no imports.
	 */
	@Override
	public final void start() throws Exception {
		synchronized (this) {
			if (this.started) {
				return;
			}
			this.started = true;
		}

		IPrerequisitesElementDescriptor descriptor = getPrerequisitesElementDescriptor();
		if (descriptor == null) {
			return;
		}
		initializeRequiredImportedServiceNames(descriptor);
		addRequiredImportedServiceFilters(descriptor);
		initializeOptionalImportedServiceNames(descriptor);
		addOptionalImportedServiceFilters(descriptor);
	}

	/**
	 * Only clears the started flag; the recorded service names and filters stay as they were.
	 */
	@Override
	public final void stop() throws Exception {
		synchronized (this) {
			if (!this.started) {
				return;
			}
			this.started = false;
		}
	}

	/**
	 * Copies the records into an array of exactly the list's size.
	 */
	private IExportServiceRecord[] toExportServiceRecordArray(List<IExportServiceRecord> list) {
		int size = list.size();
		IExportServiceRecord[] array = new IExportServiceRecord[size];
		list.toArray(array);
		return array;
	}

	private String[] toStringArray(List<String> list) {
		int size = list.size();
		String[] values = new String[size];
		list.toArray(values);
		return values;
	}

	/**
	 * Runs under the write lock so no proxied call is in progress while services are removed; the
	 * implementation is created if needed, and a failure to get it is logged as a warning.
	 */
	private void unbindRequiredServices() {
		Lock writeLock = servicesLock.writeLock();
		writeLock.lock();
		try {
			IService implementation = getImplementation();
			implementation.unbindRequiredServices();
		} catch (TeamServiceRegistryException e) {
			String pattern = Messages.getServerString(NLS_FAILED_TO_UNBIND_REQUIRED_SERVICES);
			String message = NLS.bind(pattern, getImplementationClassName());
			LOGGER.warn(message, e);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Binds the configuration properties again into the implementation, using the cached
	 * configuration from getConfiguration.
	 */
	void updateConfigurationProperties() throws TeamServiceRegistryException {
		bindConfigurationProperties(getImplementation());
	}
}
