/*
 * Keeps a registry of product descriptors keyed by each product's id attribute, built from
 * extensions of the "products" extension point of the named plug-in. The private constructor
 * leaves the shared INSTANCE as the only instance. handleExtensionAdded and
 * handleExtensionRemoved, hooks of the base reader, add or drop map entries, and getDescriptor
 * looks them up. Every map access synchronizes on the map object itself.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class ProductRegistry extends ExtensionRegistryReader<IProductElementDescriptor> {
    private static final String EXTENSION_POINT_ID = "products"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "com.ibm.team.jazz.foundation.server"; //$NON-NLS-1$

    public static final ProductRegistry INSTANCE = new ProductRegistry();

    /**
     * Null until initialize creates it; the methods below lock on this map object rather than on
     * the registry.
     */
    private Map<String, IProductElementDescriptor> idToDescriptorMap;

    private ProductRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * Add {@code productRegistryEntry} to the receiver's mapping.
     * 
     * @param productRegistryEntry
     *            is an {@link IProductElementDescriptor element descriptor} to add to the receiver.
     */
    private void addToIdToDescriptorMap(IProductElementDescriptor productRegistryEntry) {
        String key = productRegistryEntry.getIdAttribute();
        Map<String, IProductElementDescriptor> theIdToDescriptorMap = getIdToDescriptorMap();
        synchronized (theIdToDescriptorMap) {
            // The check and the put share one lock, so two products with the same id cannot both
            // be registered; the second is rejected with an exception that carries no message.
            if (theIdToDescriptorMap.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            theIdToDescriptorMap.put(key, productRegistryEntry);
        }
    }

    public IProductElementDescriptor getDescriptor(String contextId) {
        if (contextId == null) {
            throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
        }

        Map<String, IProductElementDescriptor> theIdToDescriptorMap = getIdToDescriptorMap();
        synchronized (theIdToDescriptorMap) {
            // Returns null for an id that no registered product has.
            IProductElementDescriptor return_ProductRegistry = theIdToDescriptorMap.get(contextId);
            return return_ProductRegistry;
        }
    }

    private Map<String, IProductElementDescriptor> getIdToDescriptorMap() {
        return idToDescriptorMap;
    }

    /*
     * See inherited documentation
     */
    protected IProductElementDescriptor handleExtensionAdded(IConfigurationElement element)
            throws Exception {
        ProductElementDescriptor productElementDescriptor = new ProductElementDescriptor(
                element);
        // If the id is already taken, the exception leaves this call before the descriptor is
        // returned, so the new descriptor is not registered.
        addToIdToDescriptorMap(productElementDescriptor);
        return productElementDescriptor;
    }

    /*
     * See inherited documentation
     */
    protected void handleExtensionRemoved(
            IConfigurationElement element,
            IProductElementDescriptor extension) throws Exception {
        // Removes the entry by the descriptor's id; the configuration element is not consulted.
        removeFromIdToDescriptorMap(extension);
    }

    /*
     * See inherited documentation
     */
    protected void initialize() {
        super.initialize();
        initializeIdToDescriptorMap();
    }

    private void initializeIdToDescriptorMap() {
        // This expected count of 5 is turned into an initial map capacity by the inherited
        // estimateHashedCollectionSize.
        int numberOfPlugins = 5;
        int approximateNumberOfAddins = estimateHashedCollectionSize(numberOfPlugins);
        Map<String, IProductElementDescriptor> idToDescriptorMap = new HashMap<String, IProductElementDescriptor>(
                approximateNumberOfAddins);
        setIdToDescriptorMap(idToDescriptorMap);
    }

    private void removeFromIdToDescriptorMap(IProductElementDescriptor descriptor) {
        String key = descriptor.getIdAttribute();
        Map<String, IProductElementDescriptor> theIdToDescriptorMap = getIdToDescriptorMap();
        synchronized (theIdToDescriptorMap) {
            theIdToDescriptorMap.remove(key);
        }
    }

    private void setIdToDescriptorMap(Map<String, IProductElementDescriptor> map) {
        idToDescriptorMap = map;
    }
}
