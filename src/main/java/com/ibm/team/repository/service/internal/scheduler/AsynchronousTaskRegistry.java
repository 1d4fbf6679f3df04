package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.internal.AsynchronousTaskSchedulerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This class is a registry for asynchronous task descriptors, and is used to
 * inform the AsynchronousTaskSchedulerService when new tasks are started, and
 * and when those tasks are stopped.
 *
 * @see AsynchronousTaskSchedulerService
 * @see ExtensionRegistryReader
 * @see IExtensionServiceElementDescriptor
 */
public class AsynchronousTaskRegistry extends ExtensionRegistryReader<IAsynchronousTaskDescriptor> {

	/**
	 * A map of tasks sorted by their Component ID and Task ID.
	 * @see #getMapOfDescriptors(String)
	 */
	private Map<String, Map<String, IAsynchronousTaskDescriptor>> mapOfDescriptorsByComponentId;

	/**
	 * The lock object.
	 * @see #getLock()
	 * @see #setLock(Object)
	 */
	private Object lock;

	/**
	 * @see #getComponentService()
	 * @see #setComponentService(IComponentService)
	 */
	private IComponentService componentService;

	/**
	 * @see #getSchedulerService()
	 * @see #setSchedulerService(AsynchronousTaskSchedulerService)
	 */
	private AsynchronousTaskSchedulerService schedulerService;

	/**
	 * @see #getComponentRegistryListener()
	 */
	private ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener;

	/**
	 * @param componentService
	 * @param schedulerService
	 */
	public AsynchronousTaskRegistry(IComponentService componentService, AsynchronousTaskSchedulerService schedulerService) {
		// Reads "asynchronousTask" elements from extensions of the
		// "com.ibm.team.repository.service" point.
		super("com.ibm.team.repository.service", "asynchronousTask"); //$NON-NLS-1$ //$NON-NLS-2$
		setComponentService(componentService);
		setSchedulerService(schedulerService);
	}

	/**
	 * Add "this" to the descriptor's listeners, and start the descriptor.
	 * 
	 * @param descriptor
	 *            This class starts as a listener for the
	 *            IExtensionServiceElementDescriptor of the descriptor passed in
	 *            and starts the ExtensionServiceElementDescriptor.
	 * @throws TeamServiceRegistryException
	 * 
	 * @see IAsynchronousTaskDescriptor#getExtensionServiceElementDescriptor()
	 * @see IExtensionServiceElementDescriptor#start()
	 */
	private void addListenerToDescriptor(IAsynchronousTaskDescriptor descriptor) throws TeamServiceRegistryException {
		AsynchronousTaskSchedulerService schedulerService = getSchedulerService();

		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor = descriptor
		      .getExtensionServiceElementDescriptor();
		// The scheduler is registered as a listener before start(), so it sees the service start.
		extensionServiceElementDescriptor.addListener(schedulerService);
		extensionServiceElementDescriptor.start();
	}

	/**
	 * Add to mapOfDescriptors based using componentId and taskId. If
	 * mapOfDescriptors does not exist, then create one. Create a place for new
	 * tasks for type of componentId if necessary.
	 * 
	 * @param descriptor
	 * 
	 * @throws RuntimeException
	 *             if the specified component is not a valid ID.
	 */
	private void addToDescriptorMap(IAsynchronousTaskDescriptor descriptor) {
		// get the componentId and taskId
		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor = descriptor
		      .getExtensionServiceElementDescriptor();
		// The map key comes from the nested extensionService element, while the taskId comes from
		// the asynchronousTask element.
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		String taskId = descriptor.getTaskIdAttribute();

		// validate componentId immediately when descriptor is registered
		validateComponentId(componentId, taskId);

		// find mapOfDescriptors for "componentId"; create if it doesn't exist
		Object lock = getLock();
		synchronized (lock) {
			Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors = getMapOfDescriptors(componentId);
			if (mapOfDescriptors == null) {
				// Each new per-component map is sized for about 10 tasks.
				int size = estimateHashedCollectionSize(10);
				mapOfDescriptors = new HashMap<String, IAsynchronousTaskDescriptor>(size);
			}
			// A second descriptor with the same componentId and taskId replaces the earlier one.
			mapOfDescriptors.put(taskId, descriptor);
			// put it in the map using componentId as the key
			putMapOfDescriptors(componentId, mapOfDescriptors);
		}
	}

