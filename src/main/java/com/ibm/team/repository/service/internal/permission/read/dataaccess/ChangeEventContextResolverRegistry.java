/*
 * Singleton reader of the changeEventContextResolver extension point that hands out resolvers by
 * namespace URI. Each added extension becomes a descriptor whose extension service is started at
 * once and which is kept in a list. On the first lookup, under LOCK, each descriptor's
 * implementation is fetched and stored in a map under every namespace URI it declares, and a flag
 * marks the map as built. Later lookups only read that map, so extensions added or removed after
 * the first lookup do not change it.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.permission.read.IChangeEventContextResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * @see ChangeEventContextResolverDescriptor
 */
public class ChangeEventContextResolverRegistry extends ExtensionRegistryReader <ChangeEventContextResolverDescriptor> {

	/** our extension point id. */
	private static final String EXTENSION_POINT_ID = "changeEventContextResolver"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    public static final ChangeEventContextResolverRegistry INSTANCE = new ChangeEventContextResolverRegistry();

	/**
	 * Created in initialize and filled by handleExtensionAdded; it is read once, when the map is
	 * built.
	 */
	private List<ChangeEventContextResolverDescriptor> descriptors;
	
	/**
	 * Maps namespace URI to resolver; it is null until the first non-empty lookup builds it.
	 */
	private Map<String, IChangeEventContextResolver> changeEventContextResolversMap;
	
	private boolean isChangeEventContextResolversInitialized = false;
	
	/**
	 * Guards the map and its flag; the helper methods lock it again, which Java allows because
	 * monitors are reentrant.
	 */
	private Object LOCK = new Object();

	private ChangeEventContextResolverRegistry () {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	public IChangeEventContextResolver getChangeEventContextResolver(String namespaceURI) {
		if (namespaceURI == null) {
			throw new IllegalArgumentException("Namespace URI must not be null");
		}
		// An empty URI is answered with null without building the map.
		if (namespaceURI.length() == 0) {
			return null;
		}
		
		synchronized (LOCK) {
			// just-in-time creation and activation of change event context resolvers indexed by namespace URI. 
			if (!isChangeEventContextResolverMapInitialized()) {
				initializeChangeEventContextResolverMap();
				for (ChangeEventContextResolverDescriptor descriptor : descriptors) {
					
					// This may be null if the implementation could not be obtained; it is still
					// stored, so lookups of its URIs return null.
					IChangeEventContextResolver resolver = changeEventLocationResolverForDescriptor(descriptor);
					
					SupportedNamespaceURIsDescriptor supportedNamespaceURIsDescriptor = descriptor.getSupportedNamespaceURIDescriptor();
					if (supportedNamespaceURIsDescriptor != null) {
						Set<NamespaceURIElementDescriptor> namespaceURIDescList = supportedNamespaceURIsDescriptor.getNamespaceURIDescriptors();
						
						if (namespaceURIDescList != null) {
							for (NamespaceURIElementDescriptor namespaceURIElementDescriptor : namespaceURIDescList) {
	                            String nameAttribute = namespaceURIElementDescriptor.getNameAttribute();
	                            // When two descriptors declare the same URI, the one later in the
	                            // list wins: with A then B both declaring a URI, put leaves B in
	                            // the map.
	                            addToChangeEventContextResolverMap(nameAttribute, resolver);
	                        }
	                    }
					}
                }
                // Set only after all descriptors are processed, so a second caller waiting on LOCK
                // sees a complete map.
                setChangeEventContextResolverMapInitialized(true);
            }
        }
		
		// A URI that no descriptor declared yields null.
		IChangeEventContextResolver changeEventContextResolver = getChangeEventContextResolverMap().get(namespaceURI);
		return changeEventContextResolver;
	}
	
	private void initializeChangeEventContextResolverMap() {
		int size = 10;
		changeEventContextResolversMap = new HashMap<String, IChangeEventContextResolver>(size);
	}
	
	private void addToChangeEventContextResolverMap(String namespaceURI,
			IChangeEventContextResolver changeEventContextResolver) {
		synchronized (LOCK) {
			changeEventContextResolversMap.put(namespaceURI, changeEventContextResolver);
		}
	}

	private Map<String, IChangeEventContextResolver> getChangeEventContextResolverMap() {
		synchronized (LOCK) {
			return changeEventContextResolversMap;
		}
	}

	private boolean isChangeEventContextResolverMapInitialized() {
		synchronized (LOCK) {
			return isChangeEventContextResolversInitialized;
		}
	}

	private void setChangeEventContextResolverMapInitialized(boolean value) {
		synchronized (LOCK) {
			isChangeEventContextResolversInitialized = value;
		}
	}

	/**
	 * A failure to load the implementation is logged and turned into a null result instead of an
	 * exception.
	 */
	private IChangeEventContextResolver changeEventLocationResolverForDescriptor(ChangeEventContextResolverDescriptor descriptor) {
		IChangeEventContextResolver participant = null;
		try {
			IExtensionServiceElementDescriptor <IChangeEventContextResolver> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
			participant = extensionServiceElementDescriptor.getImplementation();
		} catch (TeamServiceRegistryException exception) {
			logException(exception);
		}
		return participant;
	}

	@Override
	protected ChangeEventContextResolverDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		
		ChangeEventContextResolverDescriptor descriptor = new ChangeEventContextResolverDescriptor(element);
		IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		// The extension service is started as soon as the extension is registered, before any
		// lookup needs it.
		extensionServiceElementDescriptor.start();
        
        synchronized (descriptors) {
			descriptors.add(descriptor);
        }
		return descriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement element, ChangeEventContextResolverDescriptor descriptor) throws Exception {
		descriptors.remove(descriptor);
		IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.stop();
	}
	
	/**
	 * Creates the descriptor list, which handleExtensionAdded both adds to and locks on.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		int size = 2;
		descriptors = new ArrayList<ChangeEventContextResolverDescriptor>(size);
	}

}
