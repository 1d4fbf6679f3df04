package com.ibm.team.repository.common.util;

/**
 * A reader of the extensions of one extension point that keeps a descriptor per configuration
 * element and tells listeners about them.
 *
 * @param <T> the type of the descriptors
 */
public interface IExtensionRegistryReader<T> {

    /**
     * Reads the extensions and follows later changes; does nothing when already started.
     */
    void start();

    /**
     * Removes every descriptor and stops following changes.
     */
    void stop();

    /**
     * Adds a listener of descriptors added and removed from now on.
     *
     * @param listener the listener
     */
    void addListener(ExtensionRegistryReaderListener<T> listener);

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    void removeListener(ExtensionRegistryReaderListener<T> listener);
}
