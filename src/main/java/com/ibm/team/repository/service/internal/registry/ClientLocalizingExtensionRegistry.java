package com.ibm.team.repository.service.internal.registry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.service.localization.BundleLocalization;
import org.osgi.framework.Bundle;

/**
 * An extension registry that wraps an underlying registry and exposes its
 * extension points as localizing extension points.
 */
@SuppressWarnings("restriction")
public class ClientLocalizingExtensionRegistry implements IExtensionRegistry {

	/**
	 * Identity token shared by the underlying registry and its strategy; removeExtension and
	 * removeExtensionPoint act only when handed this exact object.
	 */
	private static final Object fgMasterKey = new Object();

	/**
	 * Built eagerly at class load, so the underlying registry is created before any caller can
	 * reach getDefault().
	 */
	private static final IExtensionRegistry fgInstance = new ClientLocalizingExtensionRegistry();

	/**
	 * Returns an instance of this registry
	 *
	 * @return the singleton instance of this registry
	 */
	public static IExtensionRegistry getDefault() {
		return fgInstance;
	}

	/**
	 * The <code>IExtensionRegistry</code> to which all methods on this registry
	 * are forwarded.
	 */
	private final IExtensionRegistry fUnderlying;

	/**
	 * Mapping of namepsace ids to all extension points that live in that
	 * namespace.
	 */
	private final Map<String, List<ClientLocalizingExtensionPoint>> fExtensionPointsByNamespace;

	/**
	 * Mapping of extension point identifiers to localizing extension point
	 * objects.
	 */
	private final Map<String, IExtensionPoint> fExtensionPointsByIdentifier;

	/**
	 * The listeners added to this registry. They are notified with the
	 * localized change events derived from the underlying registry's events.
	 */
	private final ListenerList fRegistryChangeEventListeners;

	private IRegistryChangeListener fRegistryChangeListener;

	/**
	 * Static and unset until setBundleLocalization is called; getResourceBundle throws
	 * NullPointerException before then.
	 */
	private static BundleLocalization fLocalization;

	/**
	 * Returns the resource bundle used to localize the given bundle.
	 *
	 * @param bundle
	 *            bundle whose localization is requested
	 * @param locale
	 *            the locale to localize for
	 * @return the localization resource bundle
	 */
	static ResourceBundle getResourceBundle(final Bundle bundle,
			final String locale) {
		return fLocalization.getLocalization(bundle, locale);
	}

	/**
	 * Must be called before any localized lookup goes through getResourceBundle.
	 */
	public static void setBundleLocalization(
			BundleLocalization bundleLocalization) {
		fLocalization = bundleLocalization;
	}

	/**
	 * Constructor is private as it is intended to be a singleton
	 */
	private ClientLocalizingExtensionRegistry() {
		fRegistryChangeEventListeners = new ListenerList();
		// The same master key is given both to the strategy and as the registry's master token, so
		// stop(key) needs it to shut the underlying registry down.
		fUnderlying = RegistryFactory.createRegistry(
				new ClientLocalizingRegistryStrategy(fgMasterKey), fgMasterKey,
				null);
		fExtensionPointsByNamespace = new HashMap<>();
		fExtensionPointsByIdentifier = new HashMap<>();
	}

