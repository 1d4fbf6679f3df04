package com.ibm.team.repository.service.internal.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.InvalidRegistryObjectException;

/**
 * Wraps an extension point, keeping its extensions as localizing wrappers. Every wrapper is in
 * fAllExtensions, and only the ones with a non-null unique identifier are also in fExtensionsById.
 */
public class ClientLocalizingExtensionPoint implements IExtensionPoint {

	private final IExtensionPoint fUnderlying;

	private final Map<String, IExtension> fExtensionsById;
	private final List<IExtension> fAllExtensions;
	private final String fCachedNamespace;
	private final String fCachedSimpleIdentifier;
	
	/**
	 * Create a new extension point
	 * 
	 * @param underlyingExtensionPoint the underlying extension point
	 * @throws IllegalArgumentException if <code>underlyingExtensionPoint</code> is <code>null</code>
	 */
	public ClientLocalizingExtensionPoint(final IExtensionPoint underlyingExtensionPoint) {
		super();
		if (underlyingExtensionPoint == null) {
			throw new IllegalArgumentException("underlyingExtensionPoint may not be null"); //$NON-NLS-1$
		}
		fUnderlying = underlyingExtensionPoint;
		final IExtension[] extensions = fUnderlying.getExtensions();
		fExtensionsById = new HashMap<String, IExtension>();
		fAllExtensions = new ArrayList<IExtension>();
		for (int i = 0; i < extensions.length; i++) {
			addExtension(extensions[i]);
		}
		
		// The namespace and simple identifier are read once so that the cached getters still
		// answer after the underlying point stops being valid.
		fCachedNamespace = fUnderlying.getNamespaceIdentifier();
		fCachedSimpleIdentifier = fUnderlying.getSimpleIdentifier();
		
	}

	/**
	 * Ensure that the specified extension is wrapped and present in the lists of extensions
	 * @param underlyingExtension
	 * @return the wrapping extension
	 */
	protected synchronized ClientLocalizingExtension addExtension(final IExtension underlyingExtension) {
		// Adding is idempotent. An extension already wrapped returns its existing wrapper, so a
		// repeated add does not create duplicates.
		ClientLocalizingExtension existing = getWrappedExtension(underlyingExtension);
		if (existing != null) {
			return existing;
		}
		final ClientLocalizingExtension wrappedExtension = new ClientLocalizingExtension(
				underlyingExtension);
		final String extensionId = wrappedExtension.getUniqueIdentifier();
		// Extensions without an identifier are reachable only through the list, never by id.
		if (extensionId != null) {
			fExtensionsById.put(extensionId, wrappedExtension);
		}
		fAllExtensions.add(wrappedExtension);

		return wrappedExtension;
	}

	/**
	 * Get the wrapping extension for the specified underlying one, or <code>null</code> if this
	 * extension point does not provide the underlying one.
	 * @param underlyingExtension
	 * @return the wrapped extension or <code>null</code>
	 */
	protected synchronized ClientLocalizingExtension getWrappedExtension(final IExtension underlyingExtension) {
		ClientLocalizingExtension existing = null;
		final String uniqueIdentifier = underlyingExtension.getUniqueIdentifier();
		// Without an identifier, the match is found by scanning the list and comparing the
		// underlying extensions with equals. With an identifier, only the id map is consulted.
		if (uniqueIdentifier == null) {
			for (final Iterator iterator = fAllExtensions.iterator(); iterator.hasNext();) {
				final ClientLocalizingExtension extension = (ClientLocalizingExtension) iterator.next();
				if (extension.fUnderlying.equals(underlyingExtension)) {
					existing = extension;
					break;
				}
			}
		}
		else {
			existing = (ClientLocalizingExtension) getExtension(uniqueIdentifier);
		}
		return existing;
	}
	
