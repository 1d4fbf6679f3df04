/*
 * Tracks consolidationHandler extensions of the service plug-in and hands out configured
 * IConsolidationHandler instances. When an extension is added, it is parsed into a
 * RepoConsolidationDescriptor, indexed by its componentId and its extension service is started
 * eagerly; removal reverses both steps. Lookups by component read the same map, and every put,
 * remove and get on it is synchronized on the map itself. getConsolidationHandlers instead walks
 * the descriptors held by the base reader. Each handler handed out gets its name and component set
 * from its descriptor before it is returned.
 */
package com.ibm.team.repository.consolidation.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.consolidation.IConsolidationHandler;
import com.ibm.team.repository.consolidation.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class RepoConsolidationHandlerRegistry extends ExtensionRegistryReader<RepoConsolidationDescriptor> {

    private static final String NLS_COMPONENT_ID_MUST_NOT_BE_NULL = "ConsolidationHandlerRegistry.ComponentIdMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_ILLEGAL_EXTENSION_DETECTED = "ConsolidationHandlerRegistry.ComponentIdMustNotBeNull"; //$NON-NLS-1$
    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    /**
     * Extension point within PLUGIN_ID whose contributions this reader handles.
     */
    private static final String CONSOLIDATION_HANDLER_EXTENSION_POINT = "consolidationHandler"; //$NON-NLS-1$

    /**
     * The singleton instance.
     */
    public static final RepoConsolidationHandlerRegistry INSTANCE = new RepoConsolidationHandlerRegistry();

    /**
     * The logger.
     */
    private static final Log LOGGER = LogFactory.getLog(RepoConsolidationHandlerRegistry.class);

    /**
     * Map component IDs to {@link RepoConsolidationDescriptor}.
     */
    private Map<String, RepoConsolidationDescriptor> consolidationHandlerDescriptorsByComponentIds;

    /**
     * Construct a registry for extensions of the consolidation handler extension point. This should be a singleton, the only
     * instance is {@link #INSTANCE}.
     */
    public RepoConsolidationHandlerRegistry() {
        super(PLUGIN_ID, CONSOLIDATION_HANDLER_EXTENSION_POINT);
        // The map is set only here, so the map instance used as the lock below stays the same for
        // the registry's lifetime.
        setConsolidationHandlerDescriptorsByComponentId(new HashMap<String, RepoConsolidationDescriptor>(20));

    }

    private void setConsolidationHandlerDescriptorsByComponentId(
            Map<String, RepoConsolidationDescriptor> descriptors) {
        consolidationHandlerDescriptorsByComponentIds = descriptors;
    }

    private Map<String, RepoConsolidationDescriptor> getConsolidationHandlerDescriptorByComponent() {
        return consolidationHandlerDescriptorsByComponentIds;
    }

    @Override
    protected RepoConsolidationDescriptor handleExtensionAdded(IConfigurationElement element)
        throws Exception {
        RepoConsolidationDescriptor descriptor = null;
        try {
            // If construction throws IllegalArgumentException, the error is logged and null is
            // returned, so the extension is neither indexed nor started.
            descriptor = new RepoConsolidationDescriptor(element);
        } catch (IllegalArgumentException e) {
            String message = Messages.getServerString(NLS_COMPONENT_ID_MUST_NOT_BE_NULL);
            LOGGER.error(message);
            return null;
        }
        String componentId = descriptor.getComponentIdAttribute();
        // put replaces any earlier descriptor with the same componentId, so the last one added
        // wins. A descriptor without a componentId is still returned but can't be found by
        // component.
        if (componentId != null) {
            Map<String, RepoConsolidationDescriptor> consolidationHandlerByComponent =
                getConsolidationHandlerDescriptorByComponent();
            synchronized (consolidationHandlerByComponent) {
                consolidationHandlerByComponent.put(componentId, descriptor);
            }
        }

        IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor =
            descriptor.getExtensionServiceElementDescriptor();

        // Start up the extension eagerly
        try {
            // The descriptor is put in the map before start runs, so when start throws, the method
            // logs the error and returns null while the map entry stays.
            extensionServiceElementDescriptor.start();
        } catch (Exception exception) {
            String message = exception.getMessage();
            LOGGER.error(message, exception);
            return null;
        }
        
        return descriptor;
    }

    protected void handleExtensionRemoved(IConfigurationElement element,
            RepoConsolidationDescriptor descriptor) throws Exception {
        // The entry is removed by key alone, so whichever descriptor is currently mapped to this
        // componentId is dropped.
        String componentId = descriptor.getComponentIdAttribute();
        if (componentId != null) {
            Map<String, RepoConsolidationDescriptor> consolidationHandlerDescriptorsByComponent =
                getConsolidationHandlerDescriptorByComponent();
            synchronized (consolidationHandlerDescriptorsByComponent) {
                consolidationHandlerDescriptorsByComponent.remove(componentId);
            }
        }
        // stop extension
        IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor =
            descriptor.getExtensionServiceElementDescriptor();

        try {
            // A failure to stop is logged and not rethrown, so removal always finishes.
            extensionServiceElementDescriptor.stop();
        } catch (Exception exception) {
            String message = exception.getMessage();
            LOGGER.error(message, exception);
        }
    }

    /**
     * Returns the consolidation handlers of all registered descriptors.
     */
    public List<IConsolidationHandler> getConsolidationHandlers() {
        // Handlers that come back null are skipped, so the list can be shorter than the number of
        // descriptors.
        Collection<RepoConsolidationDescriptor> descriptors = getDescriptors();
        int size = descriptors.size();
        List<IConsolidationHandler> handlers = new ArrayList<IConsolidationHandler>(size);
        for (RepoConsolidationDescriptor descriptor : descriptors) {
            IConsolidationHandler handler = getConsolidationHandler(descriptor);
            if (handler != null)
                handlers.add(handler);
        }
        return handlers;
    }

    public IConsolidationHandler getConsolidationHandler(String componentId) {
        // A null componentId throws IllegalArgumentException from the helper; an unknown ID gives
        // null.
        RepoConsolidationDescriptor descriptor = getConsolidationHandlerDescriptorForComponent(componentId);
        if (descriptor == null)
            return null;
        return getConsolidationHandler(descriptor);
    }

	private RepoConsolidationDescriptor getConsolidationHandlerDescriptorForComponent(String componentId) {
        if (componentId == null) throw new IllegalArgumentException(Messages.getServerString(NLS_COMPONENT_ID_MUST_NOT_BE_NULL));
        Map<String, RepoConsolidationDescriptor> consolidationHandlerDescriptorByComponentIds =
            getConsolidationHandlerDescriptorByComponent();

        RepoConsolidationDescriptor descriptor = null;
        // Uses the same lock as the writes in handleExtensionAdded and handleExtensionRemoved.
        synchronized (consolidationHandlerDescriptorByComponentIds) {
            descriptor = consolidationHandlerDescriptorByComponentIds.get(componentId);
        }
		return descriptor;
	}

    /**
     * Extracts the {@link IConsolidationHandler} from the descriptor
     * 
     * @param descriptor
     * @return the handler, or null if none is available
     */
    private IConsolidationHandler getConsolidationHandler(RepoConsolidationDescriptor descriptor) {
        IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor =
            descriptor.getExtensionServiceElementDescriptor();
        IConsolidationHandler handler = null;
        // A descriptor without an extensionService child yields no handler.
        if (extensionServiceElementDescriptor == null)
            return null;
        try {
            // A TeamServiceRegistryException from here is logged and handler stays null, so null
            // is returned.
            handler = extensionServiceElementDescriptor.getImplementation();
            if (handler == null)
                return null;
            String name = descriptor.getNameAttribute();
            // Name and component are set again on every fetch, overwriting them on the
            // implementation with this descriptor's values.
            handler.setName(name);
            String componentId = descriptor.getComponentIdAttribute();
            handler.setComponent(componentId);
            
        } catch (TeamServiceRegistryException exception) {
            String message = exception.getMessage();
            LOGGER.error(message, exception);
        }
        return handler;
    }
    
    /**
     * Returns null both for an unknown component and for a handler with no collisionItemTypes
     * child. A null componentId throws.
     */
    public List<String> getPotentialDuplicateItemTypes(String componentId) {
        RepoConsolidationDescriptor descriptor = getConsolidationHandlerDescriptorForComponent(componentId);
        if (descriptor == null)
            return null;
        return descriptor.getCollisionItemTypes();
	}
}
