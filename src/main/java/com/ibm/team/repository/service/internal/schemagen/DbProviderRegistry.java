/*
 * Keeps one process-wide map from lowercase database vendor names to the extension service
 * descriptors that supply IDbProvider implementations. The map is filled from the dbProvider
 * extension point of the repository service plugin, and the extension add and remove callbacks
 * keep it current. A bundle listener stops the reader when that plugin's bundle stops. A lookup
 * starts a descriptor on first use and names its provider after the vendor, so callers get a
 * started descriptor or an exception.
 */
package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class DbProviderRegistry extends ExtensionRegistryReader<String> {
    
    /**
     * Created at class load, and the constructor calls start.
     */
    public static DbProviderRegistry INSTANCE = new DbProviderRegistry();
    
    private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service";
    
    private static final String EXTENSION_POINT_ID = "dbProvider";
    private static final String ELEMENT_PROVIDER = "provider";
    private static final String ATTRIBUTE_VENDOR = "vendor";
    private static final String ELEMENT_EXTENSION_SERVICE = "extensionService";
    
    /**
     * Keys are always lowercased with Locale.ENGLISH, so lookups ignore case and the default
     * locale: DB2 and db2 find the same entry.
     */
    private Map<String,ExtensionServiceElementDescriptor<IDbProvider>> vendorToService = new ConcurrentHashMap<String, ExtensionServiceElementDescriptor<IDbProvider>>();
    
    private DbProviderRegistry() {
        super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
        /*
         * Explicitly shut down when the bundle is stopped
         */
        Bundle b = Platform.getBundle(REPO_PLUGIN_ID);
        // Platform.getBundle returns null when the plugin is not installed; then no listener is
        // added and nothing here stops the registry.
        if (b != null) {
            b.getBundleContext().addBundleListener(new BundleListener() {
                @Override
                public void bundleChanged(BundleEvent event) {
                    // The listener receives events for every bundle, so it reacts only to this
                    // plugin reaching STOPPED.
                    if (b.equals(event.getBundle())) {
                        if (event.getType() == BundleEvent.STOPPED) {
                            DbProviderRegistry.this.stop();
                        }
                    }
                }
            });
        }
        
        start();
    }

    @Override
    protected String handleExtensionAdded(IConfigurationElement ice) {
        // An element must be named provider, have a vendor attribute and have exactly one
        // extensionService child; any other shape throws IllegalArgumentException, and two
        // children are reported as a count of 2.
        if (!ice.getName().equals(ELEMENT_PROVIDER)) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was not named \"{0}\" as expected", ELEMENT_PROVIDER));
        }
        String vendor = ice.getAttribute(ATTRIBUTE_VENDOR);
        if (vendor == null) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was missing the \"{0}\" attribute", ATTRIBUTE_VENDOR));
        }
        IConfigurationElement[] child = ice.getChildren(ELEMENT_EXTENSION_SERVICE);
        if (child.length != 1) {
            throw new IllegalArgumentException(NLS.bind("The configuration element should have exactly 1 {0}, but it had {1}", ELEMENT_EXTENSION_SERVICE, Integer.valueOf(child.length)));
        }
        ExtensionServiceElementDescriptor<IDbProvider> provider = new ExtensionServiceElementDescriptor<IDbProvider>(child[0], IDbProvider.class);
        // A second provider for the same vendor, in any letter case, replaces the first one.
        String lowerCaseVendor = vendor.toLowerCase(Locale.ENGLISH);
        synchronized (vendorToService) {
            vendorToService.put(lowerCaseVendor, provider);
        }
        // Returns the lowercase key; the removal method lowercases its argument again, so either
        // form removes the same entry.
        return lowerCaseVendor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement configElement,
            String vendor)
            throws Exception {
        String lowerCaseVendor = vendor.toLowerCase(Locale.ENGLISH);
        synchronized (vendorToService) {
            vendorToService.remove(lowerCaseVendor);
        }
    }

    /**
     * Returns the provider for the given vendor type
     */
    public IDbProvider getProvider(String vendor) throws InternalRepositoryException {
        // Throws IllegalArgumentException for an unknown vendor, and InternalRepositoryException
        // if the first start fails.
        IExtensionServiceElementDescriptor<IDbProvider> desc = getProviderServiceDescriptor(vendor);
        try {
            // Getting the implementation can still fail after start; that failure is wrapped in a
            // localized message that names the vendor.
            return desc.getImplementation();
        }
        catch (TeamServiceRegistryException e) {
            String message = NLS.bind(Messages.getServerString("DbProviderRegistry.VendorFailedToLoad"), vendor);
            throw new InternalRepositoryException(message, e);
        }
    }

    public IExtensionServiceElementDescriptor<IDbProvider> getProviderServiceDescriptor(String vendor) throws InternalRepositoryException {
        
        String lowerCaseVendor = vendor.toLowerCase(Locale.ENGLISH);
        synchronized(vendorToService) {
            ExtensionServiceElementDescriptor<IDbProvider> serviceDescriptor = vendorToService.get(lowerCaseVendor);
            // An unregistered vendor fails with IllegalArgumentException, not the declared
            // InternalRepositoryException.
            if (serviceDescriptor == null) {
                String message = NLS.bind(Messages.getServerString("DbProviderRegistry.UnsupportedVendor"), vendor);
                throw new IllegalArgumentException(message);
            }
 
            try {
                // Runs under the map lock, so concurrent first lookups for a vendor start its
                // descriptor and set the provider's name only once.
                if (!serviceDescriptor.isStarted()) {
                    serviceDescriptor.start();
                    IDbProvider provider = serviceDescriptor.getImplementation();
                    // Gives the provider the lowercase vendor name, not the caller's spelling.
                    provider.setName(lowerCaseVendor);
                }
            }
            catch (TeamServiceRegistryException e) {
                String message = NLS.bind("The DDL provider for vendor ({0}) failed to load", vendor);
                throw new InternalRepositoryException(message, e);
            }
            
            return serviceDescriptor;
        }
    }

}
