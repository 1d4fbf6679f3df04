/*
 * Process-wide singleton that maps each registered extension service instance to its descriptor.
 * Every read and write of the map is synchronized on the map itself. register rejects a service
 * the map already holds, and unregister removes one. Lookups go three ways: by instance to get a
 * component id, by implementation class name to get an instance, and grouped by component id.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExtensionServiceRegistry {

    public final static ExtensionServiceRegistry INSTANCE = new ExtensionServiceRegistry();

    /**
     * Keys are the service objects themselves, compared with their equals and hashCode. The
     * initial capacity is 101.
     */
    private Map<Object, IExtensionServiceElementDescriptor<?>> descriptorsMap;

    private ExtensionServiceRegistry() {
        setDescriptorsMap(new HashMap<Object, IExtensionServiceElementDescriptor<?>>(101));
    }

    public String getComponentId(Object service) {
        if (service == null) {
            throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
        }
        IExtensionServiceElementDescriptor<?> descriptor = getExtensionServiceElementDescriptor(service);
        if (descriptor == null) {
            // An unregistered service yields null rather than an exception.
            return null;
        }
        String id = descriptor.getComponentIdAttribute();
        return id;
    }

    private Map<Object,IExtensionServiceElementDescriptor<?>> getDescriptorsMap() {
        return descriptorsMap;
    }

    public Map<String, List<IExtensionServiceElementDescriptor<?>>> getExtensionsByComponent() {
        // Each call builds a new map, so callers may change it freely. Descriptors with a null
        // componentId share the null key, which HashMap allows.
        Map<String, List<IExtensionServiceElementDescriptor<?>>> results = new HashMap<String, List<IExtensionServiceElementDescriptor<?>>>();
        Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
        synchronized (map) {
            Collection<IExtensionServiceElementDescriptor<?>> values = map.values();
            for (IExtensionServiceElementDescriptor<?> descriptor : values) {
                String componentId = descriptor.getComponentIdAttribute();
                List<IExtensionServiceElementDescriptor<?>> list = results.get(componentId);
                if (list == null) {
                    list = new LinkedList<IExtensionServiceElementDescriptor<?>>();
                    results.put(componentId, list);
                }
                list.add(descriptor);
            }
            return results;
        }
    }

    public <T> T getExtensionService(Class<T> interfaceClass, Class<? extends T> implementationClass) throws TeamServiceRegistryException {
        if (interfaceClass == null) {
            throw new IllegalArgumentException("interfaceClass must not be null"); //$NON-NLS-1$
        }
        if (implementationClass == null) {
            throw new IllegalArgumentException("implementationClass must not be null"); //$NON-NLS-1$
        }
        Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
        String implementationClassName = implementationClass.getName();
        synchronized (map) {
        	Set<Object> keys = map.keySet();
			// Linear scan over all registered services. The first match in HashMap iteration order
			// wins.
			for (Object key : keys) {
				String name = key.getClass().getName();
				// Compares exact class names, so an instance of a subclass of implementationClass
				// does not match. The isInstance check guarantees the following cast cannot throw.
				if (implementationClassName.equals(name) && interfaceClass.isInstance(key)) {
					T service = interfaceClass.cast(key);					
					return service;
				}
			}
        }
        return null;
    }

    private IExtensionServiceElementDescriptor<?> getExtensionServiceElementDescriptor(Object service) {
        Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
        IExtensionServiceElementDescriptor<?> descriptor;
        synchronized (map) {
            descriptor = map.get(service);
        }
        return descriptor;
    }

    public boolean register(Object service, ExtensionServiceElementDescriptor<?> descriptor) {
        if (service == null) {
            throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
        }
        if (descriptor == null) {
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }

        Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
        synchronized (map) {
            boolean exists = map.containsKey(service);
            // A duplicate returns false and leaves the existing descriptor in place.
            if (exists) {
                return false;
            } else {
                map.put(service, descriptor);
                return true;
            }
        }
    }

    private void setDescriptorsMap(Map<Object, IExtensionServiceElementDescriptor<?>> descriptorsMap) {
        this.descriptorsMap = descriptorsMap;
    }

    public boolean unregister(Object service) {
        if (service == null) {
            throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
        }
        Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
        boolean removed;
        synchronized (map) {
            Object value = map.remove(service);
            // register never stores a null descriptor, so a null result here means the service was
            // not registered.
            removed = value != null;
        }
        return removed;
    }
}
