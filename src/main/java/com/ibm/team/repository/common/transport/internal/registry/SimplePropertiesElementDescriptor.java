package com.ibm.team.repository.common.transport.internal.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A transport-independent implementation of <code>IPropertiesElementDescriptor</code>. A descriptor
 * of this type may be abstracted and reused from transport internals to the various
 * transport-dependent implementations.
 * <p>
 * No guarantee can be made about the stability of this API. Clients are strongly discouraged to
 * depend on it.
 * </p>
 */
/* package */class SimplePropertiesElementDescriptor implements IPropertiesElementDescriptor {

    /**
     * Keyed by each descriptor's name attribute; a later descriptor with the same name replaces
     * the earlier one.
     */
    private Map<String, IPropertyElementDescriptor> propertyElementDescriptorsMap;

    /**
     * Constructor for <code>SimplePropertiesElementDescriptor</code>
     */
    /* package */SimplePropertiesElementDescriptor() {
        super();
        // Unlike the prerequisites maps, 11 is passed straight through as the initial capacity
        // without load-factor scaling.
        int estimatedElements = 11;
        setPropertyElementDescriptorsMap(new HashMap<String, IPropertyElementDescriptor>(
                estimatedElements));
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPropertiesElementDescriptor#add(com.ibm.team.repository.common.transport.internal.registry.IPropertyElementDescriptor)
     */
    @Override
    public void add(IPropertyElementDescriptor descriptor) {
        if (descriptor == null)
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        Map<String, IPropertyElementDescriptor> map = getPropertyElementDescriptorsMap();
        String name = descriptor.getNameAttribute();
        synchronized (map) {
            // Unlike addServiceToMap, this put overwrites an existing entry with the same name and
            // reports nothing.
            map.put(name, descriptor);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPropertiesElementDescriptor#getPropertyElementDescriptors()
     */
    @Override
    public List<IPropertyElementDescriptor> getPropertyElementDescriptors() {
        Map<String, IPropertyElementDescriptor> map = getPropertyElementDescriptorsMap();
        synchronized (map) {
            // The values are copied under the map's lock, so the returned list is a snapshot that
            // later adds or removes do not change.
            Collection<IPropertyElementDescriptor> collection = map.values();
            int size = collection.size();
            List<IPropertyElementDescriptor> collectionList =
                new ArrayList<IPropertyElementDescriptor>(size);
            collectionList.addAll(collection);
            return collectionList;
        }
    }

    private Map<String, IPropertyElementDescriptor> getPropertyElementDescriptorsMap() {
        return propertyElementDescriptorsMap;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPropertiesElementDescriptor#remove(com.ibm.team.repository.common.transport.internal.registry.IPropertyElementDescriptor)
     */
    @Override
    public void remove(IPropertyElementDescriptor descriptor) {
        if (descriptor == null)
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        Map<String, IPropertyElementDescriptor> map = getPropertyElementDescriptorsMap();
        // Removal is by name attribute, so a different descriptor instance with the same name
        // removes the stored one.
        String name = descriptor.getNameAttribute();
        synchronized (map) {
            map.remove(name);
        }
    }

    /**
     * @param propertyElementDescriptorsMap
     *            The propertyElementDescriptorsMap to set.
     */
    private void setPropertyElementDescriptorsMap(
            Map<String, IPropertyElementDescriptor> propertyElementDescriptorsMap) {
        this.propertyElementDescriptorsMap = propertyElementDescriptorsMap;
    }
}
