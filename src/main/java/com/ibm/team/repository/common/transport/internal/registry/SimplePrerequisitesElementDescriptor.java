package com.ibm.team.repository.common.transport.internal.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A transport-independent implementation of <code>IPrerequisitesElementDescriptor</code>. A
 * descriptor of this type may be abstracted and reused from transport internals to the various
 * transport-dependent implementations.
 * <p>
 * No guarantee can be made about the stability of this API. Clients are strongly discouraged to
 * depend on it.
 * </p>
 */
public class SimplePrerequisitesElementDescriptor implements IPrerequisitesElementDescriptor {

    /**
     * Both service maps are keyed by the descriptor's interface attribute, so at most one optional
     * and one required descriptor exist per service interface name.
     */
    private Map<String, IOptionalServiceElementDescriptor> optionalServicesMap;
    private Map<String, IRequiredServiceElementDescriptor> requiredServicesMap;
    private IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor;

    /**
     * Constructor for <code>SimplePrerequisitesElementDescriptor</code>
     */
    public SimplePrerequisitesElementDescriptor() {
        super();
        // Ten expected entries become an initial capacity of 14 (10 * 4 / 3 + 1), which keeps ten
        // entries under HashMap's default 0.75 load factor without a resize.
        int estimatedRequiredServicesSize = 10;
        setRequiredServicesMap(new HashMap<String, IRequiredServiceElementDescriptor>(
                estimateHashedCollectionSize(estimatedRequiredServicesSize)));
        int estimatedOptionalServicesSize = 10;
        setOptionalServicesMap(new HashMap<String, IOptionalServiceElementDescriptor>(
                estimateHashedCollectionSize(estimatedOptionalServicesSize)));
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#addOptionalService(
     * com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor)
     */
    @Override
    public boolean addOptionalService(IOptionalServiceElementDescriptor descriptor) {
        Map<String, IOptionalServiceElementDescriptor> map = getOptionalServicesMap();
        // Adding does not replace: a second descriptor with the same interface attribute leaves
        // the first in place and yields false.
        boolean added = addServiceToMap(descriptor, map);
        return added;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#addRequiredService(
     * com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor)
     */
    @Override
    public boolean addRequiredService(IRequiredServiceElementDescriptor descriptor) {
        Map<String, IRequiredServiceElementDescriptor> map = getRequiredServicesMap();
        boolean added = addServiceToMap(descriptor, map);
        return added;
    }

    /**
     * Adds the specified descriptor to the specified map if a service element descriptor with the
     * same attribute value is not already in the map.
     * 
     * @param descriptor
     *            the descriptor to add
     * @param map
     *            a map of service element descriptors mapping from the service interface class
     *            names to service element descriptors.
     * @return <code>true</code> if the specified service element descriptor is added to the map;
     *         <code>false</code> if a service element descriptor with the same interface attribute
     *         value is already in the map.
     */
    private <T extends IPrerequisiteServiceElementDescriptor> boolean addServiceToMap(
            T descriptor, Map<String, T> map) {

        // Both checks run before any locking, so a null argument never touches the map.
        if (descriptor == null)
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        if (map == null)
            throw new IllegalArgumentException("map must not be null"); //$NON-NLS-1$

        // The key comes from the descriptor itself, so a null interface attribute becomes a null
        // key, which HashMap accepts like any other key.
        String key = descriptor.getInterfaceAttribute();
        boolean added = false;
        // The check and the put share one lock on the map, so two threads adding the same key
        // cannot both succeed; every other access to these maps locks the same map object.
        synchronized (map) {
            boolean exists = map.containsKey(key);
            if (!exists) {
                map.put(key, descriptor);
                added = true;
            }
        }
        return added;
    }