	/**
	 * Create a listener for the ComponentRegistry.
	 * 
	 * @return an ExtensionRegistryReaderListener&lt;IComponentElementDescriptor&gt;
	 * @see ComponentRegistry
	 * @see ExtensionRegistryReaderListener
	 * @see IComponentElementDescriptor
	 * @see BasicExtensionRegistryReaderListener
	 */
	private ExtensionRegistryReaderListener<IComponentElementDescriptor> createComponentRegistryListener() {

		BasicExtensionRegistryReaderListener<IComponentElementDescriptor> result;

		// This listener lets task descriptors that wait on a component be handled once that
		// component is registered.
		result = new BasicExtensionRegistryReaderListener<IComponentElementDescriptor>() {

			/**
			 * When a new component extension is added by the ComponentRegistry
			 * to the registry, call "handleComponentAdded" on that component
			 * descriptor.
			 * 
			 * @param element
			 * @param descriptor
			 * @throws Exception
			 */
			public void handleExtensionAdded(IConfigurationElement element, IComponentElementDescriptor descriptor)
			      throws Exception {
				handleComponentAdded(descriptor);
			}

			/**
			 * When a component extension is removed by the ComponentRegistry
			 * from the registry, call "handleComponentRemoved" on that component
			 * descriptor.
			 * 
			 * @param element
			 * @param descriptor
			 * @throws Exception
			 */
			public void handleExtensionRemoved(IConfigurationElement element, IComponentElementDescriptor descriptor)
			      throws Exception {
				handleComponentRemoved(descriptor);
			}
		};

		// fill in the result and return it
		return result;
	}

	/**
	 * Validate the Component ID and Task ID, and return the IAsyncTaskDescriptor if it exists.
	 * @param componentId
	 * @param taskId
	 * @return null if the descriptor does not exist, the registered descriptor otherwise.
	 */
	public IAsynchronousTaskDescriptor getAsynchronousTaskDescriptor(String componentId, String taskId) {
		// validate argument
		if (componentId == null) {
			// Nulls are rejected before validation; an unregistered component throws a
			// RuntimeException instead of returning null.
			throw new IllegalArgumentException("componentId must not be null"); //$NON-NLS-1$
		}
		if (taskId == null) {
			throw new IllegalArgumentException("taskId must not be null"); //$NON-NLS-1$
		}

		// fail if the component is not valid
		validateComponentId(componentId, taskId);

		Object lock = getLock();
		synchronized (lock) {
			Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors = getMapOfDescriptors(componentId);
			if (mapOfDescriptors == null) {
				// null means no task is registered for this component and id.
				return null;
			}
			IAsynchronousTaskDescriptor descriptor = mapOfDescriptors.get(taskId);
			return descriptor;
		}
	}

	/**
	 * @param element
	 * @return componentId
	 */
	private String getComponentId(IConfigurationElement element) {
		// A full descriptor is built from the element just to read its componentId, so an element
		// that fails the descriptor's checks throws here too.
		IAsynchronousTaskDescriptor descriptor = new AsynchronousTaskDescriptor(element);
		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		return componentId;
	}

	/**
	 * @return componentRegistryListener
	 */
	private ExtensionRegistryReaderListener<IComponentElementDescriptor> getComponentRegistryListener() {
		return componentRegistryListener;
	}

	/**
	 * @return componentService
	 */
	private IComponentService getComponentService() {
		return componentService;
	}

	/**
	 * @return lock
	 */
	private Object getLock() {
		return lock;
	}

	/**
	 * Find and return the map of tasks associated with the componentId passed in.
	 * 
	 * @param componentId
	 *            The ID of the component associated with the desired tasks
	 * @return the map of tasks associated with componentId, or null if there are no such
	 *         tasks
	 */
	private Map<String, IAsynchronousTaskDescriptor> getMapOfDescriptors(String componentId) {
		Map<String, Map<String, IAsynchronousTaskDescriptor>> mapOfDescriptorsByComponentId = getMapOfDescriptorsByComponentId();
		Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors = mapOfDescriptorsByComponentId.get(componentId);
		return mapOfDescriptors;
	}

	/**
	 * @return mapOfDescriptorsByComponentId
	 */
	private Map<String, Map<String, IAsynchronousTaskDescriptor>> getMapOfDescriptorsByComponentId() {
		return mapOfDescriptorsByComponentId;
	}

