package com.ibm.team.repository.common.util;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Reads the configuration elements of one extension point, keeps a descriptor for each
 * (made by {@link #handleExtensionAdded(IConfigurationElement)}) and follows extensions that
 * are added and removed later. An element whose prerequisites are not there yet
 * ({@link #isOrphan(IConfigurationElement)}) is kept aside under
 * {@link #getOrphanKey(IConfigurationElement)} until {@link #processOrphans(Object)} is called
 * with that key. Listeners are told of every descriptor added or removed after they were added,
 * and of contributing bundles that start and stop.
 * <p>
 * The registry comes from the provider set by
 * {@link #setExtensionRegistryProvider(IExtensionRegistryProvider)}, else from
 * {@link RegistryFactory#getRegistry()}.
 * </p>
 *
 * @param <T> the type of the descriptors
 */
public abstract class ExtensionRegistryReader<T> implements IExtensionRegistryReader<T> {

    /**
     * Gives the extension registry the readers use.
     */
    public interface IExtensionRegistryProvider {

        /**
         * Returns the extension registry.
         *
         * @return the registry
         */
        IExtensionRegistry getRegistry();
    }

    /**
     * One configuration element read, with its extension and descriptor.
     */
    private static final class Entry<T> {
        /**
         * Kept so a REMOVED delta can be matched to the entries it made.
         */
        final IExtension extension;
        final IConfigurationElement element;
        /**
         * Read once, when the entry is made; bundle events are matched against this copy.
         */
        final String contributor;
        /**
         * Set only after handleExtensionAdded. It stays null for an entry that waits as an orphan.
         */
        T descriptor;

        Entry(IExtension extension, IConfigurationElement element) {
            this.extension = extension;
            this.element = element;
            this.contributor = element.getContributor().getName();
        }
    }

    /**
     * Volatile so a provider set on one thread is seen by readers started on another.
     */
    private static volatile IExtensionRegistryProvider extensionRegistryProvider;

    private final String namespace;

    private final String extensionPointName;

    /**
     * Guards entries, orphans, started and the registry and bundle fields. Listeners are not
     * guarded by it.
     */
    private final Object lock = new Object();

    private final List<Entry<T>> entries = new ArrayList<Entry<T>>();

    /**
     * The key may be null, which is the default from getOrphanKey; HashMap accepts a null key.
     */
    private final Map<Object, List<Entry<T>>> orphans = new HashMap<Object, List<Entry<T>>>();

    /**
     * Copy-on-write, so listeners can be added or removed while notifications iterate over them,
     * without the lock.
     */
    private final List<ExtensionRegistryReaderListener<T>> listeners = new CopyOnWriteArrayList<ExtensionRegistryReaderListener<T>>();

    private boolean started;

    private IExtensionRegistry registry;

    private IRegistryChangeListener registryChangeListener;

    private BundleContext bundleContext;

    private SynchronousBundleListener bundleListener;

    /**
     * Creates a reader of extension point {@code namespace.extensionPointName} and calls
     * {@link #initialize()}.
     *
     * @param namespace the namespace of the extension point (the declaring bundle)
     * @param extensionPointName the simple id of the extension point
     */
    protected ExtensionRegistryReader(String namespace, String extensionPointName) {
        this.namespace = namespace;
        this.extensionPointName = extensionPointName;
        // Runs before the subclass constructor body and its field initializers. A subclass field
        // that has an initializer overwrites whatever initialize stored in it.
        initialize();
    }

    /**
     * Sets the provider of the registry that readers started from now on use.
     *
     * @param provider the provider, or {@code null} for the default registry
     */
    public static void setExtensionRegistryProvider(IExtensionRegistryProvider provider) {
        extensionRegistryProvider = provider;
    }

    /**
     * Returns the registry to read.
     *
     * @return the registry, or {@code null} when there is none
     */
    protected static IExtensionRegistry getExtensionRegistry() {
        IExtensionRegistryProvider provider = extensionRegistryProvider;
        // The provider is read once, so a change made meanwhile cannot swap it between the null
        // check and the call.
        return provider != null ? provider.getRegistry() : RegistryFactory.getRegistry();
    }

    /**
     * Returns a capacity for a hashed collection that holds {@code expectedSize} entries
     * without growing.
     *
     * @param expectedSize the expected number of entries
     * @return the capacity
     */
    protected static int estimateHashedCollectionSize(int expectedSize) {
        // 0.75 is the default load factor of HashMap. For 12 entries: 12 / 0.75 = 16, plus 1 gives
        // 17.
        return (int) (expectedSize / 0.75f) + 1;
    }

    /**
     * Sets up the state of the subclass; called once, by the constructor.
     */
    protected void initialize() {
        // nothing at this level
    }

    /**
     * Creates the descriptor of a configuration element that was added.
     *
     * @param element the configuration element
     * @return the descriptor, or {@code null} when the element is not to be kept
     * @throws Exception when the element cannot be handled; it is logged and skipped
     */
    protected abstract T handleExtensionAdded(IConfigurationElement element) throws Exception;

    /**
     * Forgets the descriptor of a configuration element that was removed.
     *
     * @param element the configuration element
     * @param descriptor its descriptor
     * @throws Exception when the removal fails; it is logged
     */
    protected void handleExtensionRemoved(IConfigurationElement element, T descriptor) throws Exception {
        // nothing at this level
    }

    /**
     * Called at the end of {@link #start()}.
     */
    protected void handleStarted() {
        // nothing at this level
    }

    /**
     * Called at the end of {@link #stop()}.
     */
    protected void handleStopped() {
        // nothing at this level
    }

    /**
     * Returns whether the prerequisites of an element are missing, so that it must wait.
     *
     * @param element the configuration element
     * @return {@code true} to keep the element aside
     */
    protected boolean isOrphan(IConfigurationElement element) {
        return false;
    }

    /**
     * Returns the key under which an orphan element waits.
     *
     * @param element the configuration element
     * @return the key
     */
    protected Object getOrphanKey(IConfigurationElement element) {
        return null;
    }

    /**
     * Called when a bundle that contributes descriptors has started; tells the listeners.
     *
     * @param bundleSymbolicName the symbolic name of the bundle
     * @param elements its configuration elements
     * @param descriptors their descriptors
     * @throws Exception when handling fails; it is logged
     */
    protected void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception {
        // A failing listener is logged, and the remaining listeners are still told.
        for (ExtensionRegistryReaderListener<T> listener : listeners) {
            try {
                listener.handleBundleStarted(bundleSymbolicName, elements, descriptors);
            } catch (Exception exception) {
                logError("A listener failed to handle the start of bundle " + bundleSymbolicName, exception); //$NON-NLS-1$
            }
        }
    }

    /**
     * Called when a bundle that contributes descriptors is stopping; tells the listeners.
     *
     * @param bundleSymbolicName the symbolic name of the bundle
     * @param elements its configuration elements
     * @param descriptors their descriptors
     * @throws Exception when handling fails; it is logged
     */
    protected void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception {
        for (ExtensionRegistryReaderListener<T> listener : listeners) {
            try {
                listener.handleBundleStopped(bundleSymbolicName, elements, descriptors);
            } catch (Exception exception) {
                logError("A listener failed to handle the stop of bundle " + bundleSymbolicName, exception); //$NON-NLS-1$
            }
        }
    }

    /**
     * Reads the extensions and follows later changes; does nothing when already started, or
     * when there is no registry yet.
     */
    public void start() {
        synchronized (lock) {
            if (started) {
                return;
            }
            // Without a registry, started stays false, so a later start can try again.
            IExtensionRegistry extensionRegistry = getExtensionRegistry();
            if (extensionRegistry == null) {
                getLog().warn("No extension registry to read " + getExtensionPointId() + " from"); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            started = true;
            registry = extensionRegistry;
            registryChangeListener = new IRegistryChangeListener() {
                public void registryChanged(IRegistryChangeEvent event) {
                    handleRegistryChanged(event);
                }
            };
            // Registered before the existing extensions are read, so none added in between is
            // lost. Change events wait for the lock until reading is done.
            registry.addRegistryChangeListener(registryChangeListener, namespace);
            IExtensionPoint point = registry.getExtensionPoint(namespace, extensionPointName);
            if (point != null) {
                for (IExtension extension : point.getExtensions()) {
                    addExtension(extension);
                }
            }
            // Bundle events are followed only once the existing extensions are read.
            addBundleListener();
        }
        // Runs outside the lock, and only when this call did the start; the early returns skip it.
        handleStarted();
    }

    /**
     * Removes every descriptor, telling the subclass and the listeners, and stops following
     * changes.
     */
    public void stop() {
        synchronized (lock) {
            if (!started) {
                return;
            }
            // The bundle listener goes first, so no bundle callback sees the entries while they
            // are being removed.
            removeBundleListener();
            registry.removeRegistryChangeListener(registryChangeListener);
            registryChangeListener = null;
            registry = null;
            // Reverse order: the descriptor added last is removed first. removeEntry leaves the
            // list as it is, so the list is cleared afterwards.
            for (int i = entries.size() - 1; i >= 0; i--) {
                removeEntry(entries.get(i));
            }
            entries.clear();
            // Orphans are dropped without callbacks, since no descriptor was made for them.
            orphans.clear();
            started = false;
        }
        // Runs outside the lock, and only when this call did the stop.
        handleStopped();
    }

    /**
     * Returns the descriptors, in the order they were added.
     *
     * @return a new list of the descriptors
     */
    public List<T> getDescriptors() {
        synchronized (lock) {
            // A snapshot: later additions and removals do not change the returned list.
            List<T> descriptors = new ArrayList<T>(entries.size());
            for (Entry<T> entry : entries) {
                descriptors.add(entry.descriptor);
            }
            return descriptors;
        }
    }

    /**
     * Adds a listener of descriptors added and removed from now on.
     *
     * @param listener the listener
     */
    public void addListener(ExtensionRegistryReaderListener<T> listener) {
        // Null and repeated listeners are ignored. A new listener is not told of the descriptors
        // already there; getDescriptors gives them.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    public void removeListener(ExtensionRegistryReaderListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * Handles again the orphan elements that wait under {@code key}, now that their
     * prerequisites may be there.
     *
     * @param key the orphan key
     */
    public void processOrphans(Object key) {
        synchronized (lock) {
            // The list is taken out of the map before reprocessing. Elements that are still
            // orphans go into a fresh list under their key and wait for the next call.
            List<Entry<T>> waiting = orphans.remove(key);
            if (waiting == null) {
                return;
            }
            for (Entry<T> entry : waiting) {
                // Each waiting element gets a new entry; the old entry is dropped.
                addElement(entry.extension, entry.element);
            }
        }
    }

    /**
     * Logs a registry exception.
     *
     * @param exception the exception
     */
    protected void logException(TeamServiceRegistryException exception) {
        logError(exception.getMessage(), exception);
    }

    /**
     * Logs an error.
     *
     * @param message the message
     * @param throwable the cause, may be {@code null}
     */
    protected void logError(String message, Throwable throwable) {
        getLog().error(message, throwable);
    }

    private Log getLog() {
        return LogFactory.getLog(getClass());
    }

    private String getExtensionPointId() {
        return namespace + '.' + extensionPointName;
    }

    private void handleRegistryChanged(IRegistryChangeEvent event) {
        // The deltas are read before the lock is taken; only applying them needs it.
        IExtensionDelta[] deltas = event.getExtensionDeltas(namespace, extensionPointName);
        synchronized (lock) {
            // Events that arrive after stop, or before start, are ignored.
            if (!started) {
                return;
            }
            for (IExtensionDelta delta : deltas) {
                if (delta.getKind() == IExtensionDelta.ADDED) {
                    addExtension(delta.getExtension());
                } else if (delta.getKind() == IExtensionDelta.REMOVED) {
                    removeExtension(delta.getExtension());
                }
            }
        }
    }

    private void addExtension(IExtension extension) {
        for (IConfigurationElement element : extension.getConfigurationElements()) {
            addElement(extension, element);
        }
    }

    private void addElement(IExtension extension, IConfigurationElement element) {
        Entry<T> entry = new Entry<T>(extension, element);
        try {
            // Exceptions from isOrphan and getOrphanKey are logged and skipped just like those
            // from handleExtensionAdded.
            if (isOrphan(element)) {
                Object key = getOrphanKey(element);
                List<Entry<T>> waiting = orphans.get(key);
                if (waiting == null) {
                    waiting = new ArrayList<Entry<T>>(2);
                    orphans.put(key, waiting);
                }
                waiting.add(entry);
                return;
            }
            entry.descriptor = handleExtensionAdded(element);
        } catch (Exception | LinkageError exception) {
            logError(String.format("Failed to read a <%s> element of %s contributed by bundle \"%s\"", //$NON-NLS-1$
                    element.getName(), getExtensionPointId(), entry.contributor), exception);
            return;
        }
        // A null descriptor means the element is not kept: listeners are not told, and it is never
        // removed later.
        if (entry.descriptor == null) {
            return;
        }
        entries.add(entry);
        // Listeners are called while the lock is held.
        for (ExtensionRegistryReaderListener<T> listener : listeners) {
            try {
                listener.handleExtensionAdded(element, entry.descriptor);
            } catch (Exception exception) {
                logError("A listener failed to handle an added descriptor: " + entry.descriptor, exception); //$NON-NLS-1$
            }
        }
    }

    private void removeExtension(IExtension extension) {
        for (Iterator<Entry<T>> iterator = entries.iterator(); iterator.hasNext();) {
            Entry<T> entry = iterator.next();
            if (isFrom(entry, extension)) {
                // Taken out of the list before the callbacks, so each entry is removed only once.
                iterator.remove();
                removeEntry(entry);
            }
        }
        // Waiting orphans of the extension are dropped without callbacks. Emptied lists stay in
        // the map under their key.
        for (List<Entry<T>> waiting : orphans.values()) {
            for (Iterator<Entry<T>> iterator = waiting.iterator(); iterator.hasNext();) {
                if (isFrom(iterator.next(), extension)) {
                    iterator.remove();
                }
            }
        }
    }

    private static boolean isFrom(Entry<?> entry, IExtension extension) {
        // Because any invalid element matches, one REMOVED delta also removes the entries of every
        // other extension whose elements are invalid.
        if (entry.extension == extension || entry.extension.equals(extension)) {
            return true;
        }
        // A removed extension may come wrapped in a new object; its elements are then invalid.
        return !entry.element.isValid();
    }

    private void removeEntry(Entry<T> entry) {
        try {
            // The subclass is told before the listeners. A failure is logged and does not stop the
            // listener calls.
            handleExtensionRemoved(entry.element, entry.descriptor);
        } catch (Exception exception) {
            logError("Failed to remove the descriptor " + entry.descriptor, exception); //$NON-NLS-1$
        }
        for (ExtensionRegistryReaderListener<T> listener : listeners) {
            try {
                listener.handleExtensionRemoved(entry.element, entry.descriptor);
            } catch (Exception exception) {
                logError("A listener failed to handle a removed descriptor: " + entry.descriptor, exception); //$NON-NLS-1$
            }
        }
    }

    private void addBundleListener() {
        // FrameworkUtil gives null when this class is not loaded by a bundle. getBundleContext
        // gives null when the bundle is not starting or active. In either case the context of the
        // activator is used.
        Bundle own = FrameworkUtil.getBundle(ExtensionRegistryReader.class);
        BundleContext context = own == null ? null : own.getBundleContext();
        bundleContext = context != null ? context : RepoServiceBundleActivator.getBundleContext();
        // Without a context there are no bundle notifications, but extensions are still read and
        // followed.
        if (bundleContext == null) {
            return;
        }
        // A synchronous listener is called on the thread that changes the bundle, so STOPPING is
        // handled before the bundle stops.
        bundleListener = new SynchronousBundleListener() {
            public void bundleChanged(BundleEvent event) {
                handleBundleChanged(event);
            }
        };
        bundleContext.addBundleListener(bundleListener);
    }

    private void removeBundleListener() {
        if (bundleContext != null && bundleListener != null) {
            try {
                bundleContext.removeBundleListener(bundleListener);
            } catch (IllegalStateException exception) {
                // the framework is already stopping
            }
        }
        bundleContext = null;
        bundleListener = null;
    }

    private void handleBundleChanged(BundleEvent event) {
        int type = event.getType();
        // Only STARTED and STOPPING matter; other bundle events are ignored.
        if (type != BundleEvent.STARTED && type != BundleEvent.STOPPING) {
            return;
        }
        String bundleSymbolicName = event.getBundle().getSymbolicName();
        List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
        List<T> descriptors = new ArrayList<T>();
        // The matching entries are copied under the lock, and the callbacks then run outside it.
        synchronized (lock) {
            for (Entry<T> entry : entries) {
                // The contributor name is compared with the bundle's symbolic name.
                if (entry.contributor.equals(bundleSymbolicName)) {
                    elements.add(entry.element);
                    descriptors.add(entry.descriptor);
                }
            }
        }
        // A bundle whose elements yielded no kept descriptor causes no call.
        if (descriptors.isEmpty()) {
            return;
        }
        try {
            if (type == BundleEvent.STARTED) {
                handleBundleStarted(bundleSymbolicName, elements, descriptors);
            } else {
                handleBundleStopped(bundleSymbolicName, elements, descriptors);
            }
        } catch (Exception exception) {
            logError("Failed to handle a change of bundle " + bundleSymbolicName, exception); //$NON-NLS-1$
        }
    }
}
