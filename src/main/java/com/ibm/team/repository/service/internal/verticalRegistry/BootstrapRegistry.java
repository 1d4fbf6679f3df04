/*
 * Maps EMF package namespace URIs to component initializers declared on the bootstrapping
 * extension point of the repository service plug-in. Each added element is validated into a
 * Descriptor and stored under its packageURI attribute, and removal drops the entry for the same
 * attribute. Initializers are created lazily, once per descriptor, on the first getInitializer
 * call for a package. Creation failures are logged and reported as null rather than thrown.
 */
package com.ibm.team.repository.service.internal.verticalRegistry;

import com.ibm.team.repository.common.util.ExtensionReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractRepositoryComponentInitializer;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EPackage;

public class BootstrapRegistry extends ExtensionReader {

	/**
	 * Wraps one componentBootstrap element. Construction throws IllegalArgumentException when the
	 * element name differs or packageURI is null or empty, so every stored descriptor has a usable
	 * key.
	 */
	private static class Descriptor {
		private static final String COMPONENT_BOOTSTRAP = "componentBootstrap"; //$NON-NLS-1$
		private static final String PACKAGE_URI = "packageURI"; //$NON-NLS-1$
		private static final String INITIALIZER_CLASS = "initializerClass"; //$NON-NLS-1$

		/**
		 * This static form reads packageURI straight from an element without building or
		 * validating a Descriptor, which lets removal find the key for any element.
		 */
		private static String getPackageURI(IConfigurationElement element) {
			String value = element.getAttribute(PACKAGE_URI);
			return value;
		}

		private IConfigurationElement element;

		private AbstractRepositoryComponentInitializer initializer;

		private Descriptor(IConfigurationElement element) {
			super();
			setElement(element);
			checkElement();
		}

		private void checkElement() {
			checkName(COMPONENT_BOOTSTRAP);
			checkPackageUri();
		}

		private void checkName(String name) {
			String elementName = getElementName();
			boolean valid = elementName.equals(name);
			if (valid) {
				return;
			}
			String message = NLS.bind(
					"Illegal element name <{0}> should have been <{1}>", //$NON-NLS-1$
					elementName, new Object[] { name });
			throw new IllegalArgumentException(message);
		}

		private void checkPackageUri() {
			String packageUri = getPackageURI();
			boolean valid = (packageUri != null && packageUri.length() != 0);
			if (valid) {
				return;
			}
			String message = NLS.bind(
					"<{0}> element has a missing or invalid {1} attribute", //$NON-NLS-1$
					COMPONENT_BOOTSTRAP, new Object[] { PACKAGE_URI });
			throw new IllegalArgumentException(message);
		}

		/**
		 * Instantiates the class named by the initializerClass attribute through the extension
		 * registry. An object of any other type yields a CoreException with an error status from
		 * this bundle, so the cast below only runs on a matching type.
		 */
		private AbstractRepositoryComponentInitializer createInitializer()
				throws CoreException {
			IConfigurationElement element = getElement();
			Object object = element
					.createExecutableExtension(INITIALIZER_CLASS);
			if (!(object instanceof AbstractRepositoryComponentInitializer)) {
				String name = getInitializerClass();
				String message = NLS
						.bind("Implementation \"{0}\" must be an instance of {1}", //$NON-NLS-1$
								name,
								new Object[] { AbstractRepositoryComponentInitializer.class
										.getName() });
				IStatus status = new Status(IStatus.ERROR,
						RepoServiceBundleActivator.getBundleSymbolicName(),
						message);
				throw new CoreException(status);
			}
			AbstractRepositoryComponentInitializer initializer = (AbstractRepositoryComponentInitializer) object;
			return initializer;
		}

		private String getAttribute(String name) {
			IConfigurationElement element = getElement();
			String value = element.getAttribute(name);
			return value;
		}

		private IConfigurationElement getElement() {
			return element;
		}

		private String getElementName() {
			IConfigurationElement element = getElement();
			String name = element.getName();
			return name;
		}

		public AbstractRepositoryComponentInitializer getInitializer()
				throws CoreException {
			// Locking on the descriptor keeps two threads from each creating an initializer. If
			// creation throws, the field stays null and the next call tries again.
			synchronized (this) {
				if (initializer == null) {
					AbstractRepositoryComponentInitializer initializer = createInitializer();
					setInitializer(initializer);
				}
			}
			return initializer;
		}

		public String getInitializerClass() {
			String value = getAttribute(INITIALIZER_CLASS);
			return value;
		}

		public String getPackageURI() {
			String value = getAttribute(PACKAGE_URI);
			return value;
		}

		private void setElement(IConfigurationElement element) {
			this.element = element;
		}

		private void setInitializer(
				AbstractRepositoryComponentInitializer initializer) {
			this.initializer = initializer;
		}
	}

	private static final Log LOGGER = LogFactory
			.getLog(BootstrapRegistry.class);

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static final String EXTENSION_POINT_ID = "bootstrapping"; //$NON-NLS-1$

	private Map descriptors;

	public BootstrapRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
		// Raw map from package URI string to Descriptor, synchronized on the map itself during add
		// and remove.
		setDescriptors(new HashMap(16));
	}

	private Map getDescriptors() {
		return descriptors;
	}

	public AbstractRepositoryComponentInitializer getInitializer(
			EPackage componentPackage) {
		AbstractRepositoryComponentInitializer initializer = null;
		Map map = getDescriptors();
		Object namespaceUri = componentPackage.getNsURI();
		// The package's nsURI must equal a registered packageURI exactly. No match returns null
		// without logging, while a creation failure is logged with the initializer class name and
		// also returns null.
		Descriptor descriptor = (Descriptor) map.get(namespaceUri);
		if (descriptor != null) {
			try {
				initializer = descriptor.getInitializer();
			} catch (CoreException exception) {
				String name = descriptor.getInitializerClass();
				LOGGER.error(NLS
						.bind(Messages
								.getServerString("BootstrapRegistry.FailedToCreateInitializer"), //$NON-NLS-1$
								name, new Object[] {}), exception);
			}
		}
		return initializer;
	}

	protected boolean handleExtensionAdded(IConfigurationElement element) {
		boolean valid = true;
		Map map = getDescriptors();
		try {
			// An invalid element is logged and reported as false instead of propagating. A valid
			// one whose packageURI is already registered replaces the earlier descriptor.
			Descriptor descriptor = new Descriptor(element);
			Object key = descriptor.getPackageURI();
			synchronized (map) {
				map.put(key, descriptor);
			}
		} catch (IllegalArgumentException exception) {
			LOGGER.error("Illegal extension detected", exception); //$NON-NLS-1$
			valid = false;
		}
		return valid;
	}

	protected boolean handleExtensionRemoved(IConfigurationElement element) {
		Map map = getDescriptors();
		// Returns true only when an entry existed for the element's packageURI; an element that
		// never passed validation yields false.
		Object key = Descriptor.getPackageURI(element);
		Object value = null;
		boolean removed;
		synchronized (map) {
			value = map.remove(key);
			removed = (value != null);
		}
		boolean valid = removed;
		return valid;
	}

	private void setDescriptors(Map descriptors) {
		this.descriptors = descriptors;
	}
}