	/**
	 * Return the orphan key for AsynchronousTaskDescriptors; the key is the
	 * componentId associated with this descriptor.
	 * 
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#getOrphanKey(org.eclipse.core.runtime.IConfigurationElement)
	 */
	protected Object getOrphanKey(IConfigurationElement element) {
		// Orphans are grouped by componentId so that handleComponentAdded can process them by that
		// id.
		Object key = getComponentId(element);
		return key;
	}

	/**
	 * @return schedulerService
	 */
	private AsynchronousTaskSchedulerService getSchedulerService() {
		return schedulerService;
	}

	/**
	 * Call "processOrphans" when a component is registered.
	 * 
	 * Process descriptors registered for component upon registration of
	 * component.
	 * 
	 * @param descriptor
	 */
	private void handleComponentAdded(IComponentElementDescriptor descriptor) {
		String id = descriptor.getIdAttribute();
		// Elements held back because their component was unknown are now processed with this
		// component's id.
		processOrphans(id);
	}

	/**
	 * Does nothing.
	 * 
	 * @param descriptor
	 */
	private void handleComponentRemoved(IComponentElementDescriptor descriptor) {
	}

	/**
	 * Handle the addition of the new asynchronous task descriptor; add it to the
	 * task list, notify the scheduler of the new task and start it.
	 * 
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected IAsynchronousTaskDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		// get the descriptor
		IAsynchronousTaskDescriptor descriptor = new AsynchronousTaskDescriptor(element);

		// add descriptor to its task list
		addToDescriptorMap(descriptor);

		// add listener and notify scheduler of the task addition
		addListenerToDescriptor(descriptor);

		return descriptor;
	}

	/**
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement,
	 *      java.lang.Object)
	 */
	protected void handleExtensionRemoved(IConfigurationElement element, IAsynchronousTaskDescriptor descriptor) throws Exception {
		// The service is stopped before the scheduler listener is removed, so the scheduler is
		// told of the stop.
		removeListenerFromDescriptor(descriptor);
		removeFromDescriptorMap(descriptor);
	}

