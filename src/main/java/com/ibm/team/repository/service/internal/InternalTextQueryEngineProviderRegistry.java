/*
 * Tracks text query engine provider descriptors, one per extension configuration element, as the
 * ExtensionReader base reports extensions being added and removed. When an element is added, a
 * descriptor is built from it, stored in the map unless that element is already present, and its
 * extension service is started. When an element is removed, the descriptor is taken out of the map
 * and its service is stopped. Every map access locks the map itself, and readers get a copied list
 * rather than the live values.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionReader;
import com.ibm.team.repository.service.internal.textsearch.IInternalTextQueryEngineProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class representing the registry for <code>IInternalTextQueryEngineProvider</code> extensions.
 */
public class InternalTextQueryEngineProviderRegistry extends ExtensionReader {
	
	/**
	 * Records descriptors rejected at construction and extension services that fail to start or
	 * stop.
	 */
	private static final Log LOGGER = LogFactory.getLog(InternalTextQueryEngineProviderRegistry.class);
	
	/**
	 * Passed with PLUGIN_ID to the ExtensionReader constructor to name the extension point this
	 * registry reads.
	 */
	private static final String	EXTENSION_POINT_ID = "internalTextQueryEngineProvider"; //$NON-NLS-1$
	
	private static final String	PLUGIN_ID = "com.ibm.team.repository.service";//$NON-NLS-1$
	/*
	 * Descriptors keyed by the configuration element they were created from.
	 */
	private Map<IConfigurationElement, IInternalTextQueryEngineProviderDescriptor> internalTextQueryEngineProviderDescriptorsMap;
	
	/**
	 * Creates an internalTextQueryEngineProvider registry.
	 */
	public InternalTextQueryEngineProviderRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
		// Initial capacity 17. Every later access synchronizes on this map instance, so the field
		// must not be replaced once requests are served.
		setInternalTextQueryEngineProviderDescriptorsMap(new HashMap<IConfigurationElement, IInternalTextQueryEngineProviderDescriptor>(17));
	}
	
	/**
	 * Returns a list of <code>IInternalTextQueryEngineProviderDescriptor</code> objects loaded from the 
	 * Eclipse extension registry.
	 * @return list of <code>IInternalTextQueryEngineProviderDescriptor</code> objects.
	 */
	public List<IInternalTextQueryEngineProviderDescriptor> getInternalTextQueryEngineProviderDescriptors() {
		Map<IConfigurationElement, IInternalTextQueryEngineProviderDescriptor> map = getInternalTextQueryEngineProviderDescriptorsMap();
		// Takes the same monitor as the add and remove handlers, so the copy never sees a map in
		// the middle of a change.
		synchronized (map) {
			Collection<IInternalTextQueryEngineProviderDescriptor> collection = map.values();
			int size = collection.size();
			ArrayList<IInternalTextQueryEngineProviderDescriptor> list = new ArrayList<IInternalTextQueryEngineProviderDescriptor>(size);
			// Copies into a new list so callers can iterate without holding the lock. Later
			// additions and removals do not show up in a list already returned.
			list.addAll(collection);
			return list;
		}
	}
	
	private Map<IConfigurationElement, IInternalTextQueryEngineProviderDescriptor> getInternalTextQueryEngineProviderDescriptorsMap() {
		return internalTextQueryEngineProviderDescriptorsMap;
	}
	
	/**
	 * @see com.ibm.team.repository.common.util.ExtensionReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected boolean handleExtensionAdded(IConfigurationElement configurationElement) {
		IInternalTextQueryEngineProviderDescriptor internalTextQueryEngineProviderDescriptor;
		try {
			// A malformed element surfaces as IllegalArgumentException. Its message is logged and
			// false is returned, and nothing is added to the map.
			internalTextQueryEngineProviderDescriptor = new InternalTextQueryEngineProviderDescriptor(configurationElement);
		} catch (IllegalArgumentException iae) {
			String message = iae.getMessage();
			LOGGER.error(message);
			return false;
		}
		Map<IConfigurationElement, IInternalTextQueryEngineProviderDescriptor> map = getInternalTextQueryEngineProviderDescriptorsMap();
		synchronized (map) {
			// On a duplicate element the existing descriptor is kept. The new one is discarded and
			// its service is never started.
			if (map.containsKey(configurationElement)) {
				return false;
			}
			map.put(configurationElement, internalTextQueryEngineProviderDescriptor);
		}
		IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> descriptor = internalTextQueryEngineProviderDescriptor.getExtensionServiceElementDescriptor();
		try {
			// Start runs outside the lock, so readers of the map are not held up by it. Any
			// exception is logged with its stack trace and reported as false.
			descriptor.start();
		} catch (Exception e) {
			String message = e.getMessage();
			LOGGER.error(message, e);
			return false;
		}
		return true;
	}
	
	/**
	 * @see com.ibm.team.repository.common.util.ExtensionReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected boolean handleExtensionRemoved(IConfigurationElement configurationElement) {
		Map<IConfigurationElement, IInternalTextQueryEngineProviderDescriptor> map = getInternalTextQueryEngineProviderDescriptorsMap();
		IInternalTextQueryEngineProviderDescriptor internalTextQueryEngineProviderDescriptor;
		synchronized (map) {
			// The lookup and the removal happen in one locked step, so two removals of the same
			// element cannot both reach stop. An unknown element returns false.
			internalTextQueryEngineProviderDescriptor = map.remove(configurationElement);
			if (internalTextQueryEngineProviderDescriptor == null) {
				return false;
			}
		}
		IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> descriptor = internalTextQueryEngineProviderDescriptor.getExtensionServiceElementDescriptor();
		try {
			// Stop runs after the descriptor has already left the map, so a failing stop is logged
			// but does not put the descriptor back.
			descriptor.stop();
		} catch (Exception e) {
			String message = e.getMessage();
			LOGGER.error(message, e);
			return false;
		}
		return true;
	}
	
	private void setInternalTextQueryEngineProviderDescriptorsMap(
			Map<IConfigurationElement, IInternalTextQueryEngineProviderDescriptor> internalTextQueryEngineProviderDescriptorsMap) {
		this.internalTextQueryEngineProviderDescriptorsMap = internalTextQueryEngineProviderDescriptorsMap;
	}
	
}