    /**
     * Estimates a size of at least <code>capacity</code> for a <code>Collection</code> to be backed
     * by a hash structure that is likely to keep the collection efficient in terms of processing
     * time, as well as in terms of memory requirements.
     */
    private final int estimateHashedCollectionSize(int capacity) {
        // Zero or negative capacities give 0, which HashMap accepts as an initial capacity.
        if (capacity <= 0)
            return 0;
        // For example, 10 gives 14 and 3 gives 5; the +1 offsets the truncation of the integer
        // division. Very large capacities overflow the multiplication by 4.
        int size = (capacity * 4) / 3 + 1;
        return size;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#getConfigurationPropertiesElementDescriptor()
     */
    @Override
    public IConfigurationPropertiesElementDescriptor getConfigurationPropertiesElementDescriptor() {
        // This field is set outside any lock, unlike the service maps.
        return configurationPropertiesElementDescriptor;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#getOptionalServiceElementDescriptors()
     */
    @Override
    public List<IOptionalServiceElementDescriptor> getOptionalServiceElementDescriptors() {
        Map<String, IOptionalServiceElementDescriptor> map = getOptionalServicesMap();
        synchronized (map) {
            // The values are copied into a new list while the lock is held, so callers can iterate
            // or change the result without affecting the map or racing with adds and removes.
            Collection<IOptionalServiceElementDescriptor> collection = map.values();
            int size = collection.size();
            List<IOptionalServiceElementDescriptor> collectionList =
                new ArrayList<IOptionalServiceElementDescriptor>(size);
            collectionList.addAll(collection);
            return collectionList;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#getOptionalServiceElementDescriptors(java.lang.String)
     */
    @Override
    public IOptionalServiceElementDescriptor getOptionalServiceElementDescriptors(
            String serviceInterfaceClassName) {

        // A null name is rejected here even though the map itself could hold a null key.
        if (serviceInterfaceClassName == null)
            throw new IllegalArgumentException("serviceInterfaceClassName must not be null"); //$NON-NLS-1$

        Map<String, IOptionalServiceElementDescriptor> map = getOptionalServicesMap();
        synchronized (map) {
            // Returns null when no optional descriptor is registered under this name.
            return map.get(serviceInterfaceClassName);
        }
    }

    private Map<String, IOptionalServiceElementDescriptor> getOptionalServicesMap() {
        return optionalServicesMap;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#getRequiredServiceElementDescriptors()
     */
    @Override
    public List<IRequiredServiceElementDescriptor> getRequiredServiceElementDescriptors() {
        // The snapshot is taken under the same lock as adds and removes; its order follows HashMap
        // iteration order, not insertion order.
        Map<String, IRequiredServiceElementDescriptor> map = getRequiredServicesMap();
        synchronized (map) {
            Collection<IRequiredServiceElementDescriptor> collection = map.values();
            int size = collection.size();
            List<IRequiredServiceElementDescriptor> collectionList =
                new ArrayList<IRequiredServiceElementDescriptor>(size);
            collectionList.addAll(collection);
            return collectionList;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#getRequiredServiceElementDescriptors(java.lang.String)
     */
    @Override
    public IRequiredServiceElementDescriptor getRequiredServiceElementDescriptors(
            String serviceInterfaceClassName) {

        if (serviceInterfaceClassName == null)
            throw new IllegalArgumentException("serviceInterfaceClassName must not be null"); //$NON-NLS-1$

        Map<String, IRequiredServiceElementDescriptor> map = getRequiredServicesMap();
        synchronized (map) {
            // Returns null when no required descriptor is registered under this name.
            return map.get(serviceInterfaceClassName);
        }
    }

    private Map<String, IRequiredServiceElementDescriptor> getRequiredServicesMap() {
        return requiredServicesMap;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#removeOptionalServiceElementDescriptor(
     * com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor)
     */
    @Override
    public void removeOptionalServiceElementDescriptor(IOptionalServiceElementDescriptor descriptor) {
        if (descriptor == null)
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$

        Map<String, IOptionalServiceElementDescriptor> map = getOptionalServicesMap();
        // Removal matches by interface attribute only, so any descriptor with the same attribute
        // removes the stored one, even if it is a different instance.
        String key = descriptor.getInterfaceAttribute();
        synchronized (map) {
            map.remove(key);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#removeRequiredServiceElementDescriptor(
     * com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor)
     */
    @Override
    public void removeRequiredServiceElementDescriptor(IRequiredServiceElementDescriptor descriptor) {
        if (descriptor == null)
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$

        Map<String, IRequiredServiceElementDescriptor> map = getRequiredServicesMap();
        String key = descriptor.getInterfaceAttribute();
        synchronized (map) {
            map.remove(key);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor#setConfigurationPropertiesElementDescriptor(
     * com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertiesElementDescriptor)
     */
    @Override
    public void setConfigurationPropertiesElementDescriptor(
            IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor) {
        this.configurationPropertiesElementDescriptor = configurationPropertiesElementDescriptor;
    }

    /**
     * @param optionalServicesMap
     *            The optionalServicesMap to set.
     */
    private void setOptionalServicesMap(
            Map<String, IOptionalServiceElementDescriptor> optionalServicesMap) {
        this.optionalServicesMap = optionalServicesMap;
    }

    /**
     * @param requiredServicesMap
     *            The requiredServicesMap to set.
     */
    private void setRequiredServicesMap(
            Map<String, IRequiredServiceElementDescriptor> requiredServicesMap) {
        this.requiredServicesMap = requiredServicesMap;
    }
}
