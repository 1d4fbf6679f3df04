package com.ibm.team.repository.service.internal.registry;

import com.ibm.team.repository.service.ClientMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Wraps a registry configuration element so that attribute and element values starting with "%"
 * are looked up in the contributing bundle's resource bundles. Children are wrapped once, at
 * construction, so later changes to the underlying element's children are not seen.
 */
public class ClientLocalizingConfigurationElement implements IConfigurationElement {

	private final IConfigurationElement fUnderlying;

	private final Object fParent;

	private final Map<String, List<IConfigurationElement>> fChildrenByName;

	private final List<IConfigurationElement> fAllChildren;
	
	private List<Locale> fLocales;

	/**
	 * The parent must be an extension or another configuration element; any other value, including
	 * null, is rejected. A null parent fails with a NullPointerException from parent.getClass()
	 * rather than the IllegalArgumentException.
	 */
	public ClientLocalizingConfigurationElement(final IConfigurationElement underlyingElement, final Object parent) {
		super();
		if (underlyingElement == null) {
			throw new IllegalArgumentException("underlyingElement may not be null"); //$NON-NLS-1$
		}
		if (!(parent instanceof IExtension) && !(parent instanceof IConfigurationElement)) {
			throw new IllegalArgumentException(NLS.bind(
					"Configuration element parent must be either an extension or configuration element. Was: {0}", //$NON-NLS-1$
					parent.getClass()));
		}

		fUnderlying = underlyingElement;
		fParent = parent;
		fAllChildren = new ArrayList<IConfigurationElement>();
		fChildrenByName = new HashMap<String, List<IConfigurationElement>>();
		final IConfigurationElement[] underlyingElements = fUnderlying.getChildren();
		for (int i = 0; i < underlyingElements.length; i++) {
			// Each child gets this wrapper as its parent, so getDeclaringExtension can climb the
			// wrapped chain up to the wrapping extension.
			final IConfigurationElement wrappingElement = new ClientLocalizingConfigurationElement(
					underlyingElements[i], this);
			final String name = wrappingElement.getName();
			// Children are indexed by name in their original order, so getChildren(name) keeps
			// document order within each name.
			List<IConfigurationElement> elements = fChildrenByName.get(name);
			if (elements == null) {
				elements = new ArrayList<IConfigurationElement>();
				fChildrenByName.put(name, elements);
			}
			elements.add(wrappingElement);
			fAllChildren.add(wrappingElement);
		}
	}

	/**
	 * A value such as " %label " is trimmed to "label" and looked up. Values without a leading "%"
	 * come back unchanged, untrimmed, and null stays null.
	 */
	private String translate(final String key) {
		if (key != null) {
			String lookupKey = key.trim();
			if (lookupKey.startsWith("%")) { //$NON-NLS-1$
				lookupKey = lookupKey.substring(1).trim();
				if (lookupKey.length() > 0) {
					final Bundle contributingBundle = Platform.getBundle(fUnderlying.getNamespaceIdentifier());
					// Locales are tried in order, and the first bundle that has the key wins. A
					// bundle without the key falls through to the next locale.
					for (Enumeration<Locale> locales = getLocales(); locales.hasMoreElements();) {
						Locale locale = locales.nextElement();
						ResourceBundle bundle = ClientLocalizingExtensionRegistry.getResourceBundle(contributingBundle,
								locale.toString());
						if (bundle != null) {
							try {
								return bundle.getString(lookupKey);
							} catch (MissingResourceException e) {
								// continue to next bundle
							}
						}
					}
					// The JVM default locale is the last resort after the configured or client
					// locales.
					ResourceBundle bundle = ClientLocalizingExtensionRegistry.getResourceBundle(contributingBundle,
							Locale.getDefault().toString());
					if (bundle != null) {
						try {
							return bundle.getString(lookupKey);
						} catch (MissingResourceException e) {
							// continue with default behavior
						}
					}
				}
				// An unresolved key, or "%" with nothing after it, yields the key between
				// exclamation marks. For example, "%title" becomes "!title!" and "%" becomes "!!".
				return '!' + lookupKey + '!';
			}
		}
		return key;
	}

	/**
	 * Locales set through setLocales take precedence. Otherwise the client locales are read again
	 * on every translation.
	 */
	private Enumeration<Locale> getLocales() {
		if (fLocales != null) {
			return Collections.enumeration(fLocales);
		}
		return ClientMessages.getLocales();
	}
	
