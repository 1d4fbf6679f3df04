package com.ibm.team.repository.service.internal.registry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.InvalidRegistryObjectException;

/**
 * Wrapping extension for providing translation of configuration element
 * attributes.
 * 
 */
public class ClientLocalizingExtension implements IExtension {

    /**
     * Left visible to the package so that ClientLocalizingExtensionPoint can match wrappers
     * against underlying extensions by equality.
     */
    protected final IExtension fUnderlying;

    private final List<IConfigurationElement> fElements;

    /**
     * Create a new extension
     * 
     * @param underlyingExtension
     *            the platform extension
     * @throws IllegalArgumentException
     *             if <code>underlyingExtension</code> is <code>null</code>
     */
    public ClientLocalizingExtension(final IExtension underlyingExtension) {
	super();
	if (underlyingExtension == null) {
	    throw new IllegalArgumentException(
		    "underlyingExtension may not be null"); //$NON-NLS-1$
	}
	// Top-level configuration elements are wrapped once here, with this wrapper as their parent,
	// so their getDeclaringExtension returns the wrapper rather than the platform extension. Later
	// changes to the underlying elements are not reflected.
	fUnderlying = underlyingExtension;
	final IConfigurationElement[] underlyingElements = fUnderlying
		.getConfigurationElements();
	fElements = new ArrayList<IConfigurationElement>();
	for (int i = 0; i < underlyingElements.length; i++) {
	    final IConfigurationElement wrappedElement = new ClientLocalizingConfigurationElement(
		    underlyingElements[i], this);
	    fElements.add(wrappedElement);
	}
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#getConfigurationElements()
     * @return all configuration elements
     */
    public IConfigurationElement[] getConfigurationElements()
	    throws InvalidRegistryObjectException {
	// A new array on every call, so callers cannot change the internal list.
	return fElements
		.toArray(new IConfigurationElement[fElements.size()]);
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#getContributor()
     * @return the plugin contributing this extension
     * @throws InvalidRegistryObjectException
     *             if the registry is invalid
     */
    public IContributor getContributor() throws InvalidRegistryObjectException {
	// All descriptive members delegate to the underlying extension. Only configuration elements go
	// through the localizing wrappers.
	return fUnderlying.getContributor();
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#getDeclaringPluginDescriptor()
     * @return the plugin descriptor declaring this extension
     * @throws InvalidRegistryObjectException
     *             if the registry is invalid
     */
    public IPluginDescriptor getDeclaringPluginDescriptor()
	    throws InvalidRegistryObjectException {
	return null; // the registry no longer carries plug-in descriptors
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#getExtensionPointUniqueIdentifier()
     * @throws InvalidRegistryObjectException
     *             if the registry is invalid
     */
    public String getExtensionPointUniqueIdentifier()
	    throws InvalidRegistryObjectException {
	return fUnderlying.getExtensionPointUniqueIdentifier();
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#getLabel()
     * @throws InvalidRegistryObjectException
     *             if the registry is invalid
     */
    public String getLabel() throws InvalidRegistryObjectException {
	return fUnderlying.getLabel();
    }

    public String getLabel(String locale) throws InvalidRegistryObjectException {
	return fUnderlying.getLabel(locale);
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#getNamespace()
     * @throws InvalidRegistryObjectException
     *             if the registry is invalid
     */
    public String getNamespace() throws InvalidRegistryObjectException {
	return fUnderlying.getNamespace();
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#getNamespaceIdentifier()
     * @throws InvalidRegistryObjectException
     *             if the registry is invalid
     */
    public String getNamespaceIdentifier() throws InvalidRegistryObjectException {
	return fUnderlying.getNamespaceIdentifier();
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#getSimpleIdentifier()
     * @throws InvalidRegistryObjectException
     *             if the registry is invalid
     */
    public String getSimpleIdentifier() throws InvalidRegistryObjectException {
	return fUnderlying.getSimpleIdentifier();
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#getUniqueIdentifier()
     * @throws InvalidRegistryObjectException
     *             if the registry is invalid
     */
    public String getUniqueIdentifier() throws InvalidRegistryObjectException {
	return fUnderlying.getUniqueIdentifier();
    }

    /**
     * @see org.eclipse.core.runtime.IExtension#isValid()
     */
    public boolean isValid() {
	return fUnderlying.isValid();
    }

}
