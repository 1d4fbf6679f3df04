/*
 * Singleton reader of the componentPermissionParticipant extension point that finds the permission
 * participant registered for a component id. Each added extension becomes a descriptor whose
 * extension service is started and which is stored under its component id; removal drops the entry
 * and stops the service. Lookups read the map under its own lock and fetch the implementation from
 * the descriptor on every call, so they reflect extensions added or removed later.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.IComponentPermissionParticipant;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * @see ComponentPermissionParticipantDescriptor
 */
public class ComponentPermissionParticipantRegistry extends ExtensionRegistryReader <ComponentPermissionParticipantDescriptor> {

	/** our extension point id. */
	private static final String EXTENSION_POINT_ID = "componentPermissionParticipant"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    public static final ComponentPermissionParticipantRegistry INSTANCE = new ComponentPermissionParticipantRegistry();

	/**
	 * Maps component id to descriptor; created in initialize and guarded by synchronizing on
	 * itself.
	 */
	private HashMap<String, ComponentPermissionParticipantDescriptor> descriptorMap;

	private ComponentPermissionParticipantRegistry () {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	public IComponentPermissionParticipant getPermissionParticipantByComponent(String componentId) {
		if (componentId == null) {
			throw new IllegalArgumentException("componentId must not be null");
		}
		
		// An empty id is answered with null, as is an id that no extension registered.
		if (componentId.length() == 0) {
			return null;
		}
		
		ComponentPermissionParticipantDescriptor descriptor;
		synchronized (descriptorMap) {
			descriptor = descriptorMap.get(componentId);
		}
		
		if (descriptor == null) {
			return null;
		}
		// The implementation is fetched outside the map lock; it is null if loading failed, since
		// participantForDescriptor logs the error instead of throwing.
		IComponentPermissionParticipant participant = participantForDescriptor(descriptor);
		return participant;
	}

	private IComponentPermissionParticipant participantForDescriptor(ComponentPermissionParticipantDescriptor descriptor) {
		IComponentPermissionParticipant participant = null;
		try {
			IExtensionServiceElementDescriptor <IComponentPermissionParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
			participant = extensionServiceElementDescriptor.getImplementation();
		} catch (TeamServiceRegistryException exception) {
			logException(exception);
		}
		return participant;
	}

	@Override
	protected ComponentPermissionParticipantDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		
		ComponentPermissionParticipantDescriptor descriptor = new ComponentPermissionParticipantDescriptor(element);
		IExtensionServiceElementDescriptor<IComponentPermissionParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.start();
        
		String componentId = descriptor.getComponentIdAttribute();
        synchronized (descriptorMap) {
        	// A second extension with the same component id replaces the first one in the map.
        	descriptorMap.put(componentId, descriptor);
        }
		return descriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement element, ComponentPermissionParticipantDescriptor descriptor) throws Exception {
		String componentId = descriptor.getComponentIdAttribute();
        // The entry is removed before the service is stopped, so a lookup from this point on no
        // longer finds the descriptor.
        synchronized (descriptorMap) {
        	descriptorMap.remove(componentId);
        }
		IExtensionServiceElementDescriptor<IComponentPermissionParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.stop();
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		// The map's initial capacity comes from the base helper's estimate for two entries.
		int size = estimateHashedCollectionSize(2);
		descriptorMap = new HashMap<String, ComponentPermissionParticipantDescriptor>(size);
	}

}