	/**
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleBundleStopped(java.lang.String,
	 *      java.util.List, java.util.List)
	 */
	@Override
	protected void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements,
	      List<IAsynchronousTaskDescriptor> descriptors) throws Exception {
		// Each descriptor of the bundle is stopped after the inherited handling, but stays in the
		// descriptor map.
		super.handleBundleStopped(bundleSymbolicName, elements, descriptors);

		// stop all the descriptors in the stopped bundle
		for (IAsynchronousTaskDescriptor descriptor : descriptors) {
			IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor = descriptor
			      .getExtensionServiceElementDescriptor();
			extensionServiceElementDescriptor.stop();
		}
	}

	/**
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleStarted()
	 */
	protected void handleStarted() {
		ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener = getComponentRegistryListener();
		// From now on, later component registrations release orphaned task elements.
		ComponentRegistry.INSTANCE.addListener(componentRegistryListener);
	}

	/**
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleStopped()
	 */
	protected void handleStopped() {
		ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener = getComponentRegistryListener();
		ComponentRegistry.INSTANCE.removeListener(componentRegistryListener);
	}

	/**
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#initialize()
	 */
	@Override
	protected void initialize() {
		// The lock and maps are built here, not in the constructor, because the superclass calls
		// initialize.
		setLock(new Object());
		setMapOfDescriptorsByComponentId(new HashMap<String, Map<String, IAsynchronousTaskDescriptor>>(
				estimateHashedCollectionSize(20)));
		setComponentRegistryListener(createComponentRegistryListener());
	}

	/**
	 * Determine whether the element is an orphan descriptor; the component
	 * associated with the element has not been registered.
	 * 
	 * @param element
	 * @return true if the component is not valid.
	 * @see #isValidComponent(String)
	 * 
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#isOrphan(org.eclipse.core.runtime.IConfigurationElement)
	 */
	protected boolean isOrphan(IConfigurationElement element) {
		String componentId = getComponentId(element);
		boolean valid = isValidComponent(componentId);
		boolean orphan = !valid;
		return orphan;
	}

	/**
	 * @param componentId
	 *            The Component ID from the IAsynchronousTask
	 * @return true if componentService has a descriptor for the specified
	 *         componentId.
	 */
	private boolean isValidComponent(String componentId) {
		IComponentService componentService = getComponentService();
		// Validity depends only on the component service, so the answer can change as components
		// come and go.
		boolean valid = componentService.isValidComponent(componentId);
		return valid;
	}

	/**
	 * Put/Add the map of descriptors associated with the componentId to the
	 * mapOfDescriptorsByComponentId (map of maps).
	 * 
	 * @param componentId
	 * @param mapOfDescriptors
	 */
	private void putMapOfDescriptors(String componentId, Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors) {
		Object lock = getLock();
		synchronized (lock) {
			Map<String, Map<String, IAsynchronousTaskDescriptor>> mapOfDescriptorsByComponentId = getMapOfDescriptorsByComponentId();
			mapOfDescriptorsByComponentId.put(componentId, mapOfDescriptors);
		}
	}

	/**
	 * Remove the descriptor from the map of its componentId; drop that map
	 * once it is empty.
	 * 
	 * @param descriptor
	 */
	private void removeFromDescriptorMap(IAsynchronousTaskDescriptor descriptor) {
		// get the componentId and taskId
		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor = descriptor
		      .getExtensionServiceElementDescriptor();
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		String taskId = descriptor.getTaskIdAttribute();

		// find mapOfDescriptors for "componentId"; nothing to do if it doesn't exist
		Object lock = getLock();
		synchronized (lock) {
			Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors = getMapOfDescriptors(componentId);
			if (mapOfDescriptors == null) {
				return;
			}
			// Removing an unknown taskId leaves the map unchanged; an emptied per-component map is
			// dropped so lookups return null.
			mapOfDescriptors.remove(taskId);
			boolean empty = mapOfDescriptors.isEmpty();
			if (empty) {
				removeMapOfDescriptors(componentId);
			}
		}
	}

	/**
	 * Stop the instance of ExtensionServiceElementDescriptor for this class,
	 * and remove the AsynchronousTaskSchedulerService as one if its listeners.
	 * 
	 * @param descriptor
	 * @throws TeamServiceRegistryException 
	 */
	private void removeListenerFromDescriptor(IAsynchronousTaskDescriptor descriptor) throws TeamServiceRegistryException {
		AsynchronousTaskSchedulerService schedulerService = getSchedulerService();

		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor = descriptor
		      .getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.stop();
		extensionServiceElementDescriptor.removeListener(schedulerService);
	}

	/**
	 * @param componentId
	 */
	private void removeMapOfDescriptors(String componentId) {
		Object lock = getLock();
		synchronized (lock) {
			Map<String, Map<String, IAsynchronousTaskDescriptor>> mapOfDescriptorsByComponentId = getMapOfDescriptorsByComponentId();
			mapOfDescriptorsByComponentId.remove(componentId);
		}
	}

	/**
	 * @param componentRegistryListener
	 */
	private void setComponentRegistryListener(
			ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener) {
		this.componentRegistryListener = componentRegistryListener;
	}

	/**
	 * @param componentService
	 *            must not be <code>null</code>
	 */
	private void setComponentService(IComponentService componentService) {
		// validate argument
		if (componentService == null) {
			throw new IllegalArgumentException("componentService must not be null"); //$NON-NLS-1$
		}

		// save
		this.componentService = componentService;
	}

	/**
	 * @param lock
	 */
	private void setLock(Object lock) {
		this.lock = lock;
	}

	/**
	 * @param mapOfDescriptorsByComponentId
	 *            the maps of maps of tasks.
	 */
	private void setMapOfDescriptorsByComponentId(
			HashMap<String, Map<String, IAsynchronousTaskDescriptor>> mapOfDescriptorsByComponentId) {
		this.mapOfDescriptorsByComponentId = mapOfDescriptorsByComponentId;
	}

	/**
	 * @param schedulerService
	 *            must not be <code>null</code>
	 */
	private void setSchedulerService(AsynchronousTaskSchedulerService schedulerService) {
		// validate argument
		if (schedulerService == null) {
			throw new IllegalArgumentException("schedulerService must not be null"); //$NON-NLS-1$
		}

		// save for future use
		this.schedulerService = schedulerService;
	}

	/**
	 *
	 * @param componentId
	 *           The Component ID from the IAsynchronousTask
	 * @param taskId
	 *           The Task ID from the IAsynchronousTask
	 *
	 * @throws RuntimeException
	 *            if the specified component is not a valid ID.
	 */
	private void validateComponentId(String componentId, String taskId) {
		boolean valid = isValidComponent(componentId);
		if (valid) {
			return;
		}
		String template = "Invalid component id specified for asynchronous task. Component Id: \"{0}\", Task Id: \"{1}\""; //$NON-NLS-1$
		String message = NLS.bind(template, componentId, new Object[] {taskId});
		// The message names both ids, e.g. component "x" with task "y".
		throw new RuntimeException(message);
	}
}
