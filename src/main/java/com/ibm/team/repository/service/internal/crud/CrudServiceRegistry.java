/*
 * Keeps a single registry of CRUD services that contributors declare through the "crudService"
 * extension point. Each added extension becomes a descriptor whose service is started and stored
 * under its componentId. Removing the extension deletes that entry and stops the service. Lookups
 * by component id or by relative URI find a descriptor while holding the map's lock, then load its
 * implementation. A service that fails to load is logged and comes back as null.
 */
package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.ICrudService;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;

public class CrudServiceRegistry extends ExtensionRegistryReader<ICrudServiceDescriptor> {

    private static final String EXTENSION_POINT_ID = "crudService";
    private static final String PLUGIN_ID = "com.ibm.team.repository.service";

    public static final CrudServiceRegistry INSTANCE = new CrudServiceRegistry();
    
    private static final String DEFAULT_CRUDSERVICE_ID = "default";

    /**
     * Created in initialize. Because every access synchronizes on this map, any call made before
     * initialize has run fails with a NullPointerException.
     */
    private HashMap<String, ICrudServiceDescriptor> _descriptorMap;
    
    private CrudServiceRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    public ICrudService getCrudServiceByComponent(String componentId) {
        if (componentId == null)
            throw new IllegalArgumentException("componentId must not be null");
        
        // An empty id is answered with null without touching the map. Only a null id throws.
        if (componentId.length() == 0)
            return null;

        ICrudServiceDescriptor descriptor = null;
        synchronized (_descriptorMap) {
            descriptor = _descriptorMap.get(componentId);
            if (descriptor == null)
                return null;
        }

        // The service is loaded after the lock is released, so a slow load does not block other
        // lookups.
        ICrudService retVal = serviceForDescriptor(descriptor);
        return retVal;
    }



    /**
     * Returns null both when loading throws TeamServiceRegistryException (after logging it) and
     * when the descriptor yields no implementation.
     */
    private ICrudService serviceForDescriptor(ICrudServiceDescriptor descriptor) {
        
        ICrudService retVal = null;
        try {
            IExtensionServiceElementDescriptor<ICrudService> descElement = descriptor
                    .getExtensionServiceElementDescriptor();
            retVal = descElement.getImplementation();
        } 
        catch (TeamServiceRegistryException t) {
            logException(t);
        }
        return retVal;
    }
    
    
    
    public ICrudService getCrudServiceByUri(String relativeUri) {
    	if (relativeUri == null)
    		throw new IllegalArgumentException("relativeUri must not be null");
    	
    	if (relativeUri.length() == 0)
    		return null;
    	
    	// URIs must be relative. For example, "/foo" is rejected, while "foo" is checked against
    	// each descriptor's patterns.
    	if (relativeUri.charAt(0) == '/')
    		throw new IllegalArgumentException("relativeUri must not not start with '/'");
    
    	ICrudService retVal = null;

        synchronized (_descriptorMap) {
            Collection<ICrudServiceDescriptor> values = _descriptorMap.values();
            
            // The first descriptor that claims the URI wins. When several match, which one is used
            // depends on the HashMap's iteration order.
            for (ICrudServiceDescriptor desc : values) {
            	if (desc.handlesUri(relativeUri)) {
            		retVal = serviceForDescriptor(desc);
            		break;
            	}
            }
        }
        
        return retVal;
    }


	public ICrudService getDefaultCrudService() {
        // Returns null from a failed load in the same way as an unregistered id, so either case
        // ends in the IllegalStateException below.
        ICrudService crudService = getCrudServiceByComponent(DEFAULT_CRUDSERVICE_ID);
        if (crudService == null)
            throw new IllegalStateException("No default crud service registered");
        
        return crudService;
    }

    @Override
    protected ICrudServiceDescriptor handleExtensionAdded(IConfigurationElement element)
            throws TeamServiceRegistryException {
        ICrudServiceDescriptor descriptor = new CrudServiceDescriptor(element);
        IExtensionServiceElementDescriptor<ICrudService> descElement =
        		descriptor.getExtensionServiceElementDescriptor();
		// The service is started before the descriptor is published in the map, so lookups never
		// see a descriptor whose service has not been started.
		descElement.start();  // ensures that service is running
        
        String componentId = descriptor.getComponentIdAttribute();

        synchronized (_descriptorMap) {
        	// A second extension with the same componentId replaces the first entry in the map.
        	_descriptorMap.put(componentId, descriptor);
        }
        return descriptor;
    }

    protected void handleExtensionRemoved(IConfigurationElement element,
    		ICrudServiceDescriptor descriptor) throws Exception {

        String componentId = descriptor.getComponentIdAttribute();

        synchronized (_descriptorMap) {
        	// The entry is removed before the service stops, so new lookups stop finding it first.
        	// The removal is by id alone, so it also drops a later descriptor that replaced this
        	// one.
        	_descriptorMap.remove(componentId);
        }

        IExtensionServiceElementDescriptor<ICrudService> descElement =
                descriptor.getExtensionServiceElementDescriptor();
        descElement.stop();  // ensures that service is stopped
    }

    @Override
    protected void initialize() {
        super.initialize();
        
        // An expected count of 10 is passed to estimateHashedCollectionSize, which gives the map
        // its initial capacity.
        int size = estimateHashedCollectionSize(10);
        _descriptorMap = new HashMap<String, ICrudServiceDescriptor>(size);
    }

}
