package com.ibm.team.repository.common.util;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Told by an {@link ExtensionRegistryReader} about the descriptors it adds and removes, and
 * about the contributing bundles that start and stop.
 *
 * @param <T> the type of the descriptors
 */
public interface ExtensionRegistryReaderListener<T> {

    /**
     * Called after a descriptor was added.
     *
     * @param element the configuration element of the descriptor
     * @param descriptor the descriptor
     * @throws Exception when the listener fails; the reader logs it
     */
    void handleExtensionAdded(IConfigurationElement element, T descriptor) throws Exception;

    /**
     * Called after a descriptor was removed.
     *
     * @param element the configuration element of the descriptor
     * @param descriptor the descriptor
     * @throws Exception when the listener fails; the reader logs it
     */
    void handleExtensionRemoved(IConfigurationElement element, T descriptor) throws Exception;

    /**
     * Called when a bundle that contributes descriptors has started.
     *
     * @param bundleSymbolicName the symbolic name of the bundle
     * @param elements the configuration elements the bundle contributes
     * @param descriptors their descriptors, in the same order
     * @throws Exception when the listener fails; the reader logs it
     */
    void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception;

    /**
     * Called when a bundle that contributes descriptors is stopping.
     *
     * @param bundleSymbolicName the symbolic name of the bundle
     * @param elements the configuration elements the bundle contributes
     * @param descriptors their descriptors, in the same order
     * @throws Exception when the listener fails; the reader logs it
     */
    void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception;
}