	/**
	 * Add an extension point to the cached registry
	 *
	 * @param internal
	 *            the ExtensionPoint to transform to a ClientLocalizing one.
	 */
	private synchronized ClientLocalizingExtensionPoint addExtensionPoint(
			IExtensionPoint internal) {
		ClientLocalizingExtensionPoint point = new ClientLocalizingExtensionPoint(
				internal);

		// A point is indexed twice, by namespace and by unique id; both maps must be updated
		// together or lookups by namespace and by id disagree.
		String namespace = point.getNamespaceIdentifier();
		List<ClientLocalizingExtensionPoint> points = fExtensionPointsByNamespace
				.get(namespace);

		if (points == null) {
			points = new ArrayList<>();
			fExtensionPointsByNamespace.put(namespace, points);
		}

		points.add(point);
		// A second point with the same id replaces the id entry but leaves the earlier one in its
		// namespace list.
		fExtensionPointsByIdentifier.put(point.getUniqueIdentifier(), point);
		return point;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#addContribution(
	 * java.io.InputStream, org.eclipse.core.runtime.IContributor, boolean,
	 * java.lang.String, java.util.ResourceBundle, java.lang.Object)
	 */
	@Override
	public boolean addContribution(InputStream is, IContributor contributor,
			boolean persist, String name, ResourceBundle translationBundle,
			Object token) throws IllegalArgumentException {
		return fUnderlying.addContribution(is, contributor, persist, name,
				translationBundle, token);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#addRegistryChangeListener(
	 * org.eclipse.core.runtime.IRegistryChangeListener)
	 */
	@Override
	public void addRegistryChangeListener(IRegistryChangeListener listener) {
		addRegistryChangeListener(listener, null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#addRegistryChangeListener(
	 * org.eclipse.core.runtime.IRegistryChangeListener, java.lang.String)
	 */
	@Override
	public void addRegistryChangeListener(IRegistryChangeListener listener,
			String namespace) {
		// Each listener is wrapped with its namespace filter; a null namespace means it is
		// notified of every change.
		fRegistryChangeEventListeners.add(new ListenerInfo<IRegistryChangeListener>(listener, namespace));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getConfigurationElementsFor
	 * (java.lang.String)
	 */
	@Override
	public IConfigurationElement[] getConfigurationElementsFor(
			String extensionPointId) {
		IExtensionPoint extensionPoint = getExtensionPoint(extensionPointId);
		if (extensionPoint != null) {
			return extensionPoint.getConfigurationElements();
		}
		return new IConfigurationElement[0];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getConfigurationElementsFor
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public IConfigurationElement[] getConfigurationElementsFor(
			String namespace, String extensionPointName) {
		// Ids are joined with a dot, so namespace "a" and name "b" look up "a.b".
		return getConfigurationElementsFor(namespace + '.' + extensionPointName);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getConfigurationElementsFor
	 * (java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public IConfigurationElement[] getConfigurationElementsFor(
			String namespace, String extensionPointName, String extensionId) {
		IExtensionPoint extensionPoint = getExtensionPoint(namespace + '.'
				+ extensionPointName);
		if (extensionPoint != null) {
			IExtension extension = extensionPoint.getExtension(extensionId);
			if (extension != null) {
				return extension.getConfigurationElements();
			}
		}
		return new IConfigurationElement[0];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtension(java
	 * .lang.String)
	 */
	@Override
	public IExtension getExtension(String extensionId) {
		// Walks every cached point in no set order and returns the first extension found with this
		// id.
		if (extensionId != null) {
			IExtensionPoint[] extensionPoints = getExtensionPoints();
			for (int i = 0; i < extensionPoints.length; i++) {
				IExtensionPoint extensionPoint = extensionPoints[i];
				IExtension extension = extensionPoint.getExtension(extensionId);
				if (extension != null) {
					return extension;
				}
			}
			return null;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtension(java
	 * .lang.String, java.lang.String)
	 */
	@Override
	public IExtension getExtension(String extensionPointId, String extensionId) {
		IExtensionPoint extensionPoint = getExtensionPoint(extensionPointId);
		if (extensionPoint != null) {
			return extensionPoint.getExtension(extensionId);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtension(java
	 * .lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public IExtension getExtension(String namespace, String extensionPointName,
			String extensionId) {
		return getExtension(namespace + '.' + extensionPointName, extensionId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtensionPoint
	 * (java.lang.String)
	 */
	@Override
	public synchronized IExtensionPoint getExtensionPoint(
			String extensionPointId) {
		return fExtensionPointsByIdentifier.get(extensionPointId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtensionPoint
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public IExtensionPoint getExtensionPoint(String namespace,
			String extensionPointName) {
		return getExtensionPoint(namespace + '.' + extensionPointName);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtensionPoints
	 * ()
	 */
	@Override
	public synchronized IExtensionPoint[] getExtensionPoints() {
		Collection<IExtensionPoint> points = fExtensionPointsByIdentifier
				.values();
		return points.toArray(new IExtensionPoint[points.size()]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtensionPoints
	 * (java.lang.String)
	 */
	@Override
	public synchronized IExtensionPoint[] getExtensionPoints(String namespace) {
		List<ClientLocalizingExtensionPoint> list = fExtensionPointsByNamespace.get(namespace);
		if (list != null) {
			return list.toArray(new ClientLocalizingExtensionPoint[list.size()]);
		}
		return new IExtensionPoint[0];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtensionPoints
	 * (org.eclipse.core.runtime.IContributor)
	 */
	@Override
	public IExtensionPoint[] getExtensionPoints(IContributor contributor) {
		// Contributor-based queries return null, not an empty array; callers must check for null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtensions(
	 * java.lang.String)
	 */
	@Override
	public IExtension[] getExtensions(String namespace) {
		List<IExtension> allExtensions = new ArrayList<>();
		IExtensionPoint[] points = getExtensionPoints(namespace);
		for (int i = 0; i < points.length; i ++) {
			IExtensionPoint point = points[i];
			IExtension[] extensions = point.getExtensions();
			for (int j = 0; j < extensions.length; j ++) {
				allExtensions.add(extensions[j]);
			}
		}
		return allExtensions.toArray(new IExtension[allExtensions.size()]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getExtensions(org
	 * .eclipse.core.runtime.IContributor)
	 */
	@Override
	public IExtension[] getExtensions(IContributor contributor) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#getNamespaces()
	 */
	@Override
	public synchronized String[] getNamespaces() {
		Set<String> namespaces = fExtensionPointsByNamespace.keySet();
		return namespaces.toArray(new String[namespaces.size()]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#removeExtension(
	 * org.eclipse.core.runtime.IExtension, java.lang.Object)
	 */
	@Override
	public synchronized boolean removeExtension(IExtension extension,
			Object token) throws IllegalArgumentException {
		// Only the master key, compared by identity, may remove; any other token returns false
		// without touching the cache.
		if (token == fgMasterKey && extension != null) {
			IExtensionPoint extensionPoint = getExtensionPoint(extension.getExtensionPointUniqueIdentifier());
			if (extensionPoint != null) {
				return ((ClientLocalizingExtensionPoint) extensionPoint).removeExtension(extension);
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#removeExtensionPoint
	 * (org.eclipse.core.runtime.IExtensionPoint, java.lang.Object)
	 */
	@Override
	public synchronized boolean removeExtensionPoint(
			IExtensionPoint extensionPoint, Object token) throws IllegalArgumentException {
		if (token == fgMasterKey && extensionPoint != null
				&& extensionPoint instanceof ClientLocalizingExtensionPoint) {

			// Cached id and namespace are used so removal still works after the underlying point
			// has gone away.
			String id = ((ClientLocalizingExtensionPoint) extensionPoint).getCachedUniqueIdentifier();

			String namespace = ((ClientLocalizingExtensionPoint) extensionPoint).getCachedNamespace();

			boolean contained = fExtensionPointsByIdentifier.remove(id) != null;

			List<ClientLocalizingExtensionPoint> points =
				fExtensionPointsByNamespace.get(namespace);

			// Assumes the namespace list exists, which holds while the point was added through
			// addExtensionPoint.
			for (Iterator<ClientLocalizingExtensionPoint> iterator = points.iterator();
					iterator.hasNext();) {
				ClientLocalizingExtensionPoint point = iterator.next();
				if (id.equals(point.getCachedUniqueIdentifier())) {
					iterator.remove();
				}
			}

			return contained;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.IExtensionRegistry#removeRegistryChangeListener
	 * (org.eclipse.core.runtime.IRegistryChangeListener)
	 */
	@Override
	public void removeRegistryChangeListener(IRegistryChangeListener listener) {
		// Removal matches on listener identity only, because ListenerInfo.equals ignores the
		// namespace; the null namespace here does not matter.
		fRegistryChangeEventListeners.remove(new ListenerInfo<IRegistryChangeListener>(listener, null));
	}

	/**
	 * Initialize this ClientLocalizingExtensionRegistry
	 */
	public synchronized void start() {
		// Seeds the cache from the points present now; later changes arrive only through the
		// listener added below.
		IExtensionPoint[] extensionPoints = fUnderlying.getExtensionPoints();
		for (int i = 0; i < extensionPoints.length; i ++) {
			addExtensionPoint(extensionPoints[i]);
		}
		fRegistryChangeListener = new IRegistryChangeListener() {
			@Override
			public void registryChanged(IRegistryChangeEvent event) {
				// The event is wrapped first so every listener sees the same localized event and
				// the cache is updated once.
				IRegistryChangeEvent modifiedEvent = processChangeEvent(event);

				// getListeners returns a snapshot, so listeners may add or remove themselves
				// during delivery.
				Object[] listensToIterate =
					fRegistryChangeEventListeners.getListeners();

				for (int i = 0; i < listensToIterate.length; i ++) {
					ListenerInfo<IRegistryChangeListener> info =
						(ListenerInfo<IRegistryChangeListener>) listensToIterate[i];
					// A namespace-filtered listener is skipped when no wrapped delta falls in its
					// namespace, including deltas that were dropped during wrapping.
					if (info.namespace == null ||
							modifiedEvent.getExtensionDeltas(info.namespace).length > 0) {
						info.listener.registryChanged(modifiedEvent);
					}
				}
			}
		};
		fUnderlying.addRegistryChangeListener(fRegistryChangeListener);
	}

	public synchronized void stop() {
		// Detaches only; the cached points stay in place and the underlying registry keeps
		// running.
		fUnderlying.removeRegistryChangeListener(fRegistryChangeListener);
		fRegistryChangeListener = null;
	}

	/**
	 * Stops listening to the underlying registry and shuts it down
	 */
	@Override
	public synchronized void stop(Object key) throws IllegalArgumentException {
		// Detach before stopping the underlying registry so no change event reaches the cache
		// during shutdown.
		stop();
		fUnderlying.stop(key);
	}

	/**
	 * Registry event listeners are not supported; these calls are ignored.
	 */
	@Override
	public void addListener(IRegistryEventListener listener) {
	}

	@Override
	public void addListener(IRegistryEventListener listener, String type) {
	}

	@Override
	public void removeListener(IRegistryEventListener listener) {
	}

	public boolean isMultiLanguage() {
		return fUnderlying.isMultiLanguage();
	}
	
	/**
	 * Examines the incoming registry change event and records the localizable
	 * registry changes found therein by updating the internal collections.
	 * Returns a new registry change event with all of the localizing
	 * extensions and points injected.
	 *
	 * @param event {@link IRegistryChangeEvent}
	 * @return {@link IRegistryChangeEvent}
	 */
	private synchronized IRegistryChangeEvent processChangeEvent(
			IRegistryChangeEvent event) {

		// Keyed by the underlying delta object so the wrapped event can map each underlying delta
		// to its wrapper.
		Map<IExtensionDelta, ClientLocalizingExtensionDelta> wrappedDeltas =
			new HashMap<>();

		IExtensionDelta[] internalDeltas = event.getExtensionDeltas();
		for (int i = 0; i < internalDeltas.length; i++) {

			IExtensionDelta internalDelta = internalDeltas[i];

			IExtensionPoint internalChangedPoint =
				internalDelta.getExtensionPoint();
			/*
			 * Note: for legacy extensions with no extension point, we
			 * explicitly exclude them here.
			 */
			if (internalChangedPoint != null) {
				IExtension internalChangedExtension =
					internalDelta.getExtension();
				ClientLocalizingExtension wrappedChangedExtension = null;
				ClientLocalizingExtensionPoint wrappedChangedPoint =
					(ClientLocalizingExtensionPoint) getExtensionPoint(
							internalChangedPoint.getUniqueIdentifier());

				int kind = internalDelta.getKind();

				// A newly added point is wrapped with its current extensions, so the changed
				// extension is fetched, not added a second time.
				if (kind == IExtensionDelta.ADDED) {
					if (wrappedChangedPoint == null) {
						// can be null if we have ADDED, then REMOVED, then
						// ADDED again
						wrappedChangedPoint = addExtensionPoint(internalChangedPoint);
						if (internalChangedExtension != null) {
							wrappedChangedExtension =
								wrappedChangedPoint.getWrappedExtension(internalChangedExtension);
						}
					} else {
						if (internalChangedExtension != null) {
							wrappedChangedExtension =
								wrappedChangedPoint.addExtension(internalChangedExtension);
						}
					}
				}
				else if (kind == IExtensionDelta.REMOVED) {
					// The wrapper is fetched before removal so the delta can still carry the
					// extension being removed.
					if (wrappedChangedPoint != null) {
						wrappedChangedExtension =
							wrappedChangedPoint.getWrappedExtension(internalChangedExtension);
						wrappedChangedPoint.removeExtension(internalChangedExtension);

						// drop the wrapped point once the underlying registry
						// no longer has the point
						if (fUnderlying.getExtensionPoint(
								internalChangedPoint.getUniqueIdentifier())
								== null) {
							removeExtensionPoint(wrappedChangedPoint, fgMasterKey);
						}
					}
				}

				// Deltas that cannot be wrapped, such as a removal for an uncached point, are left
				// out of the event.
				if (wrappedChangedPoint != null && wrappedChangedExtension != null) {
					ClientLocalizingExtensionDelta wrappedDelta =
						new ClientLocalizingExtensionDelta(kind,
								wrappedChangedPoint, wrappedChangedExtension);
					wrappedDeltas.put(internalDelta, wrappedDelta);
				}
			}
		}

		return new ClientLocalizingRegistryChangeEvent(wrappedDeltas, event);
}

	private class ListenerInfo<T> {
		public final T listener;
		public final String namespace;

		public ListenerInfo(T listener, String namespace) {
			this.listener = listener;
			this.namespace = namespace;
		}

		public boolean equals(Object other) {
			if ((other instanceof ListenerInfo &&
					((ListenerInfo) other).listener == this.listener)) {
				return true;
			}
			return false;
		}

		public int hashCode() {
			return this.listener.hashCode();
		}
	}
}
