/*
 * Keeps data migration handler contributions, each wrapped in a descriptor built from an extension
 * configuration element, in two maps: one by configuration element holding every accepted
 * contribution, one by component id holding only those that declare an id. handleExtensionAdded
 * fills both maps and then starts the service descriptor, and handleExtensionRemoved empties them
 * and stops it. Lookups turn descriptors into handler implementations on each call. Lookups and
 * additions lock the map object they touch.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionReader;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class DataMigrationHandlerRegistry extends ExtensionReader {
	
	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	private static final String DATA_MIGRATION_EXTENSION_POINT = "datamigration"; //$NON-NLS-1$
	
	/**
	 * Shared instance; the constructor is public as well, so a separately built registry keeps its
	 * own maps.
	 */
	public static final DataMigrationHandlerRegistry INSTANCE = new DataMigrationHandlerRegistry();
	
	private static final Log LOGGER = LogFactory.getLog(DataMigrationHandlerRegistry.class);
	/**
	 * Component id to descriptor; a later contribution with an id already present replaces the
	 * earlier entry.
	 */
	private Map<String, IDataMigrationHandlerDescriptor> dataMigrationHandlerDescriptorsByComponentId;
	/**
	 * Every accepted contribution, with or without a component id; getDataMigrationHandlers reads
	 * from this map, and removal is keyed by it.
	 */
	private Map<IConfigurationElement, IDataMigrationHandlerDescriptor> dataMigrationHandlerDescriptorsByConfigurationElement;

	public DataMigrationHandlerRegistry() {
		super(PLUGIN_ID, DATA_MIGRATION_EXTENSION_POINT);
		// Both maps are created here with initial capacity 31, so the getters never return null.
		setDataMigrationHandlerDescriptorsByComponentId(new HashMap<String, IDataMigrationHandlerDescriptor>(31));
		setDataMigrationHandlerDescriptorsByConfigurationElement(new HashMap<IConfigurationElement, IDataMigrationHandlerDescriptor>(31));
	}
	
	/**
	 * Obtain the migration handler.
	 * 
	 * @returns the migration handler; <code>null</code> if no migration handler for specified component id
	 */
	public IDataMigrationHandler getDataMigrationHandler(String componentId) {
		// A null id is rejected, so a null result below means only that no descriptor is
		// registered for the id.
		if (componentId == null)
			throw new IllegalArgumentException(Messages.getServerString("DataMigrationHandlerRegistry.PackakgeURIMustNotBeNull")); //$NON-NLS-1$
		Map<String, IDataMigrationHandlerDescriptor> map = getDataMigrationHandlersByComponentId();
		IDataMigrationHandlerDescriptor descriptor;
		synchronized (map) {
			descriptor = map.get(componentId);
		}
		if (descriptor == null)
			return null;
		// Can still be null when the descriptor yields no implementation or loading it fails.
		IDataMigrationHandler handler = getDataMigrationHandler(descriptor);
		return handler;
	}

	/**
	 * Obtain a list of migration handlers.
	 *
	 * @returns a list of migration handlers; if there are no
	 * migration handlers in the local cache, an empty list is returned.
	 */
	public List<IDataMigrationHandler> getDataMigrationHandlers() {
		Map<IConfigurationElement, IDataMigrationHandlerDescriptor> map = getDataMigrationHandlerDescriptorsByConfigurationElement();
		// Iteration and handler creation both run under the lock, so an add or remove on another
		// thread waits instead of changing the map mid-iteration.
		synchronized (map) {
			Collection<IDataMigrationHandlerDescriptor> values = map.values();
			int size = values.size();
			List<IDataMigrationHandler> handlers = new ArrayList<IDataMigrationHandler>(size);
			for (IDataMigrationHandlerDescriptor descriptor : values) {
				IDataMigrationHandler handler = getDataMigrationHandler(descriptor);
				// Unresolvable handlers are dropped, so the list can be shorter than the map; with
				// three descriptors and one failing, two handlers are returned.
				if (handler == null)
					continue;
				handlers.add(handler);
			}
			return handlers;
		}
	}

	/**
	 * Gets the implementation from the service descriptor and names it with the descriptor's name
	 * attribute, on every call. A registry exception is logged, not thrown, and the result is then
	 * null.
	 */
	private IDataMigrationHandler getDataMigrationHandler(IDataMigrationHandlerDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor =
			descriptor.getExtensionServiceElementDescriptor();
		IDataMigrationHandler handler = null;
		try {
			handler = extensionServiceElementDescriptor
			.getImplementation();
			if (handler == null) {
				return null;
			}
			
			String name = descriptor.getNameAttribute();
			
			handler.setName(name);
			
			
		}
		catch (TeamServiceRegistryException exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
		}
		return handler;
	}

	private Map<String, IDataMigrationHandlerDescriptor> getDataMigrationHandlersByComponentId() {
		return dataMigrationHandlerDescriptorsByComponentId;
	}
	
	/**
	 * Returns true only when the descriptor is built, has a service descriptor, and starting it
	 * succeeds.
	 */
	protected boolean handleExtensionAdded(IConfigurationElement configurationElement) {
		IDataMigrationHandlerDescriptor descriptor = null;
		try {
			// A malformed element makes the constructor throw IllegalArgumentException; it is
			// logged with a generic message and nothing is registered.
			descriptor = new DataMigrationHandlerDescriptor(configurationElement);
		}
		catch (IllegalArgumentException exception) {
			String message = Messages.getServerString("DataMigrationHandlerRegistry.IllegalExtensionDetected"); //$NON-NLS-1$
			LOGGER.error(message);
			return false;
		}
		IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor =
			descriptor.getExtensionServiceElementDescriptor();
		if (extensionServiceElementDescriptor == null) {
			String message = Messages.getServerString("DataMigrationHandlerRegistry.IllegalExtensionDetected"); //$NON-NLS-1$
			LOGGER.error(message);
			return false;
		}
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		// Without a component id the descriptor goes only into the element map, so
		// getDataMigrationHandlers finds it but lookup by id never does.
		if (componentId != null) {
			Map<String, IDataMigrationHandlerDescriptor> migrationHandlerByComponentId = getDataMigrationHandlersByComponentId();
			synchronized (migrationHandlerByComponentId) {
				// With two elements both declaring id X, the second put wins here while both stay
				// in the element map.
				migrationHandlerByComponentId.put(componentId, descriptor);
			}
		}
		Map<IConfigurationElement, IDataMigrationHandlerDescriptor> migrationHandlerDescriptorsByConfigurationElement =
			getDataMigrationHandlerDescriptorsByConfigurationElement();
		synchronized (migrationHandlerDescriptorsByConfigurationElement) {
			migrationHandlerDescriptorsByConfigurationElement.put(configurationElement, descriptor);
		}
		try {
			// Start runs after both puts, so if it throws the descriptor stays registered and
			// false is returned.
			extensionServiceElementDescriptor.start();
			return true;
		}
		catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
			return false;
		}
	}
	
	protected boolean handleExtensionRemoved(IConfigurationElement configurationElement) {
		IDataMigrationHandlerDescriptor descriptor;
		Map<IConfigurationElement, IDataMigrationHandlerDescriptor> migrationHandlerDescriptorsByConfigurationElement =
			getDataMigrationHandlerDescriptorsByConfigurationElement();
		synchronized (migrationHandlerDescriptorsByConfigurationElement) {
			descriptor =
				migrationHandlerDescriptorsByConfigurationElement.remove(configurationElement);
			if (descriptor == null)
				return false;
		}
		IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor =
			descriptor.getExtensionServiceElementDescriptor();
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		if (componentId != null) {
			Map<String, IDataMigrationHandlerDescriptor> migrationHandlersByPackageURIs =
				getDataMigrationHandlersByComponentId();
			// Removes whatever descriptor now holds this id; if none does, false is returned
			// before stop is called.
			Object value = migrationHandlersByPackageURIs.remove(componentId);
			if (value == null)
				return false;
		}
		try {
			extensionServiceElementDescriptor.stop();
			return true;
		}
		catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
			return false;
		}
	}

	private Map getDataMigrationHandlerDescriptorsByConfigurationElement() {
		return dataMigrationHandlerDescriptorsByConfigurationElement;
	}

	private void setDataMigrationHandlerDescriptorsByConfigurationElement(Map migrationHandlerDescriptorsByConfigurationElement) {
		this.dataMigrationHandlerDescriptorsByConfigurationElement =
			migrationHandlerDescriptorsByConfigurationElement;
	}

	private void setDataMigrationHandlerDescriptorsByComponentId(
			Map<String, IDataMigrationHandlerDescriptor> migrationHandlerDescriptorsByPackageURI) {
		this.dataMigrationHandlerDescriptorsByComponentId = migrationHandlerDescriptorsByPackageURI;
	}
}
