package com.ibm.team.repository.common.transport.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceActivationManagerOwner;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceRegistry;
import com.ibm.team.repository.common.transport.internal.registry.IExtensionServiceActivationHandler;
import com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.PrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.SimplePrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.Adoptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.record.interfaces.IServiceRecord;
import org.eclipse.soda.sat.core.util.FactoryUtility;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.SynchronousBundleListener;

/**
 * The <code>&lt;extensionService&gt;</code> element is used to declare extension services for the
 * Team services API. It identifies an extension service by the <code>componentId</code> that
 * registered the extension service, and its Java <code>implementationClass</code>. It maps the
 * extension service to the Java <code>interfaceClass</code> that its component has registered.
 * 
 * <p>
 * Each extension service can <em>optionally</em> specify <code>&lt;prerequisites&gt;</code> child
 * elements that must be available before the extension service can be started.
 * </p>
 * 
 * <pre>
 * &lt;extensionService componentId=&quot;&quot; implementationClass=&quot;&quot;&gt;
 *   &lt;prerequisites&gt;
 *     &lt;requiredService&gt;&lt;/requiredService&gt;
 *     &lt;optionalService&gt;&lt;/optionalService&gt;
 *   &lt;/prerequisites&gt;
 * &lt;/extensionService&gt;
 * </pre>
 * 
 * @see com.ibm.team.repository.service.AbstractService
 * 
 * @generic T the Java interface class of the extension service being registered
 */
// Once the implementation is set, it is registered in the ExtensionServiceRegistry
public class ExtensionServiceElementDescriptor<T> extends AbstractElementDescriptor implements IExtensionServiceElementDescriptor<T> {

	/*
	 * Types
	 */

	/**
	 * Keys for NLS messages
	 */
	private static final String NLS_EXTENSION_SERVICE_HAS_NOT_BEEN_STARTED = "ExtensionServiceElementDescriptor.ExtensionServiceHasNotBeenStarted"; //$NON-NLS-1$
	private static final String NLS_FAILED_TO_CREATE_SERVICE_INSTANCE = "ExtensionServiceElementDescriptor.FailedToCreateServiceInstance"; //$NON-NLS-1$
	private static final String NLS_FAILED_TO_REGISTER_EXTENSION_SERVICE = "ExtensionServiceElementDescriptor.FailedToRegisterExtensionService"; //$NON-NLS-1$
	private static final String NLS_FAILED_TO_START_EXTENSION_SERVICE = "ExtensionServiceElementDescriptor.FailedToStartExtensionService"; //$NON-NLS-1$
	private static final String NLS_FAILED_TO_STOP_EXTENSION_SERVICE = "ExtensionServiceElementDescriptor.FailedToStopExtensionService"; //$NON-NLS-1$
	private static final String NLS_FAILED_TO_STOP_EXTENSION_SERVICE_WHEN_BUNDLE_STOPPING = "ExtensionServiceElementDescriptor.FailedToStopExtensionServiceWhenBundleStopping"; //$NON-NLS-1$
	private static final String NLS_FAILED_TO_UNREGISTER_EXTENSION_SERVICE = "ExtensionServiceElementDescriptor.FailedToUnregisterExtensionService"; //$NON-NLS-1$
	private static final String NLS_IMPLEMENTATION_CLASS_COULD_NOT_BE_LOADED_FROM_BUNDLE = "ExtensionServiceElementDescriptor.ImplementationClassCouldNotBeLoadedFromBundle"; //$NON-NLS-1$
	private static final String NLS_IMPLEMENTATION_CLASS_IS_OF_THE_WRONG_TYPE = "ExtensionServiceElementDescriptor.ImplementationClassIsOfTheWrongType"; //$NON-NLS-1$

	/*
	 * Static Fields
	 */
	/**
	 * Our per class logger instance
	 */
	private static Log LOGGER = LogFactory.getLog(ExtensionServiceElementDescriptor.class);

	/*
	 * Fields
	 */
	/**
	 * Indicates if we have been activated.
	 * See {@link #getActivationLock()}.
	 */
	private boolean activated;

	/**
	 * The activation handler for our bundle activation manager.
	 */
	private IExtensionServiceActivationHandler activationHandler;

	/**
	 * Our bundle activation manager
	 */
	private IBundleActivationManager bundleActivationManager;
	/**
	 * Our bundle activation manager owner
	 */
	private ExtensionServiceActivationManagerOwner<IService> bundleActivationManagerOwner;

	/**
	 * The component ID attribute.
	 */
	private String componentIdAttribute;

	/**
	 * Our extension service instance
	 */
	private T implementation;
	/**
	 * The Java interface class of the extension service
	 */
	private Class<T> interfaceClass;
	/**
	 * The expected implementation class
	 */
	private Class<? extends T> kindOfImplementationClass;

	/**
	 * The implementation class attribute.
	 */
	private String implementationClassAttribute;
	/**
	 * The listeners notified when our service is activated or deactivated
	 */
	private List<IExtensionServiceElementDescriptorListener<T>> listeners;

	/**
	 * Our prerequisites element descriptor
	 */
	private IPrerequisitesElementDescriptor prerequisitesElementDescriptor;

	/**
	 * Whether or not our service has been started
	 */
	private volatile boolean started;

	/**
	 * Our transient service record, which keeps the service alive
	 */

	private IServiceRecord serviceRecord;
	/*
	 * Explicit Final Fields
	 */

	/**
	 * The lock used to guard the activation state of the {@link #implementation} and the service record.
	 */
	private final Object activationLock = new Object();

	/**
	 * The lock used to guard access to the {@link #implementation}
	 */
	private final Object implementationLock = new Object();

	/**
	 * The lock used to guard the start state of this service
	 */
	private final ReadWriteLock startLock = new ReentrantReadWriteLock();

	/**
	 * The lock used to guard the listeners of this service
	 */
	private final ReadWriteLock listenersLock = new ReentrantReadWriteLock();

	private BundleListener bundleListener;

	/*
	 * Constructors
	 */

	/**
	 * Publicly create a extension service member of an extension
	 */
	public ExtensionServiceElementDescriptor(final IConfigurationElement element, final Class<T> interfaceClass) {
		// The element name is fixed as "extensionService".
		super(element, "extensionService"); //$NON-NLS-1$

		//
		// Assign our activation handler, listeners list and initial state
		//

		this.setActivationHandler(createActivationHandler());
		// The list allows duplicates. It is guarded by listenersLock, with writes for add and
		// remove and reads while notifying.
		this.setListeners(new ArrayList<IExtensionServiceElementDescriptorListener<T>>(3));
		this.setActivated(false);
		// This throws if the class is null or not an interface, so construction fails early.
		this.setInterfaceClass(interfaceClass);
	}

