/*
 * Reads the verifiers extension point of the repository service plug-in and turns each added
 * configuration element into a RepositoryVerifierDescriptor. That descriptor's extension service
 * is started on add and stopped on remove. Callers get verifier implementations from the current
 * descriptor list, either as a plain collection or keyed by each descriptor's component id.
 * Lookups resolve implementations on every call rather than caching them. An implementation that
 * fails to load is logged and left out instead of aborting the whole result.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.verifiers.nls.Messages;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class RepositoryVerifierRegistry extends
		ExtensionRegistryReader<IRepositoryVerifierDescriptor> {

	private static final String NLS_FAILED_TO_GET_IMPLEMENTATION = "RepositoryVerifierRegistry.FailedToGetImplementation"; //$NON-NLS-1$

	private static final String EXTENSION_POINT_ID = "verifiers"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	/**
	 * Shared instance; the constructor is public, so further instances can also be created.
	 */
	public static final RepositoryVerifierRegistry INSTANCE = new RepositoryVerifierRegistry();

	public RepositoryVerifierRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	public List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> getExtensionServiceElementDescriptors() {
		List<IRepositoryVerifierDescriptor> descriptors = getDescriptors();
		int size = descriptors.size();
		// Presized to the descriptor count; the result keeps the order returned by getDescriptors,
		// with one entry per descriptor.
		List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> list = new ArrayList<IExtensionServiceElementDescriptor<IRepositoryVerifier>>(
				size);
		for (IRepositoryVerifierDescriptor descriptor : descriptors) {
			IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = descriptor
					.getExtensionServiceElementDescriptor();
			list.add(extensionServiceElementDescriptor);
		}
		return list;
	}

	public Collection<IRepositoryVerifier> getRepositoryVerifiers() {
		List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> descriptors = getExtensionServiceElementDescriptors();
		int size = descriptors.size();
		Collection<IRepositoryVerifier> verifiers = new ArrayList<IRepositoryVerifier>(
				size);
		for (IExtensionServiceElementDescriptor<IRepositoryVerifier> descriptor : descriptors) {
			try {
				IRepositoryVerifier verifier = descriptor.getImplementation();
				// A null implementation is dropped silently, while a registry failure is logged
				// and skipped, so one bad extension does not hide the rest.
				if (verifier == null) {
					continue;
				}
				verifiers.add(verifier);
			} catch (TeamServiceRegistryException exception) {
				logFailedToGetImplementation(descriptor, exception);
			}
		}
		return verifiers;
	}

	public Map<String, IRepositoryVerifier> getRepositoryVerifiersWithComponentId() {
		List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> descriptors = getExtensionServiceElementDescriptors();
		int size = descriptors.size();
		// Initial capacity is twice the descriptor count plus one, e.g. 3 descriptors give an
		// initial capacity of 7.
		Map<String, IRepositoryVerifier> verifiers = new HashMap<String, IRepositoryVerifier>(
				size * 2 + 1);
		for (IExtensionServiceElementDescriptor<IRepositoryVerifier> descriptor : descriptors) {
			try {
				IRepositoryVerifier verifier = descriptor.getImplementation();
				if (verifier == null) {
					continue;
				}
				String componentId = descriptor.getComponentIdAttribute();
				// Two descriptors with the same component id leave only the later one in the map,
				// since put replaces the earlier value.
				verifiers.put(componentId, verifier);
			} catch (TeamServiceRegistryException exception) {
				logFailedToGetImplementation(descriptor, exception);
			}
		}
		return verifiers;
	}

	private void logFailedToGetImplementation(
			IExtensionServiceElementDescriptor<IRepositoryVerifier> descriptor,
			TeamServiceRegistryException exception) {
		String implementationClass = descriptor
				.getImplementationClassAttribute();
		String pattern = Messages.getString(NLS_FAILED_TO_GET_IMPLEMENTATION);
		String message = NLS.bind(pattern, implementationClass,
				new Object[] {});
		logError(message, exception);
	}

	/**
	 * Builds the full component-id map on each call, which loads every verifier implementation,
	 * then returns the one for componentId or null when none is registered under it.
	 */
	public IRepositoryVerifier getRepositoryVerifier(String componentId) {
		Map<String, IRepositoryVerifier> repositoryVerifiers = getRepositoryVerifiersWithComponentId();
		if (repositoryVerifiers != null) {
			return repositoryVerifiers.get(componentId);
		}
		return null;
	}

	@Override
	protected IRepositoryVerifierDescriptor handleExtensionAdded(
			IConfigurationElement element) throws Exception {
		// The extension service is started before the descriptor is handed back, and any exception
		// from construction or start propagates out of this method.
		IRepositoryVerifierDescriptor descriptor = new RepositoryVerifierDescriptor(
				element);
		IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.start();
		return descriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement element,
			IRepositoryVerifierDescriptor descriptor) throws Exception {
		IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		// Stops the service started in handleExtensionAdded; exceptions from stop are not caught
		// here.
		extensionServiceElementDescriptor.stop();
	}
}