	/**
	 * Allows clients to set the locales to be used by this Configuration element
	 * to resolve localized key strings. If the locales are not specified, the
	 * locales associated with the appropriate client plugin are used.
	 * 
	 * @param locales a list of {@link Locale locales}
	 */
	public void setLocales(List<Locale> locales) {
		// A null list restores the default client locales. The list is kept by reference, so later
		// changes to it affect translation.
		fLocales = locales;
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#createExecutableExtension(java.lang.String)
	 * @param propertyName the name of the attribute or element that identifies the class.
	 * @return the executable extension itself
	 * @throws CoreException if an error occurs
	 */
	public Object createExecutableExtension(String propertyName) throws CoreException {
		return fUnderlying.createExecutableExtension(propertyName);
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getAttribute(java.lang.String)
	 * @param attrName the name of the attribute to retrieve
	 * @return the value of the attribute if localized, otherwise the raw value
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getAttribute(String attrName) throws InvalidRegistryObjectException {
		return translate(fUnderlying.getAttribute(attrName));
	}

	public String getAttribute(String attrName, String locale) throws InvalidRegistryObjectException {
		return getAttribute(attrName);
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getAttributeAsIs(java.lang.String)
	 * @see #getAttribute(String)
	 * @param name attribute name
	 * @return the value of the attribute or <code>null</code>
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getAttributeAsIs(String name) throws InvalidRegistryObjectException {
		// Unlike the platform contract, this translates the value; the raw "%key" is never
		// returned.
		return getAttribute(name);
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getAttributeNames()
	 * @return the names of all that attributes that were specified in this configuration element
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String[] getAttributeNames() throws InvalidRegistryObjectException {
		return fUnderlying.getAttributeNames();
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getChildren()
	 * @return this configuration element's children
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public IConfigurationElement[] getChildren() throws InvalidRegistryObjectException {
		return fAllChildren.toArray(new IConfigurationElement[fAllChildren.size()]);
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getChildren(java.lang.String)
	 * @param name the name of the children
	 * @return this configuration element's children whose name is <code>name</code>
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public IConfigurationElement[] getChildren(String name) throws InvalidRegistryObjectException {
		final List<IConfigurationElement> list = fChildrenByName.get(name);
		if (list != null) {
			return list.toArray(new IConfigurationElement[list.size()]);

		}
		return new IConfigurationElement[0];
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getContributor()
	 * @return the plugin that contributed this extension
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public IContributor getContributor() throws InvalidRegistryObjectException {
		return fUnderlying.getContributor();
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getDeclaringExtension()
	 * @return the extension that declared this configuration element
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public IExtension getDeclaringExtension() throws InvalidRegistryObjectException {
		// Climbs through configuration element parents until a non-element is reached, which the
		// constructor check ensures is an extension.
		Object parent = fParent;
		while (parent instanceof IConfigurationElement) {
			parent = ((IConfigurationElement) parent).getParent();
		}

		return (IExtension) parent;
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getName()
	 * @return the name of this configuration element
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getName() throws InvalidRegistryObjectException {
		return fUnderlying.getName();
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getNamespace()
	 * @return the namespace of the plugin contributing this configuration element
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getNamespace() throws InvalidRegistryObjectException {
		return fUnderlying.getNamespace();
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getNamespaceIdentifier()
	 * @return the namespace identifier of the plugin declaring this configuration element
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getNamespaceIdentifier() throws InvalidRegistryObjectException {
		return fUnderlying.getNamespaceIdentifier();
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getParent()
	 * @return the parent configuration element or declaring extension
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public Object getParent() throws InvalidRegistryObjectException {
		return fParent;
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getValue()
	 * @return the value of this configuration element as if the value were specified in the
	 * attribute named "value".
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getValue() throws InvalidRegistryObjectException {
		return translate(fUnderlying.getValue());
	}

	public String getValue(String locale) throws InvalidRegistryObjectException {
		return getValue();
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#getValueAsIs()
	 * @see #getValue()
	 * @return the value of the element, translated the same way as {@link #getValue()}
	 *
	 * @throws InvalidRegistryObjectException if the registry is invalid
	 */
	public String getValueAsIs() throws InvalidRegistryObjectException {
		// Translated like getValue, not returned as is.
		return getValue();
	}

	/**
	 * @see org.eclipse.core.runtime.IConfigurationElement#isValid()
	 * @return whether this element is currently valid
	 */
	public boolean isValid() {
		return fUnderlying.isValid();
	}

}