	/*
	 * Instance Methods
	 */

	/*
	 * @see
	 * com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#addListener(com.ibm.team.repository.common.transport.
	 * registry.IExtensionServiceElementDescriptorListener)
	 */
	public void addListener(final IExtensionServiceElementDescriptorListener<T> listener) {

		//
		// Validate the parameters
		//

		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null"); //$NON-NLS-1$
		}

		final List<IExtensionServiceElementDescriptorListener<T>> listeners = this.getListeners();

		//
		// Obtain a write lock on the listeners before we modify them
		//

		final Lock lock = this.listenersLock.writeLock();
		lock.lock();
		try {
			// The same listener added twice is notified twice.
			listeners.add(listener);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * From {@link IExtensionServiceElementDescriptor#addOptionalPrerequisiteService(Class)}.
	 * 
	 * @param serviceInterfaceClass
	 *            The <code>serviceInterfaceClass</code> parameter originally passed to
	 *            {@link IExtensionServiceElementDescriptor#addOptionalPrerequisiteService(Class)}.
	 */
	public void addOptionalPrerequisiteService(final Class<?> serviceInterfaceClass) {
		// A null filter means the prerequisite is matched by interface name alone.
		this.addOptionalPrerequisiteService(serviceInterfaceClass, null);
	}

	/**
	 * From {@link IExtensionServiceElementDescriptor#addOptionalPrerequisiteService(Class, String)}.
	 * 
	 * @param serviceInterfaceClass
	 *            The <code>serviceInterfaceClass</code> parameter originally passed to
	 *            {@link IExtensionServiceElementDescriptor#addOptionalPrerequisiteService(Class,String)}.
	 * @param filter
	 *            The <code>filter</code> parameter originally passed to
	 *            {@link IExtensionServiceElementDescriptor#addOptionalPrerequisiteService(Class,String)}.
	 */
	public void addOptionalPrerequisiteService(final Class<?> serviceInterfaceClass, final String filter) {

		//
		// Validate our parameters
		//

		if (serviceInterfaceClass == null) {
			throw new IllegalArgumentException("serviceInterfaceClass must not be null"); //$NON-NLS-1$
		}

		//
		// Create the optional service element descriptor and add it to our prerequisites
		//

		final IOptionalServiceElementDescriptor optionalServiceElementDescriptor = this.createOptionalServiceElementDescriptor(
				serviceInterfaceClass, filter);

		final IPrerequisitesElementDescriptor prerequisitesElementDescriptor = this.getPrerequisitesElementDescriptor();

		// A false result means this interface is already declared as a prerequisite. That is only
		// logged as a warning, never thrown.
		final boolean added = prerequisitesElementDescriptor.addOptionalService(optionalServiceElementDescriptor);

		//
		// Log a warning if we didn't actually add the service
		//

		if (!added) {

			this.logPrerequisiteServiceAlreadyExists(serviceInterfaceClass);
		}
	}

	/**
	 * From {@link IExtensionServiceElementDescriptor#addRequiredPrerequisiteService(Class)}.
	 * 
	 * @param serviceInterfaceClass
	 *            The <code>serviceInterfaceClass</code> parameter originally passed to
	 *            {@link IExtensionServiceElementDescriptor#addRequiredPrerequisiteService(Class)}.
	 */
	public void addRequiredPrerequisiteService(final Class<?> serviceInterfaceClass) {
		// A null filter means the prerequisite is matched by interface name alone.
		this.addRequiredPrerequisiteService(serviceInterfaceClass, null);
	}

	/**
	 * From {@link IExtensionServiceElementDescriptor#addRequiredPrerequisiteService(Class, String)}.
	 * 
	 * @param serviceInterfaceClass
	 *            The <code>serviceInterfaceClass</code> parameter originally passed to
	 *            {@link IExtensionServiceElementDescriptor#addRequiredPrerequisiteService(Class,String)}.
	 * @param filter
	 *            The <code>filter</code> parameter originally passed to
	 *            {@link IExtensionServiceElementDescriptor#addRequiredPrerequisiteService(Class,String)}.
	 */
	public void addRequiredPrerequisiteService(final Class<?> serviceInterfaceClass, final String filter) {

		//
		// Validate our parameters
		//

		if (serviceInterfaceClass == null) {
			throw new IllegalArgumentException("serviceInterfaceClass must not be null"); //$NON-NLS-1$
		}

		//
		// Create the required service element descriptor and add it to our prerequisites
		//

		final IRequiredServiceElementDescriptor requiredServiceElementDescriptor = this.createRequiredServiceElementDescriptor(
				serviceInterfaceClass, filter);

		final IPrerequisitesElementDescriptor prerequisitesElementDescriptor = this.getPrerequisitesElementDescriptor();

		// A false result means this interface is already declared as a prerequisite. That is only
		// logged as a warning, never thrown.
		final boolean added = prerequisitesElementDescriptor.addRequiredService(requiredServiceElementDescriptor);

		//
		// Log a warning if we didn't actually add the service
		//

		if (!added) {

			this.logPrerequisiteServiceAlreadyExists(serviceInterfaceClass);
		}
	}

	/**
	 * Answer the implementation field. No attempt is made to get or lock it.
	 */
	private T basicGetImplementation() {
		return implementation;
	}

	private void checkComponentIdAttribute() {

		//
		// Obtain the componentId attribute
		//

		final String value = this.getComponentIdAttribute();

		//
		// Check that the value is set
		//

		this.checkAttributeIsSet(value, "componentId"); //$NON-NLS-1$
	}

	/*
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	@Override
	protected void checkElement() {

		//
		// Perform standard attribute checks
		//

		super.checkElement();

		//
		// Check that the componentId attribute was set
		//

		this.checkComponentIdAttribute();

		//
		// Check that the implementationClass attribute was set
		//

		this.checkImplementationClassAttribute();
	}

	/**
	 * Obtains the <code>implementationClass</code> attribute and checks that it is present and set.
	 */
	private void checkImplementationClassAttribute() {

		//
		// Obtain the implementationClass attribute
		//

		final String value = this.getImplementationClassAttribute();

		//
		// Check that the value is set
		//

		this.checkAttributeIsSet(value, "implementationClass"); //$NON-NLS-1$
	}

	/**
	 * 
	 * @throws TeamServiceRegistryException
	 *             if the implementation class cannot be loaded or is not of the proper type
	 */
	private void checkKindOfImplementationClass() throws TeamServiceRegistryException {

		//
		// Obtain the expected base class of our extension service instance
		//

		Class<?> expected = getKindOfImplementationClass();

		//
		// Use AbstractService as the base class if none was specified by the client
		//

		if (expected == null) {

			// When no kind was set, every implementation must extend AbstractService.
			expected = AbstractService.class;
		}

		//
		// Load the implementation class
		//

		Class<?> current;

		try {

			// Loading failures are rethrown with the class and bundle names, so a bad plugin.xml
			// entry can be traced to where it was declared.
			current = getImplementationClass();

		} catch (final ClassNotFoundException exception) {

			//
			// Obtain the information needed to form the message
			//

			final String implementationClassName = this.getImplementationClassAttribute();
			final String bundleSymbolicName = this.getBundleSymbolicName();

			//
			// Convert the exception to the appropriate type
			//

			final String pattern = Messages.getServerString(NLS_IMPLEMENTATION_CLASS_COULD_NOT_BE_LOADED_FROM_BUNDLE);
			final String message = NLS.bind(pattern, implementationClassName, new Object[] { bundleSymbolicName });
			throw new TeamServiceRegistryException(message, exception);
		}

		//
		// Check if the implementation class is of the correct type
		//

		final boolean match = expected.isAssignableFrom(current);

		if (match) {

			return;
		}

		//
		// Obtain the implementationClass attribute of the failed extension service instance
		//

		final String implementationClassName = this.getImplementationClassAttribute();

		//
		// Obtain the symbolic name of the bundle that defined the extension service instance
		//

		final String bundleSymbolicName = this.getBundleSymbolicName();

		//
		// Obtain the name of the Java class the extension service was expected to derive from
		//

		final String kindOfImplementationClassName = expected.getName();

		//
		// Throw to notify the user
		//

		final String pattern = Messages.getServerString(NLS_IMPLEMENTATION_CLASS_IS_OF_THE_WRONG_TYPE);
		final String message = NLS.bind(pattern, implementationClassName, new Object[] { bundleSymbolicName,
				kindOfImplementationClassName });
		throw new TeamServiceRegistryException(message);
	}

	/**
	 * Create the activation handler for this service's bundle activation manager.
	 * 
	 * @return The activation handler.
	 */
	private IExtensionServiceActivationHandler createActivationHandler() {

		//
		// Answer an activation handler that delegates directly to our activation methods
		//

		return new IExtensionServiceActivationHandler() {

			/*
			 * @see com.ibm.team.repository.common.transport.internal.registry.IExtensionServiceActivationHandler#handleServiceActivated()
			 */
			public void handleServiceActivated() {
				ExtensionServiceElementDescriptor.this.handleServiceActivated();
			}

			/*
			 * @see com.ibm.team.repository.common.transport.internal.registry.IExtensionServiceActivationHandler#handleServiceDeactivating()
			 */
			public void handleServiceDeactivating() {
				ExtensionServiceElementDescriptor.this.handleServiceDeactivating();
			}

			/*
			 * @see com.ibm.team.repository.common.transport.internal.registry.IExtensionServiceActivationHandler#handleServiceDeactivated()
			 */
			public void handleServiceDeactivated() {
				ExtensionServiceElementDescriptor.this.handleServiceDeactivated();
			}
		};
	}

	/**
	 * Create the bundle activation manager that will create an instance of our implementation class when our bundle is activated.
	 * 
	 * @return The newly created bundle activation manager.
	 */
	private IBundleActivationManager createBundleActivationManager() {

		//
		// Create a new bundle activation manager for the implementation class
		//

		final FactoryUtility factory = FactoryUtility.getInstance();
		// The ID joins the bundle symbolic name and the implementation class name with a colon.
		// For example, bundle "a.b" and class "a.b.Impl" give "a.b:a.b.Impl". String.valueOf turns
		// a null symbolic name into "null" instead of throwing.
		final String id = createBundleActivationManagerId();
		final IBundleActivationManager manager = factory.createBundleActivationManager(id);

		//
		// Answer the newly created manager
		//

		return manager;
	}

	/**
	 * Creates a unique identifier for our bundle activation manager from the bundle symbolic name and the implementation class name.
	 * 
	 * @return The ID of the bundle activation manage for this service.
	 */
	private String createBundleActivationManagerId() {

		//
		// Obtain the symbolic name of the contributing bundle
		//

		final String bundleSymbolicName = this.getBundleSymbolicName();

		//
		// Obtain the fully qualified implementation class name of the service
		//

		final String implementationClassAttribute = this.getImplementationClassAttribute();

		//
		// Construct and answer our bundle activation manager ID
		//

		final String id = new StringBuilder(String.valueOf(bundleSymbolicName)).append(':').append(implementationClassAttribute).toString();
		return id;
	}

	/**
	 * Create the new extension service instance.
	 * 
	 * @return The newly created extension service instance.
	 * @throws TeamServiceRegistryException
	 *             if an illegal state or runtime error occurs
	 */
	@SuppressWarnings("unchecked")
	private T createImplementation() throws TeamServiceRegistryException {

		//
		// Check that the kind of implementation class specified is compatible
		//

		checkKindOfImplementationClass();

		//
		// Initialize the extension service instance to null
		//

		T service = null;

		//
		// Extract the component identifier beforehand in case we need to report an error later
		//

		final String componentId = this.getComponentIdAttribute();
		final String implementationClassName = this.getImplementationClassAttribute();

		//
		// Attempt to create the extension service instance via the factory method
		//

		try {
			// the implementation class has been checked above
			service = (T) createInstance("implementationClass"); //$NON-NLS-1$;

			//
			// Confirm that an instance was created
			//

			if (service == null) {

				//
				// Report the failed attempt to instantiate the extension service class
				//

				final String pattern = Messages.getServerString(NLS_FAILED_TO_CREATE_SERVICE_INSTANCE);
				final String message = NLS.bind(pattern, componentId, new Object[] { implementationClassName });
				throw new TeamServiceRegistryException(message);
			}

			//
			// Answer the newly created extension service instance
			//

			return service;

		} catch (final CoreException exception) {

			//
			// Convert the RCP exception to a TeamServiceRegistryException
			//

			final IStatus status = exception.getStatus();
			// The status message and cause are kept as the inner exception, beneath a message
			// naming the component and class.
			final TeamServiceRegistryException exp = new TeamServiceRegistryException(status.getMessage(), status.getException());

			//
			// Convert the attempt to instantiate the implementation class to an TeamServiceRegistryException
			//

			final String pattern = Messages.getServerString(NLS_FAILED_TO_CREATE_SERVICE_INSTANCE);
			final String message = NLS.bind(pattern, componentId, new Object[] { implementationClassName });
			throw new TeamServiceRegistryException(message, exp);
		}
	}

	/**
	 * Create an optional service element descriptor with the specified service interface class and filter.
	 * 
	 * @param serviceInterfaceClass
	 *            The service interface class to associate with the optional service element descriptor.
	 * @param filter
	 *            The filter to associate with service interface class.
	 * @return The newly created optional service element descriptor.
	 */
	private IOptionalServiceElementDescriptor createOptionalServiceElementDescriptor(final Class<?> serviceInterfaceClass, final String filter) {

		//
		// Answer the newly created optional service element descriptor
		//

		return new IOptionalServiceElementDescriptor() {

			/*
			 * @see com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor#getFilterAttribute()
			 */
			public String getFilterAttribute() {
				return filter;
			}

			/*
			 * @see com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor#getInterfaceAttribute()
			 */
			public String getInterfaceAttribute() {

				// Obtain the fully qualified name of the I/F class

				final String name = serviceInterfaceClass.getName();

				// Answer the fully qualified name of the I/F class

				return name;
			}
		};
	}

	/**
	 * Create a required service element descriptor with the specified service interface class and filter.
	 * 
	 * @param serviceInterfaceClass
	 *            The service interface class to associate with the required service element descriptor.
	 * @param filter
	 *            The filter to associate with service interface class.
	 * @return The newly created required service element descriptor.
	 */
	private IRequiredServiceElementDescriptor createRequiredServiceElementDescriptor(final Class<?> serviceInterfaceClass, final String filter) {

		//
		// Answer the newly created required service element descriptor
		//

		return new IRequiredServiceElementDescriptor() {

			/*
			 * @see com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor#getFilterAttribute()
			 */
			public String getFilterAttribute() {
				return filter;
			}

			/*
			 * @see com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor#getInterfaceAttribute()
			 */
			public String getInterfaceAttribute() {

				// Obtain the fully qualified name of the I/F class

				final String name = serviceInterfaceClass.getName();

				// Answer the fully qualified name of the I/F class

				return name;
			}
		};
	}

	/**
	 * Answer the activation handler for our bundle activation manager.
	 * 
	 * @return The activation handler.
	 */
	private IExtensionServiceActivationHandler getActivationHandler() {
		return activationHandler;
	}

	/**
	 * Answer the lock used to protect access to the activation state of the {@link #implementation}.
	 * 
	 * @return The lock.
	 */
	private Object getActivationLock() {
		return activationLock;
	}

	/**
	 * Answer the lock used to protect access to the {@link #implementation}.
	 * 
	 * @return The lock.
	 */
	private Object getImplementationLock() {
		return implementationLock;
	}

	/**
	 * Answer the bundle activation manager.
	 * 
	 * @return The bundle activation manager, or <code>null</code> if one has not been created.
	 */
	private IBundleActivationManager getBundleActivationManager() {
		return bundleActivationManager;
	}

	private ExtensionServiceActivationManagerOwner<IService> getBundleActivationManagerOwner() {
		return bundleActivationManagerOwner;
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#getComponentIdAttribute()
	 */
	public String getComponentIdAttribute() {
		return componentIdAttribute;
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#getImplementation()
	 */
	@SuppressWarnings("unchecked")
	public T getImplementation() throws TeamServiceRegistryException {

		// Obtain the read lock on the start state

		final ReadWriteLock startLock = this.getStartLock();
		// The read lock lets many callers resolve the service at once, while start() and stop()
		// take the write lock. The owner therefore cannot be swapped or cleared while this method
		// runs.
		final Lock readLock = startLock.readLock();
		readLock.lock();
		try {
			// The owner is non-null only between startBundleActivationManager() and
			// stopBundleActivationManager(). Reading it under the start lock keeps it stable for
			// the rest of this call.
			final ExtensionServiceActivationManagerOwner<IService> owner = getBundleActivationManagerOwner();
			// owner is null before this extension service has been started
			if (owner == null) {
				throw new IllegalStateException(Messages.getServerString(NLS_EXTENSION_SERVICE_HAS_NOT_BEEN_STARTED));
			}
			// verify that the implementation has been activated
			synchronized (getActivationLock()) {
				// The service record is created once per activation and then reused.
				// handleServiceDeactivated clears it, so the next call after a reactivation builds
				// a fresh record around a new implementation.
				if (serviceRecord == null) {
					final boolean activated = isActivated();
					if (!activated) {
						// Have the owner force the activation immediately
						owner.forceActivate();
					}
					// Passing true creates and registers the implementation if none exists yet.
					// The activation lock is still held, so a concurrent deactivation cannot clear
					// it in between.
					final IService implementation = (IService) getImplemenationWithoutActivation(true); 
					serviceRecord = owner.createServiceRecord(implementation);
				}
				// Callers receive whatever object the record hands back, not necessarily the raw
				// implementation field.
				return (T) serviceRecord.getService();
			}
		} finally {
			readLock.unlock();
		}
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#getImplemenationWithoutActivation(boolean)
	 */
	public T getImplemenationWithoutActivation(final boolean create) throws TeamServiceRegistryException {

		//
		// In this case, we have to lock the implementation separately
		//

		T implementation;
		// This uses the separate implementation lock, not the activation lock, so it can be called
		// on its own without the activation lock. With create set to false it never instantiates
		// anything and may return null.
		final Object implementationLock = this.getImplementationLock();
		synchronized (implementationLock) {
			implementation = this.basicGetImplementation();
			if (implementation == null && create) {
				// Creation happens under the lock, so concurrent callers get the same single
				// instance. A creation failure leaves the field null, and a later call will try
				// again.
				implementation = createImplementation();
				// setImplementation also registers the new instance with ExtensionServiceRegistry.
				this.setImplementation(implementation);
			}
		}
		return implementation;
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#getImplementationClass()
	 */
	public Class<T> getImplementationClass() throws ClassNotFoundException {

		//
		// Simply load the class from the contributing bundle
		//

		final String implementationClass = this.getImplementationClassAttribute();
		final Class<T> clazz = loadClass(implementationClass);
		return clazz;
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#getImplementationClassAttribute()
	 */
	public String getImplementationClassAttribute() {
		return implementationClassAttribute;
	}

	/**
	 * Answer the expected base class of the extension service instance.
	 * 
	 * @return The expected base class of the extension service instance, or <code>null</code> to indicate no specific kind of implementation
	 *         class.
	 */
	private Class<? extends T> getKindOfImplementationClass() {
		return kindOfImplementationClass;
	}

	/**
	 * Answer the listeners list.
	 * 
	 * @return The listeners list.
	 */
	private List<IExtensionServiceElementDescriptorListener<T>> getListeners() {
		return listeners;
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#getPrerequisitesElementDescriptor()
	 */
	public IPrerequisitesElementDescriptor getPrerequisitesElementDescriptor() {

		// The descriptor is locked on the instance so concurrent callers create at most one
		// default. With no <prerequisites> child, an empty descriptor is supplied so callers never
		// see null.
		synchronized (this) {

			//
			// Answer an empty prerequisite element descriptor if none is defined
			//

			if (this.prerequisitesElementDescriptor == null) {

				this.setPrerequisitesElementDescriptor(new SimplePrerequisitesElementDescriptor());
			}

			//
			// Answer the prerequisite element descriptor we own for this service
			//

			return this.prerequisitesElementDescriptor;
		}
	}

	/**
	 * Answer the start lock used to protect the start state of this service.
	 * 
	 * @return The lock.
	 */
	private ReadWriteLock getStartLock() {
		return startLock;
	}

	/**
	 * The service has been declared active.
	 */
	private void handleServiceActivated() {

		//
		// Obtain monitor before indicating we've fully been activated.
		//

		synchronized (getActivationLock()) {

			//
			// Ignore additional requests to activate ourselves
			//

			final boolean activated = isActivated();
			// Activation is idempotent. Repeated callbacks do not re-notify listeners.
			if (activated) {
				return;
			}
			// Note that we have been activated.
			this.setActivated(true);
			// Notify existing listeners that this service has been activated
			this.notifyListenersOfServiceActivation();
		}
	}

	/**
	 * The service is being deactivated.
	 */
	private void handleServiceDeactivating() {
		//
		// Obtain monitor before reading the activation state.
		//

		synchronized (getActivationLock()) {

			//
			// Ignore if we've been deactivated
			//

			final boolean activated = isActivated();
			// Deactivating only notifies listeners. The activated flag stays true until
			// handleServiceDeactivated, so the implementation remains reachable while listeners
			// react.
			if (!activated) {
				return;
			}
			// Notify existing listeners that this service is no longer active
			this.notifyListenersOfServiceDeactivation();
		}
	}

	/**
	 * The service has been deactivated.
	 */
	private void handleServiceDeactivated() {
		//
		// Obtain monitor before indicating we've been deactivated.
		//

		synchronized (getActivationLock()) {

			//
			// Ignore if we've been deactivated
			//

			final boolean activated = isActivated();
			// Deactivation without a prior activation is ignored, which also makes repeated
			// callbacks harmless.
			if (!activated) {

				return;
			}

			// Note that we have been deactivated.

			this.setActivated(false);

			//
			// Null the implementation under the implementation lock
			//

			final Object implementationLock = this.getImplementationLock();
			// The implementation lock is nested inside the activation lock here. Other paths that
			// take both locks must use the same order, activation lock first, to avoid deadlock.
			synchronized (implementationLock) {
				this.setImplementation(null);
			}
			// Clearing the record forces getImplementation to build a new record and
			// implementation on the next activation.
			serviceRecord = null;
		}
	}

	/*
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
	 */
	@Override
	protected void initialize() {

		//
		// Perform initialization for abstract extension base class
		//

		super.initialize();

		//
		// Obtain the attributes of the element
		//

		this.setComponentIdAttribute(this.getAttribute("componentId")); //$NON-NLS-1$
		this.setImplementationClassAttribute(this.getAttribute("implementationClass")); //$NON-NLS-1$
	}

	/**
	 * Answer the activation state of the extension service.
	 * 
	 * @return <code>true</code> if the service is activated.
	 */
	private boolean isActivated() {
		//
		// Obtain the monitor to read the activated flag
		//
		synchronized (getActivationLock()) {
			// Java monitors are reentrant, so callers that already hold the activation lock can
			// call this safely.
			return this.activated;
		}
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#isStarted()
	 */
	public boolean isStarted() {
		// Reading this without the start lock relies on the volatile field. The value can change
		// right after it is read.
		return started;
	}

	/**
	 * Issue a warning that a prerequisite service is already declared in the
	 * <code>&lt;extensionService&gt;</code> rules.
	 * 
	 * @param serviceInterfaceClass
	 *            The service interface class declared as a <code>&lt;requiredService&gt;</code> or
	 *            <code>&lt;optionalService&gt;</code> child element in the <code>&lt;prerequisites&gt;</code> rules of an
	 *            <code>&lt;extensionService&gt;</code> rules.
	 */
	private void logPrerequisiteServiceAlreadyExists(final Class<?> serviceInterfaceClass) {

		//
		// Obtain the fully qualified name of the service interface class that's duplicated
		//

		final String serviceInterfaceName = serviceInterfaceClass.getName();

		//
		// Obtain our fully qualified implementation class name
		//

		final String implementationClassName = this.getImplementationClassAttribute();

		//
		// Obtain our symbolic bundle name as registered by our contributor
		//

		final String bundleSymbolicName = this.getBundleSymbolicName();

		//
		// Log a warning
		//

		final String pattern = "The service \"{0}\" has a declared <{1}> child element for the service \"{2}\" that is not required and should be removed from {3} in the bundle \"{4}\"."; //$NON-NLS-1$
		final String plugin_xml = "plugin.xml"; //$NON-NLS-1$
		final String prerequisites = "prerequisites"; //$NON-NLS-1$
		final String message = NLS.bind(pattern, implementationClassName, new Object[] { serviceInterfaceName, prerequisites, plugin_xml, bundleSymbolicName });
		Adoptions.LOGGER.warn(message);
	}

	/**
	 * Notify the listeners that the service is being activated
	 */
	private void notifyListenersOfServiceActivation() {

		final List<IExtensionServiceElementDescriptorListener<T>> listeners = this.getListeners();

		//
		// Under a read lock, notify the listeners that the extension service has been activated.
		//

		final Lock lock = this.listenersLock.readLock();
		lock.lock();
		try {
			// Listeners run while the activation lock and the listeners read lock are held. A
			// listener that adds or removes listeners on this descriptor from another thread will
			// block until notification finishes.
			for (final IExtensionServiceElementDescriptorListener<T> listener : listeners) {
				listener.activated(this);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Notify the listeners that the service is being deactivated
	 */
	private void notifyListenersOfServiceDeactivation() {

		final List<IExtensionServiceElementDescriptorListener<T>> listeners = this.getListeners();

		//
		// Under a read lock, notify the listeners that the extension service is being deactivated.
		//

		final Lock lock = this.listenersLock.readLock();
		lock.lock();
		try {
			for (final IExtensionServiceElementDescriptorListener<T> listener : listeners) {
				listener.deactivated(this);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Write the componentId attribute to the buffer.
	 * 
	 * @param buffer
	 *            The buffer being written to.
	 */
	private void printComponentIdOn(final StringBuffer buffer) {
		final String value = this.getComponentIdAttribute();

		this.printOn(buffer, "componentId", value); //$NON-NLS-1$
	}

	/**
	 * Write the implementationClass attribute to the buffer.
	 * 
	 * @param buffer
	 *            The buffer being written to.
	 */
	private void printImplementationClassAttributeOn(final StringBuffer buffer) {
		final String value = this.getImplementationClassAttribute();

		this.printOn(buffer, "implementationClass", value); //$NON-NLS-1$
	}

	/*
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(java.lang.StringBuffer)
	 */
	@Override
	protected void printOn(final StringBuffer buffer) {
		super.printOn(buffer);
		this.printComponentIdOn(buffer);
		this.printImplementationClassAttributeOn(buffer);
	}

	/*
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement
	 * )
	 */
	@Override
	protected void processChild(final IConfigurationElement child) {

		//
		// Determine if the child element is <prerequisites>
		//

		final String name = child.getName();
		// The element name is matched ignoring case. If several <prerequisites> children appear,
		// the last one processed replaces the earlier ones.
		if (name.equalsIgnoreCase("prerequisites")) { //$NON-NLS-1$

			//
			// Create a prerequisite element descriptor from our prerequisites child element
			//

			final IPrerequisitesElementDescriptor prerequisitesElementDescriptor = new PrerequisitesElementDescriptor(child);

			//
			// Set the prerequisites element descriptor we own for this extension
			//

			this.setPrerequisitesElementDescriptor(prerequisitesElementDescriptor);

		} else {

			//
			// Default behavior is to create a child element descriptor
			//

			super.processChild(child);
		}
	}

	/**
	 * Register the new extension service from its contributing bundle.
	 * 
	 * @param interfaceClass
	 *            The client Java interface class (not used)
	 * @throws TeamServiceRegistryException
	 *             if an error occurs starting or registering the service
	 */
	public void registerService(final Class<T> interfaceClass) throws TeamServiceRegistryException {

		//
		// Start the service and relay any errors
		//

		this.start();
	}

	/**
	 * Register the implementation of this service with the {@link ExtensionServiceRegistry}.
	 * 
	 * @param implementation
	 *            the implementation to register with the registry
	 */
	private void registerWithExtensionServiceRegistry(final Object implementation) {
		// A failed registration is only logged. The instance stays assigned and usable.
		final boolean registered = ExtensionServiceRegistry.INSTANCE.register(implementation, this);
		if (registered) {
			return;
		}
		final String pattern = Messages.getServerString(NLS_FAILED_TO_REGISTER_EXTENSION_SERVICE);
		final String message = NLS.bind(pattern, this, new Object[] { });
		LOGGER.error(message);
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#removeListener(com.ibm.team.repository.
	 * common.transport.registry.IExtensionServiceElementDescriptorListener)
	 */
	public void removeListener(final IExtensionServiceElementDescriptorListener<T> listener) {

		//
		// Validate the parameters
		//

		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null"); //$NON-NLS-1$
		}

		final List<IExtensionServiceElementDescriptorListener<T>> listeners = this.getListeners();

		//
		// Obtain a write lock on the listeners before we modify them
		//

		final Lock lock = this.listenersLock.writeLock();
		lock.lock();
		try {
			// Only the first matching occurrence is removed. A listener that is not present is
			// ignored.
			listeners.remove(listener);
		} finally {
			lock.unlock();
		}
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#removeOptionalPrerequisiteService(java.
	 * lang.Class)
	 */
	public void removeOptionalPrerequisiteService(final Class<?> serviceInterfaceClass) {

		//
		// Validate the parameters
		//

		if (serviceInterfaceClass == null) {
			throw new IllegalArgumentException("serviceInterfaceClass must not be null"); //$NON-NLS-1$
		}

		//
		// Obtain the prerequisites element descriptor associated with this service
		//

		final IPrerequisitesElementDescriptor prerequisitesElementDescriptor = this.getPrerequisitesElementDescriptor();

		// Obtain the fully qualified name of the service interface class

		final String serviceInterfaceClassName = serviceInterfaceClass.getName();

		//
		// Obtain the optional service element to remove from our prerequisite members if it exists.
		//

		final IOptionalServiceElementDescriptor optionalServiceElementDescriptor = prerequisitesElementDescriptor
				.getOptionalServiceElementDescriptors(serviceInterfaceClassName);
		// Removing an interface that was never declared is a silent no-op.
		if (optionalServiceElementDescriptor == null) {

			// Nothing to remove

			return;
		}

		//
		// Remove the optional service element from the prerequisites element
		//

		prerequisitesElementDescriptor.removeOptionalServiceElementDescriptor(optionalServiceElementDescriptor);
	}

	/*
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor#removeRequiredPrerequisiteService(java.
	 * lang.Class)
	 */
	public void removeRequiredPrerequisiteService(final Class<?> serviceInterfaceClass) {

		//
		// Validate the parameters
		//

		if (serviceInterfaceClass == null) {
			throw new IllegalArgumentException("serviceInterfaceClass must not be null"); //$NON-NLS-1$
		}

		//
		// Obtain the prerequisites element descriptor associated with this service
		//

		final IPrerequisitesElementDescriptor prerequisitesElementDescriptor = this.getPrerequisitesElementDescriptor();

		// Obtain the fully qualified name of the service interface class

		final String serviceInterfaceClassName = serviceInterfaceClass.getName();

		//
		// Obtain the required service element to remove from our prerequisite members if it exists.
		//

		final IRequiredServiceElementDescriptor requiredServiceElementDescriptor = prerequisitesElementDescriptor
				.getRequiredServiceElementDescriptors(serviceInterfaceClassName);
		// Removing an interface that was never declared is a silent no-op.
		if (requiredServiceElementDescriptor == null) {

			// Nothing to remove

			return;
		}

		//
		// Remove the required service element from the prerequisites element
		//

		prerequisitesElementDescriptor.removeRequiredServiceElementDescriptor(requiredServiceElementDescriptor);
	}

	/**
	 * Set the activation state of the extension service.
	 * 
	 * @param activated
	 *            A value indicating if the service is activated.
	 */
	private void setActivated(final boolean activated) {
		this.activated = activated;
	}

	/**
	 * Set the activation handler for our bundle activation manager.
	 * 
	 * @param activationHandler
	 *            The activation handler.
	 */
	private void setActivationHandler(final IExtensionServiceActivationHandler activationHandler) {
		this.activationHandler = activationHandler;
	}

	/**
	 * Set the bundle activation manager.
	 * 
	 * @param bundleActivationManager
	 *            The bundle activation manager.
	 */
	private void setBundleActivationManager(final IBundleActivationManager bundleActivationManager) {
		this.bundleActivationManager = bundleActivationManager;
	}

	private void setBundleActivationManagerOwner(final ExtensionServiceActivationManagerOwner<IService> bundleActivationManagerOwner) {
		// The previous owner is unregistered before a new one is recorded, so OsgiServicesManager
		// holds at most one owner per descriptor. Passing null only unregisters.
		if (this.bundleActivationManagerOwner != null) {
			OsgiServicesManager.INSTANCE.unregisterOwner(this);
		}
		this.bundleActivationManagerOwner = bundleActivationManagerOwner;
		if (this.bundleActivationManagerOwner != null) {
			OsgiServicesManager.INSTANCE.registerOwner(this, this.bundleActivationManagerOwner);
		}
	}

	/**
	 * Set the componentId attribute.
	 * 
	 * @param componentIdAttribute
	 *            The new <code>componentId</code> attribute.
	 */
	private void setComponentIdAttribute(final String componentIdAttribute) {
		this.componentIdAttribute = componentIdAttribute;
	}

	/**
	 * Set the implementation instance of our service.
	 * 
	 * @param implementation
	 *            The new instance of the implementation class.
	 */
	private void setImplementation(final T implementation) {
		// The previous instance is unregistered before the field changes, so the registry never
		// holds two instances for this descriptor. Setting null only unregisters.
		if (this.implementation != null) {
			unregisterWithExtensionServiceRegistry(this.implementation);
		}
		this.implementation = implementation;
		if (this.implementation != null) {
			registerWithExtensionServiceRegistry(this.implementation);
		}
	}

	/**
	 * Define the implementation class we expect the extension service to derive from. If none is defined,
	 * {@link AbstractService} is expected.
	 * 
	 * @param kindOfImplementationClass
	 *            The implementation class our service instances are expected to derive from; must not be an interface.
	 */
	public <K extends T> void setKindOfImplementationClass(final Class<K> kindOfImplementationClass) {
		// Interfaces are rejected because the kind must be a base class to derive from. A null
		// argument fails here with a NullPointerException.
		final boolean legal = !kindOfImplementationClass.isInterface();
		if (!legal) {
			throw new IllegalArgumentException("kindOfImplementationClass must be a class");
		}
		this.kindOfImplementationClass = kindOfImplementationClass;
	}

	/**
	 * Set the implementationClass attribute.
	 * 
	 * @param implementationClassAttribute
	 *            The new <code>implementationClass</code> attribute.
	 */
	private void setImplementationClassAttribute(final String implementationClassAttribute) {
		this.implementationClassAttribute = implementationClassAttribute;
	}

	/**
	 * Set the listeners list.
	 * 
	 * @param listeners
	 *            The listeners list.
	 */
	private void setListeners(final List<IExtensionServiceElementDescriptorListener<T>> listeners) {
		this.listeners = listeners;
	}

	/**
	 * Set the prerequisites element descriptor associated with this service.
	 * 
	 * @param prerequisitesElementDescriptor
	 *            The new prerequisites element descriptor.
	 */
	private void setPrerequisitesElementDescriptor(final IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
		this.prerequisitesElementDescriptor = prerequisitesElementDescriptor;
	}

	/**
	 * Set the start state of the extension service.
	 * 
	 * @param started
	 *            A value indicating if the service is started.
	 */
	private void setStarted(final boolean started) {
		this.started = started;
	}

	/**
	 * Start the extension service and its bundle.
	 * 
	 * @throws TeamServiceRegistryException
	 *             if an error occurs starting the service
	 */
	public void start() throws TeamServiceRegistryException {

		//
		// Obtain a write lock on the start lock before we modify the start state
		//

		final ReadWriteLock startLock = this.getStartLock();
		final Lock writeLock = startLock.writeLock();
		writeLock.lock();
		try {
			//
			// Verify that we have not been started
			//

			final boolean started = isStarted();
			if (started) {

				return;
			}

			//
			// Create and start the bundle activation manager
			//

			try {
				// The started flag is set before the manager starts, under the write lock, so a
				// second start() returns early.
				this.setStarted(true);
				startBundleActivationManager();
				// The listener is added only after the manager has started. That way a bundle stop
				// cannot reach stop() while the owner is still unset.
				final BundleListener listener = createBundleListener();
				getBundleContext().addBundleListener(listener);
				setBundleListener(listener);

			} catch (final Exception exception) {

				//
				// Roll back the start state so that a later start() can try again
				//

				this.setStarted(false);
				if (this.getBundleActivationManager() == null) {
					this.setBundleActivationManagerOwner(null);
				} else {
					try {
						stopBundleActivationManager();
					} catch (final Exception stopException) {
						final String stopPattern = Messages.getServerString(NLS_FAILED_TO_STOP_EXTENSION_SERVICE);
						LOGGER.error(NLS.bind(stopPattern, this, new Object[] {}), stopException);
					}
				}

				//
				// Convert the exception to a TeamServiceRegistryException
				//

				final String pattern = Messages.getServerString(NLS_FAILED_TO_START_EXTENSION_SERVICE);
				final String message = NLS.bind(pattern, this, new Object[0]);
				throw new TeamServiceRegistryException(message, exception);
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * @return a bundle listener that will stop this service if its bundle stops
	 */
	private BundleListener createBundleListener() {
		// A synchronous listener is called on the thread that is stopping the bundle, before the
		// stop completes. This lets the service be torn down while its bundle context is still
		// valid.
		return new SynchronousBundleListener() {
			public void bundleChanged(final BundleEvent event) {
				// The bundle is matched by identity, and only the STOPPING event acts. STOPPED and
				// other events are ignored.
				if (event.getBundle() == getBundle() && event.getType() == BundleEvent.STOPPING) {
					try {
						// stop() takes the start write lock. A call that arrives while the service
						// is already stopped returns without effect.
						ExtensionServiceElementDescriptor.this.stop();
					} catch (final TeamServiceRegistryException e) {
						String pattern = Messages.getServerString(NLS_FAILED_TO_STOP_EXTENSION_SERVICE_WHEN_BUNDLE_STOPPING);
						// An exception here is logged rather than rethrown, so a failing service
						// stop never aborts the bundle's own stop.
						LOGGER.error(pattern, e);
					}
				}
			}
		};
	}

	/**
	 * Create the new bundle activation manager and start it according to our prerequisites.
	 * 
	 * @throws Exception
	 */
	private void startBundleActivationManager() throws Exception {

		//
		// Obtain the new bundle activation manager
		//

		final IBundleActivationManager manager = createBundleActivationManager();

		// Create an owner of the bundle activation manager
		final IExtensionServiceActivationHandler activationHandler = getActivationHandler();
		// The owner is created and registered with OsgiServicesManager before manager.start.
		// Activation callbacks fired during start can therefore already reach
		// getBundleActivationManagerOwner.
		final ExtensionServiceActivationManagerOwner<IService> owner = new ExtensionServiceActivationManagerOwner<IService>(manager, (ExtensionServiceElementDescriptor) this, activationHandler);
		setBundleActivationManagerOwner(owner);
		//
		// Start the new bundle activation manager against our owning bundle with the owner
		//

		final BundleContext context = getBundleContext();
		// The manager field is assigned only after start succeeds. If start throws, the manager
		// reference stays null and start() clears the owner again.
		manager.start(context, owner);

		//
		// Set the reference to the new bundle activation manager
		//

		this.setBundleActivationManager(manager);
	}

	/**
	 * Stop the extension service and its bundle.
	 * 
	 * @throws TeamServiceRegistryException
	 *             if an error occurs stopping the service
	 */
	public void stop() throws TeamServiceRegistryException {
		//
		// Obtain a write lock on the start lock before we modify the start state
		//

		final ReadWriteLock startLock = this.getStartLock();
		final Lock writeLock = startLock.writeLock();
		writeLock.lock();
		try {
			//
			// Verify that we have already been started
			//

			final boolean started = isStarted();
			if (!started) {

				return;
			}

			//
			// Stop the bundle activation manager
			//

			try {
				// The manager is stopped before started is cleared, so a stop that fails leaves
				// the service marked as started.
				stopBundleActivationManager();

				//
				// Indicate that we are stopped
				//
				this.setStarted(false);
				// The listener may be null if start() has not registered it yet.
				final BundleListener listener = getBundleListener();
				if (listener != null) {
					getBundleContext().removeBundleListener(listener);
					setBundleListener(null);
				}
			} catch (final Exception exception) {

				//
				// Convert the exception to a TeamServiceRegistryException
				//

				final String pattern = Messages.getServerString(NLS_FAILED_TO_STOP_EXTENSION_SERVICE);
				final String message = NLS.bind(pattern, this, new Object[] {});
				throw new TeamServiceRegistryException(message, exception);
			}

		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Stop the extension service's bundle activation manager. It may be 'started' but still not active.
	 * 
	 * @throws Exception
	 *             If we could not stop the bundle activation manager.
	 */
	private void stopBundleActivationManager() throws Exception {

		//
		// Obtain the bundle activation manager
		//

		final IBundleActivationManager manager = this.getBundleActivationManager();
		try {
			//
			// Stop the bundle activation manager
			//

			manager.stop();

			//
			// Reset the references to the bundle activation manager and its owner in any case
			//
		} finally {
			// The manager and owner references are cleared even if manager.stop throws. Clearing
			// the owner also unregisters it from OsgiServicesManager, and getImplementation then
			// reports "not started".
			this.setBundleActivationManager(null);
			this.setBundleActivationManagerOwner(null);
		}
	}

	/**
	 * Unregister the extension service from its contributing bundle by stopping it.
	 * 
	 * @throws TeamServiceRegistryException
	 *             if an error occurs unregistering or stopping the service
	 */
	public void unregisterService() throws TeamServiceRegistryException {
		// Unregistering is the same as stop(). A service that was never started is left as it is.
		this.stop();
	}

	/**
	 * Unregister the implementation of this service with the {@link ExtensionServiceRegistry}.
	 * 
	 * @param implementation
	 *            the implementation to unregister with the registry
	 */
	private void unregisterWithExtensionServiceRegistry(Object implementation) {
		// A failed unregistration is only logged. The field is still overwritten by the caller.
		boolean unregistered = ExtensionServiceRegistry.INSTANCE.unregister(implementation);
		if (unregistered) {
			return;
		}
		final String pattern = Messages.getServerString(NLS_FAILED_TO_UNREGISTER_EXTENSION_SERVICE);
		final String message = NLS.bind(pattern, this, new Object[] { });
		LOGGER.error(message);
	}

	public Class<T> getInterfaceClass() {
		return interfaceClass;
	}

	private void setInterfaceClass(Class<T> interfaceClass) {
		if (interfaceClass == null) {
			throw new IllegalArgumentException("interfaceClass must not be null");
		}
		// Only interfaces are accepted, because T describes the interface the service is looked up
		// by.
		if (!interfaceClass.isInterface()) {
			final String pattern = "interfaceClass \"{0}\" is not an interface"; //$NON-NLS-1$
			final String message = NLS.bind(pattern, interfaceClass, new Object[] {});
			throw new IllegalArgumentException(message);
		}
		this.interfaceClass = interfaceClass;
	}

	/**
	 * @return the bundleListener
	 */
	private BundleListener getBundleListener() {
		return bundleListener;
	}

	/**
	 * @param bundleListener
	 *            the bundleListener to set
	 */
	private void setBundleListener(BundleListener bundleListener) {
		this.bundleListener = bundleListener;
	}

}
