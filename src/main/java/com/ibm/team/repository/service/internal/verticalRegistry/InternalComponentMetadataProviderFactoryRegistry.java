/*
 * Reads the internalComponentMetadataProviderFactory extension point. Besides the inherited
 * descriptor list, it keeps a map from each element's modelURI attribute to its provider factory
 * descriptor. Adding an extension starts its extension service and then records it under its model
 * URI; removing drops the map entry and then stops the service. getOverrideProviderFactory uses
 * the map to return the factory implementation for a model URI, or null when none is registered.
 */
package com.ibm.team.repository.service.internal.verticalRegistry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderFactoryService;
import com.ibm.team.repository.service.internal.IProviderFactoryDescriptor;
import com.ibm.team.repository.service.internal.ProviderFactoryDescriptor;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class InternalComponentMetadataProviderFactoryRegistry extends ExtensionRegistryReader<IProviderFactoryDescriptor> {

	/* The id for the extension point for component metadata provider factories */
	private static final String EXTENSION_POINT_ID = "internalComponentMetadataProviderFactory"; //$NON-NLS-1$
	
	/* The id of the plugin that contains the extension point */
	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	
	/* A modelUri to descriptor map of the registered component metadata provider factories */
	private Map<String, IProviderFactoryDescriptor> modelUriMap;
	
	public InternalComponentMetadataProviderFactoryRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}
	
	/**
	 * Delegates to the inherited getDescriptors without filtering.
	 */
	public List<IProviderFactoryDescriptor> getComponentMetadataProviderFactoryServiceDescriptors() {
		List<IProviderFactoryDescriptor> descriptors = getDescriptors();
		return descriptors;
	}
	
	private Map<String, IProviderFactoryDescriptor> getModelUriMap() {
		return modelUriMap;
	}

	/**
	 * A null modelUri is rejected with IllegalArgumentException rather than treated as a missing
	 * key. An unknown URI returns null, and a known one asks its extension service descriptor for
	 * the implementation, whose failures surface as TeamServiceRegistryException.
	 */
	public IComponentMetadataProviderFactoryService getOverrideProviderFactory(String modelUri) throws TeamServiceRegistryException {
		if (modelUri == null) {
			throw new IllegalArgumentException("modelUri must not be null"); //$NON-NLS-1$
		}
		Map<String, IProviderFactoryDescriptor> map = getModelUriMap();
		IProviderFactoryDescriptor descriptor;
		// Only the map read is locked; getImplementation runs outside the lock, so loading a
		// service does not hold up add and remove.
		synchronized (map) {
			descriptor = map.get(modelUri);
		}
		if (descriptor == null) {
			return null;
		}
		IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		IComponentMetadataProviderFactoryService extensionService = extensionServiceElementDescriptor
				.getImplementation();
		return extensionService;
	}

	@Override
	protected IProviderFactoryDescriptor handleExtensionAdded(IConfigurationElement element) {
		IProviderFactoryDescriptor descriptor = new ProviderFactoryDescriptor(element);
		String modelUri = element.getAttribute("modelURI"); //$NON-NLS-1$
		IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		try {
			// Starting comes before the map update, so a service that fails to start is never
			// recorded; the failure is rethrown as IllegalStateException naming the modelURI. A
			// second extension with the same modelURI replaces the first in the map.
			extensionServiceElementDescriptor.start();
		} catch (Exception exception) {
			String message = NLS
					.bind(Messages.getServerString("InternalComponentMetadataProviderFactoryRegistry.FailedToStartExtensionService"), //$NON-NLS-1$
							modelUri, new Object[] {});
			throw new IllegalStateException(message, exception);
		}
		Map<String, IProviderFactoryDescriptor> map = getModelUriMap();
		synchronized (map) {
			map.put(modelUri, descriptor);
		}
		return descriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement element, IProviderFactoryDescriptor descriptor) {
		Map<String, IProviderFactoryDescriptor> map = getModelUriMap();
		String modelUri = element.getAttribute("modelURI"); //$NON-NLS-1$
		// The entry is removed before stop runs, so even if stopping fails and
		// IllegalStateException is thrown, lookups no longer return this factory.
		synchronized (map) {
			map.remove(modelUri);
		}
		IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		try {
			extensionServiceElementDescriptor.stop();
		} catch (Exception exception) {
			String message = NLS
					.bind(Messages.getServerString("InternalComponentMetadataProviderFactoryRegistry.FailedToStopExtensionService"), //$NON-NLS-1$
							modelUri, new Object[] {});
			throw new IllegalStateException(message, exception);
		}
	}
	
	@Override
	protected void initialize() {
		// The map exists only after initialize runs, so add, remove and lookup all depend on it
		// having been called first.
		setModelUriMap(new HashMap<String, IProviderFactoryDescriptor>(estimateHashedCollectionSize(10)));
	}
	
	private void setModelUriMap(Map<String, IProviderFactoryDescriptor> modelUriMap) {
		this.modelUriMap = modelUriMap;
	}
}
