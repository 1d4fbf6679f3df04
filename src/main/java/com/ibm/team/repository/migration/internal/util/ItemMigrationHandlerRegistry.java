package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A reader for reading extensions to the migration extension point.
 */
public class ItemMigrationHandlerRegistry extends ExtensionRegistryReader<IMigrationHandlerDescriptor> 
    {
    
    private static final String NLS_NAMESPACE_URI_MUST_NOT_BE_NULL = "ItemMigrationHandlerRegistry.NamespaceURIMustNotBeNull";
	private static final String NLS_VERSION_MUST_NOT_BE_NULL = "ItemMigrationHandlerRegistry.VersionMustNotBeNull";
	private static final String NLS_PACKAGE_URI_MUST_NOT_BE_NULL = "ItemMigrationHandlerRegistry.PackageURIMustNotBeNull";
	
	private static final String NLS_ILLEGAL_EXTENSION_DETECTED = "ItemMigrationHandlerRegistry.IllegalExtensionDetected";
	
	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static final String MIGRATION_EXTENSION_POINT = "migration"; //$NON-NLS-1$

	/**
	 * Singleton instance.
	 */
    public static final ItemMigrationHandlerRegistry INSTANCE = new ItemMigrationHandlerRegistry();

    private static final Log LOGGER = LogFactory.getLog(ItemMigrationHandlerRegistry.class);
    
    /**
     * Two-level index: package URI, then the raw migrateFromVersion attribute (possibly null or
     * "*"), then descriptor. Every access to the outer map synchronizes on the map itself.
     */
    private Map<String, Map<String, IMigrationHandlerDescriptor>> migrationHandlerDescriptorsByPackageUri;

    public ItemMigrationHandlerRegistry() {
        super(PLUGIN_ID, MIGRATION_EXTENSION_POINT);
        setMigrationHandlerDescriptorsByPackageUri(new HashMap<String, Map<String, IMigrationHandlerDescriptor>>(20));
    }


	@Override
	protected IMigrationHandlerDescriptor handleExtensionAdded(IConfigurationElement element)
    {
    	IMigrationHandlerDescriptor descriptor = null;
    	try {
    		descriptor = new MigrationHandlerDescriptor(element);
    	} catch (IllegalArgumentException iae) {
    		// Descriptor is invalid. Can't proceed at this point.
    		String message = Messages.getServerString(NLS_ILLEGAL_EXTENSION_DETECTED);
    		LOGGER.error(message);
    		return null;
    	}

        // Add item migration to the by package URI Map
    	String packageUri = descriptor.getPackageUriAttribute();
        if (packageUri != null) {
        	Map<String,Map<String,IMigrationHandlerDescriptor>> migrationHandlerByPackageURI = getMigrationHandlersByPackageURIs();
        	// Lock on the outer map so lookups never see a half-built inner map; inner maps are
        	// only touched under this same lock when added to.
        	synchronized(migrationHandlerByPackageURI) {
        		Map<String, IMigrationHandlerDescriptor> migrationHandlerDescriptors = migrationHandlerByPackageURI.get(packageUri);
        		if (migrationHandlerDescriptors == null) {
        			migrationHandlerDescriptors = new HashMap<String,IMigrationHandlerDescriptor>(5);
        			migrationHandlerByPackageURI.put(packageUri, migrationHandlerDescriptors);
        		}
        		String supportedVersion = descriptor.getMigrateFromVersionAttribute();
            	// A second extension with the same package URI and version replaces the earlier
            	// entry here, so only the later one is found by lookups, though both are started.
            	migrationHandlerDescriptors.put(supportedVersion, descriptor);
            }
        }

        // Start the extension service element descriptor to get it into the
        // service container.
        IExtensionServiceElementDescriptor<IMigrationHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        // The descriptor is already indexed by package URI before start is tried, so a failed
        // start leaves it reachable by lookups even though null is returned.
        try {
        	extensionServiceElementDescriptor.start();
        } catch (Exception e) {
            String message = e.getMessage();
            LOGGER.error(message, e);
            return null;
        }
    	return descriptor;
    }


	protected void handleExtensionRemoved(IConfigurationElement element, IMigrationHandlerDescriptor descriptor) throws Exception
    {
        // Remove the migration descriptor from the package URI map.
        String packageUri = descriptor.getPackageUriAttribute();
        if (packageUri != null) {
        	Map<String, Map<String, IMigrationHandlerDescriptor>> migrationHandlersByPackageURIs = getMigrationHandlersByPackageURIs();
            Map<String, IMigrationHandlerDescriptor> migrationHandlerDescriptor = migrationHandlersByPackageURIs.get(packageUri);
            // Removes by value because the version key may have been null or "*"; an inner map
            // left empty is dropped so lookups return null rather than an empty list.
            migrationHandlerDescriptor.values().remove(descriptor);
            if (migrationHandlerDescriptor.values().size() == 0) {
            	migrationHandlersByPackageURIs.remove(packageUri);
            }
        }
        
    	// Stop the extension service element descriptor
    	IExtensionServiceElementDescriptor<IMigrationHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        try {
        	extensionServiceElementDescriptor.stop();
        } catch (Exception e) {
            String message = e.getMessage();
            LOGGER.error(message, e);
        }
    }
    
	/**
	 * Returns the item migration handlers for packages matching the specified package URI.
	 * 
	 * @param packageUri the package URI (must not be <code>null</code>).
	 * @return the corresponding item migration handlers; may be null if there are none.
	 */
	public List<IMigrationHandler> getMigrationHandlers(String packageUri) 
	{
		if (packageUri == null) {
    		throw new IllegalArgumentException(Messages.getServerString(NLS_PACKAGE_URI_MUST_NOT_BE_NULL));
    	}
		
		Map<String, Map<String,IMigrationHandlerDescriptor>> map = getMigrationHandlersByPackageURIs();
		Collection<IMigrationHandlerDescriptor> descriptors = null;
		// The lock covers only the lookup; the values view is iterated after it is released, so it
		// reflects later changes to the inner map.
		synchronized (map) {
			Map<String, IMigrationHandlerDescriptor> safePackageURIToItemMigrationHandlerDescriptors = map.get(packageUri);
			if (safePackageURIToItemMigrationHandlerDescriptors == null) {
				return null;
			}
			descriptors = safePackageURIToItemMigrationHandlerDescriptors.values();
		}
		
		if (descriptors == null) {
		   return null;
		}

		// Entries may be null when a handler implementation could not be obtained; unlike the
		// no-argument variant, nulls are kept here.
		List<IMigrationHandler> migrationHandlers = new ArrayList<IMigrationHandler>(descriptors.size());
		for (IMigrationHandlerDescriptor migrationHandlerDescriptor : descriptors) {
			IMigrationHandler handler = getMigrationHandler(migrationHandlerDescriptor);
			migrationHandlers.add(handler);
		}
		return migrationHandlers;
	}
	

	/**
	 * Returns the default item migration handler for packages matching the specified package URI that support the ALL_VERSIONS.
	 * There can be only 1 item migration handler that supports the ALL_VERSIONS for a given package URI.
	 * 
	 * @param packageURI the package URI (must not be <code>null</code>).
	 * @return the corresponding item migration handler that supports the ALL_VERSIONS; may be null if there are none.
	 */
	public IMigrationHandler getDefaultMigrationHandler(String packageURI) 
	{
		if (packageURI == null) {
    		throw new IllegalArgumentException(Messages.getServerString(NLS_PACKAGE_URI_MUST_NOT_BE_NULL));
    	}

		Map<String, Map<String,IMigrationHandlerDescriptor>> map = getMigrationHandlersByPackageURIs();
		Collection<IMigrationHandlerDescriptor> descriptors = null;
		synchronized (map) {
			Map<String, IMigrationHandlerDescriptor> safePackageURIToItemMigrationHandlerDescriptors = map.get(packageURI);
			if (safePackageURIToItemMigrationHandlerDescriptors == null) {
				return null;
			}
			descriptors = safePackageURIToItemMigrationHandlerDescriptors.values();
		}
		
		if (descriptors == null) {
		   return null;
		}

		for (IMigrationHandlerDescriptor migrationHandlerDescriptor : descriptors) {
			IMigrationHandler handler = getMigrationHandler(migrationHandlerDescriptor);
			// Relies on getMigrationHandler having mapped a null or "*" attribute to
			// "ALL_VERSIONS"; a null handler from a failed lookup is skipped.
			if (handler != null && handler.getMigrateFromVersion().equals("ALL_VERSIONS")) { //$NON-NLS-1$
				return handler;
			}
		}
		return null;
	}
	

	/**
	 * Returns the item migration handler for a package matching the specified package URI that support the version that is being migrated from.
	 * There can be only 1 item migration handler that supports the version that is being migrated from for a given package URI.
	 * If no migration handler supporting the specified version is found, return the item migration handler for the given package that support ALL_VERSIONS.
	 * 
	 *  
	 * @param packageURI the package URI (must not be <code>null</code>).
	 * @param version the version being migrated from (must not be <code>null</code>).
	 * @return the IMigrationHandler handler appropriate for the given package URI and version; could be null if one does not exist.
	 */
	public IMigrationHandler getMigrationHandler(String packageURI, String version) 
	{
		if (packageURI == null) {
    		throw new IllegalArgumentException(Messages.getServerString(NLS_PACKAGE_URI_MUST_NOT_BE_NULL));
    	}

		if (version == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_VERSION_MUST_NOT_BE_NULL));
		}

		Map<String, Map<String,IMigrationHandlerDescriptor>> map = getMigrationHandlersByPackageURIs();
		Collection<IMigrationHandlerDescriptor> descriptors = null;
		synchronized (map) {
			Map<String, IMigrationHandlerDescriptor> safePackageURIToItemMigrationHandlerDescriptors = map.get(packageURI);
			if (safePackageURIToItemMigrationHandlerDescriptors == null) {
				return null;
			}
			descriptors = safePackageURIToItemMigrationHandlerDescriptors.values();
		}
		
		if (descriptors == null) {
		   return null;
		}

		// An exact version match wins over ALL_VERSIONS regardless of iteration order: the
		// ALL_VERSIONS handler is returned only when no descriptor matches the version exactly.
		// For example, with handlers for "*" and "1.0", asking for "1.0" gives the "1.0" handler
		// and asking for "2.0" gives the "*" one.
		for (IMigrationHandlerDescriptor migrationHandlerDescriptor : descriptors) {
			IMigrationHandler handler = getMigrationHandler(migrationHandlerDescriptor);
			if (handler == null) {
				continue;
			}
			if (handler.getMigrateFromVersion().equals(version)) {
				return handler;
			}
			if (handler.getMigrateFromVersion().equals("ALL_VERSIONS") && !isHandleForSpecificVersionAvailable(descriptors,version))	{ //$NON-NLS-1$
				return handler;
			}
		}
		return null;
	}


	/**
	 * Rescans all descriptors, so a lookup can cost quadratic time in the number of handlers for
	 * one package URI.
	 */
	private boolean isHandleForSpecificVersionAvailable(Collection<IMigrationHandlerDescriptor> descriptors, 
			String version) {
		for (IMigrationHandlerDescriptor descriptor : descriptors) {
			IMigrationHandler migrationHandler = getMigrationHandler(descriptor);
			if (migrationHandler != null && migrationHandler.getMigrateFromVersion().equals(version)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns a list of all IMigrationHandler handlers registered for this registry.
	 * 
	 * @return the list of IMigrationHandler items; may be empty but not null.
	 */
	public List<IMigrationHandler> getMigrationHandlers()
	{
		// Reads the base reader's descriptor set rather than the package URI index, so descriptors
		// without a packageURI are included.
		Collection<IMigrationHandlerDescriptor> descriptors = getDescriptors();
		int size = descriptors.size();
		List<IMigrationHandler> handlers = new ArrayList<IMigrationHandler>(size);
		
		for (IMigrationHandlerDescriptor descriptor : descriptors) {
			IMigrationHandler handler = getMigrationHandler(descriptor);
			if (handler != null) {
				handlers.add(handler);
			}
		}
		return handlers;
	}
	
	/**
	 * Obtain and initialize an IMigrationHandler instance from its descriptor.
	 */
	private  IMigrationHandler getMigrationHandler(IMigrationHandlerDescriptor descriptor) 
	{
		IExtensionServiceElementDescriptor<IMigrationHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		IMigrationHandler handler = null;
		try {
			handler = extensionServiceElementDescriptor.getImplementation();
			if (handler == null) {
				return null;
			}
			
			// Map up the information from the descriptor into the handler.
			String name = descriptor.getNameAttribute();
			handler.setName(name);
			String packageUri = descriptor.getPackageUriAttribute();
			handler.setNamespaceURI(packageUri);
			String supportedVersion = descriptor.getMigrateFromVersionAttribute();
			if (supportedVersion == null || supportedVersion.equals("*")) { //$NON-NLS-1$
				supportedVersion = "ALL_VERSIONS"; //$NON-NLS-1$
			}
			handler.setMigrateFromVersion(supportedVersion);
		} catch (TeamServiceRegistryException e) {
			String teamServiceRegistryExceptionMessage = e.getMessage();
			LOGGER.error(teamServiceRegistryExceptionMessage, e);
		}
		return handler;
	}


	private Map<String, Map<String,IMigrationHandlerDescriptor>> getMigrationHandlersByPackageURIs() {
		return migrationHandlerDescriptorsByPackageUri;
	}


	private void setMigrationHandlerDescriptorsByPackageUri(
			Map<String, Map<String, IMigrationHandlerDescriptor>> migrationHandlerDescriptorsByPackageUri) {
		this.migrationHandlerDescriptorsByPackageUri = migrationHandlerDescriptorsByPackageUri;
	}

	/**
	 * Given a namespace URI, return the current model version
	 * from the component registry for the component having this namespace URI.
	 * Return null if not found.
	 * 
	 * @param namespaceURI - the namespace URI for the data being migrated.
	 * @return current model version for data being migrated.
	 */
	public String getCurrentModelVersion(String namespaceURI) 
	{
		if (namespaceURI == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_NAMESPACE_URI_MUST_NOT_BE_NULL));
		}
		boolean isValidComponent = ComponentRegistry.INSTANCE.isValidComponent(namespaceURI);
		if (isValidComponent) {
			return ComponentRegistry.INSTANCE.getModelVersion(namespaceURI);
		} else {
			return null;
		}
	}


}