	/**
	 * Remove the extension, returns <code>true</code> if the extension point changed as a 
	 * result of this operation
	 * @param extension
	 * @return <code>true</code> if the extension point changed as a result of this operation
	 */
	protected synchronized boolean removeExtension(IExtension extension) {
		// Accepts either a wrapper or a platform extension, and works on the underlying one in
		// both cases.
		if (extension instanceof ClientLocalizingExtension) {
			extension = ((ClientLocalizingExtension) extension).fUnderlying;
		}
		boolean removed = false;
		if (extension != null) {
			// All list entries wrapping an equal extension are removed, not only the first.
			for (final Iterator iterator = fAllExtensions.iterator(); iterator.hasNext();) {
				final ClientLocalizingExtension wrappedExtension = (ClientLocalizingExtension) iterator.next();
				if (wrappedExtension.fUnderlying.equals(extension)) {
					iterator.remove();
					removed = true;
				}
			}
			// The id entry is removed by identifier alone. It reports a change even if the list
			// held no match.
			final String extensionId = extension.getUniqueIdentifier();
			if (extensionId != null) {
				if (fExtensionsById.remove(extensionId) != null) {
					removed = true;
				}
			}
		}
		return removed;
	}
	
	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getConfigurationElements()
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 * @return a list of all configuration elements contributed to this extension point
	 */
	public IConfigurationElement[] getConfigurationElements()
			throws InvalidRegistryObjectException {
		// Configuration elements are gathered from a snapshot of the extensions taken under the
		// lock, in extension order and then element order. They are the wrapped, translating
		// elements.
		final List<IConfigurationElement> allElements = new ArrayList<IConfigurationElement>();
		final IExtension[] extensions = getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			final IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				allElements.add(elements[j]);
			}
		}
		return allElements.toArray(new IConfigurationElement[allElements.size()]);
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getContributor()
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 * @return the plugin contributing this extension point
	 */
	public IContributor getContributor() throws InvalidRegistryObjectException {
		return fUnderlying.getContributor();
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getDeclaringPluginDescriptor()
	 * @return the plugin descriptor declaring this extension point
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public IPluginDescriptor getDeclaringPluginDescriptor()
			throws InvalidRegistryObjectException {
		return null; // the registry no longer carries plug-in descriptors
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getExtension(java.lang.String)
	 * @return the extension with the given identifier or <code>null</code>
	 * @param extensionId identifier of an extension
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public synchronized IExtension getExtension(String extensionId)
			throws InvalidRegistryObjectException {
		return fExtensionsById.get(extensionId);
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getExtensions()
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 * @return all extensions contributed to this point
	 */
	public synchronized IExtension[] getExtensions() throws InvalidRegistryObjectException {
		return fAllExtensions.toArray(new IExtension[fAllExtensions.size()]);
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getLabel()
	 * @return the label of this extension point
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getLabel() throws InvalidRegistryObjectException {
		return fUnderlying.getLabel();
	}

	public String getLabel(String locale) throws InvalidRegistryObjectException {
		return fUnderlying.getLabel(locale);
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getNamespace()
	 * @return the namespace of the plugin declaring this extension point
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getNamespace() throws InvalidRegistryObjectException {
		return fUnderlying.getNamespace();
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getNamespaceIdentifier()
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getNamespaceIdentifier() throws InvalidRegistryObjectException {
		return fUnderlying.getNamespaceIdentifier();
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getSchemaReference()
	 * @return the schema reference of this extension point or <code>null</code>
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getSchemaReference() throws InvalidRegistryObjectException {
		return fUnderlying.getSchemaReference();
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getSimpleIdentifier()
	 * @return the simple identifier of this extension point
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getSimpleIdentifier() throws InvalidRegistryObjectException {
		return fUnderlying.getSimpleIdentifier();
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#getUniqueIdentifier()
	 * @return the unique identifier of this extension point
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getUniqueIdentifier() throws InvalidRegistryObjectException {
		return fUnderlying.getUniqueIdentifier();
	}

	/**
	 * @see org.eclipse.core.runtime.IExtensionPoint#isValid()
	 */
	public boolean isValid() {
		return fUnderlying.isValid();
	}

	/**
	 * Get the extension point unique identifier without looking in the actual registry.
	 * 
	 * @return extension point id
	 */
	public String getCachedUniqueIdentifier() {
		// Built without touching the registry. If the namespace is null the result starts with
		// "null", for example "null.point".
		return new StringBuilder(String.valueOf(fCachedNamespace)).append('.').append(fCachedSimpleIdentifier).toString();
	}
	
	/**
	 * Get the extension point namespace identifier without looking in the actual registry.
	 * 
	 * @return the namespace identifier of this extension point
	 */
	public String getCachedNamespace() {
		return fCachedNamespace;
	}
}
