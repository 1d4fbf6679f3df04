package com.ibm.team.repository.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;

/**
 * Reads the configuration elements of one extension point and hands each to
 * {@link #handleExtensionAdded(IConfigurationElement)}, following extensions added and removed
 * later. The subclass keeps whatever it makes of the elements. The registry is the one the
 * {@link ExtensionRegistryReader} readers use.
 */
public abstract class ExtensionReader {

    private final String namespace;

    private final String extensionPointName;

    /**
     * The accepted elements, in the order they were accepted; stop removes them in reverse order.
     */
    private final List<IConfigurationElement> accepted = new ArrayList<IConfigurationElement>();

    private IExtensionRegistry registry;

    private IRegistryChangeListener registryChangeListener;

    /**
     * Creates a reader of extension point {@code namespace.extensionPointName}.
     *
     * @param namespace the namespace of the extension point (the declaring bundle)
     * @param extensionPointName the simple id of the extension point
     */
    protected ExtensionReader(String namespace, String extensionPointName) {
        this.namespace = namespace;
        this.extensionPointName = extensionPointName;
    }

    /**
     * Handles a configuration element that was added.
     *
     * @param configurationElement the element
     * @return whether the element was accepted; only accepted elements are later removed
     */
    protected abstract boolean handleExtensionAdded(IConfigurationElement configurationElement);

    /**
     * Handles an accepted configuration element that was removed.
     *
     * @param configurationElement the element
     * @return whether the element was known
     */
    protected boolean handleExtensionRemoved(IConfigurationElement configurationElement) {
        return true;
    }

    /**
     * Reads the extensions and follows later changes; does nothing when already started or
     * when there is no registry.
     */
    public synchronized void start() {
        // A non-null registry means started. After a start that found no registry, start can be
        // tried again.
        if (registry != null) {
            return;
        }
        registry = ExtensionRegistryReader.getExtensionRegistry();
        if (registry == null) {
            LogFactory.getLog(getClass()).warn("No extension registry to read " + namespace + '.' + extensionPointName + " from"); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        registryChangeListener = new IRegistryChangeListener() {
            public void registryChanged(IRegistryChangeEvent event) {
                handleRegistryChanged(event);
            }
        };
        // The listener is registered before the existing extensions are read, so none added in
        // between is lost. Its handler synchronizes on this reader, so it waits until start
        // returns.
        registry.addRegistryChangeListener(registryChangeListener, namespace);
        IExtensionPoint point = registry.getExtensionPoint(namespace, extensionPointName);
        // A missing extension point reads nothing, but changes are still followed.
        if (point != null) {
            for (IExtension extension : point.getExtensions()) {
                add(extension);
            }
        }
    }

    /**
     * Hands every accepted element to {@link #handleExtensionRemoved(IConfigurationElement)} and
     * stops following changes.
     */
    public synchronized void stop() {
        if (registry == null) {
            return;
        }
        registry.removeRegistryChangeListener(registryChangeListener);
        // Clearing the registry first makes a change event that waits for the lock return without
        // acting.
        registry = null;
        registryChangeListener = null;
        // Reverse order: the element accepted last is removed first.
        for (int i = accepted.size() - 1; i >= 0; i--) {
            handleExtensionRemoved(accepted.get(i));
        }
        accepted.clear();
    }

    private synchronized void handleRegistryChanged(IRegistryChangeEvent event) {
        // Events that arrive after stop are ignored.
        if (registry == null) {
            return;
        }
        for (IExtensionDelta delta : event.getExtensionDeltas(namespace, extensionPointName)) {
            if (delta.getKind() == IExtensionDelta.ADDED) {
                add(delta.getExtension());
            } else if (delta.getKind() == IExtensionDelta.REMOVED) {
                remove(delta.getExtension());
            }
        }
    }

    private void add(IExtension extension) {
        for (IConfigurationElement element : extension.getConfigurationElements()) {
            // Rejected elements are not tracked, so they are never handed to
            // handleExtensionRemoved.
            if (handleExtensionAdded(element)) {
                accepted.add(element);
            }
        }
    }

    private void remove(IExtension extension) {
        for (Iterator<IConfigurationElement> iterator = accepted.iterator(); iterator.hasNext();) {
            IConfigurationElement element = iterator.next();
            // An invalid element counts as removed even when its extension does not match this
            // one. Each element is taken out of the list before the call, so it is handed over
            // only once.
            if (!element.isValid() || extension.equals(element.getDeclaringExtension())) {
                iterator.remove();
                handleExtensionRemoved(element);
            }
        }
    }
}
