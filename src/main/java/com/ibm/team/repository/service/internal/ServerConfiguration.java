package com.ibm.team.repository.service.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages server-wide configuration properties. Each <code>Component</code> uses its own identifier to
 * scope its configuration properties.
 */
public class ServerConfiguration {
    /**
     * A single process-wide instance; all components share one map and tell their properties apart
     * by component id.
     */
    public static final ServerConfiguration INSTANCE = new ServerConfiguration();

    /**
     * Map of property sets, guarded by the lock.
     */
    private Map<String, Map<String, Object>> configuration;

    /**
     * One lock guards both the outer map and every per-component map, so puts and reads of inner
     * maps must hold it too.
     */
    private Object lock;

    private ServerConfiguration() {
        setLock(new Object());
        setConfiguration(createConfiguration());
    }

    /**
     * Add a configuration for the identified <code>Component</code>
     * 
     * @param componentId
     *            The <code>Component</code> identifier for configuration
     * @param config
     *            The name/value pairs identifying the configuration
     */
    public void addConfiguration(final String componentId, final Map<String, Object> config) {
        checkComponentIdIsNotNull(componentId);
        if (config == null) {
            throw new IllegalArgumentException("config must not be null");
        }

        // Lookup or creation of the component map and the putAll happen under one lock, so readers
        // never see a half-merged configuration. Keys already present are overwritten by the new
        // values.
        synchronized (getLock()) {
            final Map<String, Object> map = get(componentId);
            map.putAll(config);
        }
    }

    private void checkComponentIdIsNotNull(final String componentId) {
        if (componentId == null) {
            throw new IllegalArgumentException("componentId must not be null");
        }
    }

    private void checkPropertyNameIsNotNull(final String propertyName) {
        if (propertyName == null) {
            throw new IllegalArgumentException("propertyName must not be null");
        }
    }

    private Map<String, Map<String, Object>> createConfiguration() {
        // Sized for about 75 components so the default 0.75 load factor does not force a rehash:
        // 4*75/3+1 = 101.
        final int size = estimateHashedCollectionSize(75);
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>(size);
        return map;
    }

    /**
     * Calculates the initial capacity of a hash-based collection from an intended size.
     * 
     * @param targetSize
     *            the intended size of the hash-based collection
     * @return the initial capacity of the hash-based collection intended to contain <code>targetSize</code> members,
     *         or 0 if <code>targetSize</code> is not greater than zero
     */
    protected final int estimateHashedCollectionSize(final int targetSize) {
        if (targetSize <= 0) {
            return 0;
        }
        // Inverse of the 0.75 load factor plus one; for a target of 75, (300)/3+1 = 101.
        // Multiplying first means integer overflow for targets above about 536 million.
        return (4 * targetSize) / 3 + 1;
    }

    private Map<String, Object> get(final String componentId) {
        checkComponentIdIsNotNull(componentId);
        Map<String, Object> map = null;
        // Reading a component id that was never configured still creates and stores an empty map
        // for it, so lookups also grow the configuration.
        synchronized (getLock()) {
            Map<String, Map<String, Object>> configuration = getConfiguration();
            map = configuration.get(componentId);
            if (map == null) {
                int size = estimateHashedCollectionSize(75);
                map = new HashMap<String, Object>(size);
                configuration.put(componentId, map);
            }
        }
        // The returned map is the live stored map, not a copy; callers must hold the lock while
        // touching it.
        return map;
    }

    /**
     * Gets the value of the specific property for the <code>Component</code>
     * 
     * @param componentId
     *            The <code>Component</code> identifier for configuration
     * @param propertyName
     *            name of the property
     * @return value of the configuration property
     */
    private Object get(final String componentId, final String propertyName) {
        checkPropertyNameIsNotNull(propertyName);

        Object object = null;
        // The lock is reentrant, so the nested get(componentId) taking it again does not deadlock.
        synchronized (getLock()) {
            Map<String, Object> map = get(componentId);
            object = map.get(propertyName);
        }
        return object;
    }

    /**
     * Gets the value of the boolean property.
     * 
     * @param componentId
     *            The identifier for configuration properties
     * @param propertyName
     *            name of the property
     * @return <code>Boolean</code> value of the property or <code>null</code> if the property is undefined
     */
    public Boolean getBooleanConfigProperty(final String componentId, final String propertyName) {
        final Object object = get(componentId, propertyName);
        // The cast throws ClassCastException if the stored value has another type; an undefined
        // property yields null.
        Boolean value = (Boolean) object;
        return value;
    }

    private Map<String, Map<String, Object>> getConfiguration() {
        return configuration;
    }

    /**
     * Gets the value of the <code>Integer</code> property.
     * 
     * @param componentId
     *            The identifier for configuration properties
     * @param propertyName
     *            name of the property
     * @return <code>Integer</code> value of the property or <code>null</code> if the property is undefined
     */
    public Integer getIntegerConfigProperty(final String componentId, final String propertyName) {
        final Object object = get(componentId, propertyName);
        // No conversion is done; a Long or String stored under this name fails the cast instead of
        // being converted.
        return (Integer) object;
    }

    private Object getLock() {
        return lock;
    }

    /**
     * Gets the value of the <code>Long</code> property.
     * 
     * @param componentId
     *            The identifier for configuration properties
     * @param propertyName
     *            name of the property
     * @return <code>Long</code> value of the property or <code>null</code> if the property is undefined
     */
    public Long getLongConfigProperty(final String componentId, final String propertyName) {
        final Object object = get(componentId, propertyName);
        // An Integer stored under this name is not widened; the cast to Long throws
        // ClassCastException.
        Long value = (Long) object;
        return value;
    }

    /**
     * Gets the value of the <code>String</code> property.
     * 
     * @param componentId
     *            The identifier for configuration properties
     * @param propertyName
     *            name of the property
     * @return <code>String</code> value of the property or <code>null</code> if the property is undefined
     */
    public String getStringConfigProperty(final String componentId, final String propertyName) {
        final Object object = get(componentId, propertyName);
        // Only an actual String is accepted; other stored types are not converted with toString
        // and the cast fails.
        String value = (String) object;
        return value;
    }

    private void setConfiguration(Map<String, Map<String, Object>> config) {
        configuration = config;
    }

    private void setLock(Object l) {
        lock = l;
    }
}
