package com.ibm.team.repository.common.util;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An {@link ExtensionRegistryReaderListener} that ignores every notification; subclasses
 * override the ones they need.
 *
 * @param <T> the type of the descriptors
 */
public class BasicExtensionRegistryReaderListener<T> implements ExtensionRegistryReaderListener<T> {

    /**
     * Does nothing.
     */
    public void handleExtensionAdded(IConfigurationElement element, T descriptor) throws Exception {
        // ignored
    }

    /**
     * Does nothing.
     */
    public void handleExtensionRemoved(IConfigurationElement element, T descriptor) throws Exception {
        // ignored
    }

    /**
     * Does nothing.
     */
    public void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception {
        // ignored
    }

    /**
     * Does nothing.
     */
    public void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception {
        // ignored
    }
}
