package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionReader;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry of the {@link ILocationResolver} contributions to the locationResolver extension point,
 * one per component. Resolvers are started when their extension is added and stopped when it is
 * removed.
 */
public class LocationResolverRegistry extends ExtensionReader {

    private static final Log LOGGER = LogFactory.getLog(LocationResolverRegistry.class);

    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    /** The registry. */
    public static final LocationResolverRegistry INSTANCE = new LocationResolverRegistry();

    /** Descriptors by configuration element; every access locks the map. */
    private final Map<IConfigurationElement, ILocationResolverDescriptor> descriptors = new HashMap<IConfigurationElement, ILocationResolverDescriptor>(17);

    private LocationResolverRegistry() {
        super(PLUGIN_ID, ILocationResolverDescriptor.ELEMENT);
    }

    /**
     * Returns the resolver of the component that owns a model namespace.
     *
     * @param componentNS the namespace URI of an item type, or a component id
     * @return the resolver, or null when the component contributes none or it cannot be created
     */
    public ILocationResolver getLocationResolver(String componentNS) {
        // Matches either the component id mapped from the namespace or the namespace itself, so a
        // caller may pass a component id directly.
        String componentId = ComponentRegistry.INSTANCE.getComponentId(componentNS);
        ILocationResolverDescriptor found = null;
        synchronized (descriptors) {
            // Takes the first match in hash order; which of two contributions with the same id
            // wins is not defined.
            for (ILocationResolverDescriptor descriptor : descriptors.values()) {
                String id = descriptor.getIdAttribute();
                if (id.equals(componentId) || id.equals(componentNS)) {
                    found = descriptor;
                    break;
                }
            }
        }
        if (found == null) {
            return null;
        }
        try {
            // Created outside the lock, so a slow activation does not block other lookups or
            // registry updates.
            return found.getExtensionServiceElementDescriptor().getImplementation();
        } catch (TeamServiceRegistryException e) {
            // Logged and answered with null, so callers cannot tell this apart from a component
            // without a resolver.
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean handleExtensionAdded(IConfigurationElement configurationElement) {
        ILocationResolverDescriptor descriptor;
        try {
            descriptor = new LocationResolverDescriptor(configurationElement);
        } catch (IllegalArgumentException e) {
            // A contribution that breaks the schema is logged and skipped instead of failing the
            // whole extension.
            LOGGER.error(e.getMessage());
            return false;
        }
        synchronized (descriptors) {
            // The same element added twice is ignored; the first descriptor stays.
            if (descriptors.containsKey(configurationElement)) {
                return false;
            }
            descriptors.put(configurationElement, descriptor);
        }
        IExtensionServiceElementDescriptor<ILocationResolver> service = descriptor.getExtensionServiceElementDescriptor();
        try {
            // Started outside the lock. A failed start returns false, but the descriptor stays
            // registered and will still be found by lookups.
            service.start();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean handleExtensionRemoved(IConfigurationElement configurationElement) {
        ILocationResolverDescriptor descriptor;
        synchronized (descriptors) {
            // Removed before it is stopped, so lookups stop finding it even if stopping fails.
            descriptor = descriptors.remove(configurationElement);
        }
        if (descriptor == null) {
            return false;
        }
        try {
            descriptor.getExtensionServiceElementDescriptor().stop();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
        return true;
    }
}
