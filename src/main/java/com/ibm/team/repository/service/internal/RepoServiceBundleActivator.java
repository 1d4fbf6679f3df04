/*
 * Starts and stops the repository server bundle. On start it quiets log4j's internal output,
 * defaults the SAT log level to WARNING, starts two SAT activators and publishes the bundle
 * context in a static field. It then installs message and locale providers, initializes the links
 * and blackboard packages, starts the localizing extension registry and a fixed set of registries,
 * and finally tracks the provisioning service. stop tears these down in roughly reverse order.
 * Static getters expose the context, start time and product build, version and bundle version, and
 * the tracker callbacks forward the provisioning service to OsgiServicesManager.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.links.internal.links.impl.LinksPackageImpl;
import com.ibm.team.repository.common.internal.InternalCommonMessages;
import com.ibm.team.repository.common.internal.util.InternalExtensionMessages;
import com.ibm.team.repository.common.transport.internal.registry.IProductElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ProductRegistry;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.consolidation.internal.registry.RepoConsolidationHandlerRegistry;
import com.ibm.team.repository.db.internal.createtables.CreateTablesParticipantRegistry;
import com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl;
import com.ibm.team.repository.migration.internal.textindex.TextIndexerRegistry;
import com.ibm.team.repository.migration.internal.util.DataMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.ItemMigrationHandlerRegistry;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.internal.crud.CrudServiceRegistry;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ChangeEventContextResolverRegistry;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ComponentPermissionParticipantRegistry;
import com.ibm.team.repository.service.internal.registry.ClientLocalizingExtensionRegistry;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.log4j.helpers.LogLog;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.localization.BundleLocalization;
import org.eclipse.soda.sat.core.internal.framework.bundle.Activator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * This is the bundle activator that carries out the processing activities
 * when the bundle is started or stopped.
 */
public class RepoServiceBundleActivator implements BundleActivator, ServiceTrackerCustomizer {  

    /**
     * Symbolic name of the product bundle, and also the key used to look up the product descriptor
     * in ProductRegistry.
     */
    private static final String PRODUCT_BUNDLE_ID = "com.ibm.team.jazz.foundation.server";
    /**
     * Assigned when the class is initialized, not when start runs, so getStartTime reports
     * class-load time.
     */
    private static long START_TIME = System.currentTimeMillis();   
    /**
     * Static so that the static helpers can reach the bundle. It is set in start after the SAT
     * activators have started and reset to null in stop. findBundle, both tracker openers and
     * addingService dereference it, so they depend on the bundle being started.
     */
    private static BundleContext CONTEXT;
    
    /**
     * Method for obtaining the bundle context.
     * 
     * @return the bundle context for this bundle, or <code>null</code> when the bundle is not started.
     */
    public static BundleContext getBundleContext() {
        return CONTEXT;
    }
    
    /**
     * Method for obtaining the build identity.
     * 
     * @return the build identity, or '!UNKNOWN!' if the product is not registered
     */
    public static String getBuildId() {
        String value = "!UNKNOWN!";
        // A missing product registration leaves the !UNKNOWN! placeholder in place; otherwise the
        // descriptor's build id is returned as is.
        IProductElementDescriptor descriptor = ProductRegistry.INSTANCE.getDescriptor(PRODUCT_BUNDLE_ID);
        if (descriptor != null) {
            value = descriptor.getBuildId();
        }
        return value;
    }

    /**
     * Method for obtaining the product version string.
     * 
     * @return the product version string, or '!UNKNOWN!' if the product is not registered
     */
    public static String getProductVersion() {
        String value = "!UNKNOWN!";
        IProductElementDescriptor descriptor = ProductRegistry.INSTANCE.getDescriptor(PRODUCT_BUNDLE_ID);
        if (descriptor != null) {
            value = descriptor.getVersionAttribute();
        }
        return value;
    }

    private static Bundle getBundle(String symbolicName) {
        // The platform lookup is tried first. If it finds nothing, the bundles known to this
        // bundle's context are scanned for an exact symbolic-name match.
        Bundle bundle = Platform.getBundle(symbolicName);
        if (bundle != null) {
            return bundle;
        }
        bundle = findBundle(symbolicName);
        return bundle;
    }
    
    private static Bundle findBundle(String symbolicName) {
        Bundle[] bundles = CONTEXT.getBundles();
        for (Bundle bundle : bundles) {
            String bundleSymbolicName = bundle.getSymbolicName();
            // A bundle without a symbolic name simply compares unequal. If several bundles share
            // the name, the first one in the array wins.
            if (symbolicName.equals(bundleSymbolicName)) {
                return bundle;
            }
        }
        return null;
    }
    
    public static String getProductBundleVersion() {

        Bundle bundle = getBundle(PRODUCT_BUNDLE_ID);
        String version = null;
        
        // When no bundle is found, the result is the id wrapped in exclamation marks, e.g.
        // !com.ibm.team.jazz.foundation.server!.
        if (bundle == null) {
            // the product bundle could not be found
            version = "!" + PRODUCT_BUNDLE_ID + "!";
            
        } else {
            Dictionary headers = bundle.getHeaders();
            // Reads the Bundle-Version manifest header. A bundle without that header yields null
            // from the dictionary.
            version = (String) headers.get(Constants.BUNDLE_VERSION);
        }
        
        return version;
    }
    
    public static String getBundleSymbolicName() {
    	// Returns null before start and after stop, when the context is cleared.
    	if (CONTEXT == null)
    		return null;
    	return CONTEXT.getBundle().getSymbolicName();
    }
    
    public static final long getStartTime() {
        return START_TIME;
    }
    
    public void start(BundleContext context) throws Exception {
        // Suppresses log4j's own internal diagnostic messages.
        LogLog.setQuietMode(true);
        String key = "org.eclipse.soda.sat.core.util.logLevel";
        String value = System.getProperty(key);
        // Only an absent or empty setting is replaced, so an explicitly supplied SAT log level is
        // kept.
        if (value == null || "".equals(value)) {
            System.setProperty(key, "WARNING"); 
        }
        // The SAT activators start while CONTEXT is still unset, so getBundleContext cannot return
        // this context during their start.
        this.startSatActivators(context);
        // Must precede startExtensionRegistry and openProvisionServiceTracker, which both build
        // ServiceTrackers from CONTEXT.
        CONTEXT = context;
        this.initializeExtensionMessagesLocaleProvider();
        this.initializeCommonMessagesProvider();
        // The models that components declare are registered before the registries read them.
        LinksPackageImpl.init();
        BlackboardPackageImpl.init();
        // The extension registry and its provider must be in place before the registries below
        // start reading extensions.
        this.startExtensionRegistry();
        this.startExtensionRegistryReaders(context);
        // Opened last. Opening the tracker hands an already registered provisioning service to
        // addingService, so OsgiServicesManager receives it only after every registry is running.
        this.openProvisionServiceTracker();
    }
    
    private BundleLocalization getBundleLocalization() {
        // ServiceTracker returns null when no BundleLocalization service is currently tracked, and
        // the tracker must already be open.
        return (BundleLocalization) bundleLocalizationServiceTracker.getService(); 
    }
    
    private void startExtensionRegistry() {
        this.openBundleLocalizationServiceTracker();
        // The registry is given whatever localization service exists at this moment, which may be
        // null; later registrations are not pushed to it.
        BundleLocalization service = this.getBundleLocalization();
        ClientLocalizingExtensionRegistry.setBundleLocalization(service);
        ClientLocalizingExtensionRegistry registry = this.getExtensionRegistry();
        registry.start();
        // The provider resolves the default registry on every call instead of capturing the
        // instance started above.
        ExtensionRegistryReader.IExtensionRegistryProvider provider = new ExtensionRegistryReader.IExtensionRegistryProvider() {
            public IExtensionRegistry getRegistry(){
                return RepoServiceBundleActivator.this.getExtensionRegistry();
            }    
        };
        ExtensionRegistryReader.setExtensionRegistryProvider(provider);
    }

    /**
     * It is assumed the extension registry has been started when this operation is called.
     * 
     * @return the extension registry to use for this server.
     */
    private ClientLocalizingExtensionRegistry getExtensionRegistry() {
        // The cast throws ClassCastException if the default registry is of another type.
        return (ClientLocalizingExtensionRegistry) ClientLocalizingExtensionRegistry.getDefault();
    }
    
    private void initializeExtensionMessagesLocaleProvider() {
        InternalExtensionMessages instance = InternalExtensionMessages.getInstance();
        instance.setLocaleProvider(this.createExtensionMessagesLocaleProvider());
    }

    /**
     * Create the extension messages ILocaleProvider.
     * The extension messages ILocaleProvider is a delegate to the default client messages locale provider.
     * 
     * @return the extension messages ILocaleProvider instance to use within the server.
     */
    private InternalExtensionMessages.ILocaleProvider createExtensionMessagesLocaleProvider() {
        // Each call delegates to ClientMessages, so no locale list is cached here.
        return new InternalExtensionMessages.ILocaleProvider() {
            public Enumeration<Locale> getLocales() {
                return ClientMessages.getLocales();
            }            
        };
    }
    
    private InternalCommonMessages.ICommonMessagesProvider createDefaultCommanMessagesProvider() {
        // Each lookup is forwarded to ClientMessages with the same receiver, bundle name and key.
        return new InternalCommonMessages.ICommonMessagesProvider() {
            public String getString(Object receiver, String bundleName, String key) {
                return ClientMessages.getString(receiver, bundleName, key);
            }
        }; 
    }
    
    private void initializeCommonMessagesProvider() {
        final InternalCommonMessages.ICommonMessagesProvider provider = this.createDefaultCommanMessagesProvider();
        InternalCommonMessages.setServerMessages(provider);
    }
    
    private void startExtensionRegistryReaders(BundleContext context) {
        // ServiceProviderRegistry starts first here and is stopped last in
        // stopExtensionRegistryReaders.
        ServiceProviderRegistry.INSTANCE.start();
        ItemMigrationHandlerRegistry.INSTANCE.start(); 
        DataMigrationHandlerRegistry.INSTANCE.start();
        RepoConsolidationHandlerRegistry.INSTANCE.start();
        
        CrudServiceRegistry.INSTANCE.start();
        TextIndexerRegistry.INSTANCE.start();
        ComponentPermissionParticipantRegistry.INSTANCE.start();
        ChangeEventContextResolverRegistry.INSTANCE.start();
        ProductRegistry.INSTANCE.start();
        CreateTablesParticipantRegistry.INSTANCE.start();
    }

    public void stop(BundleContext context) throws Exception {
        // Closing the tracker calls removedService for the tracked service, so the provisioning
        // service is cleared before any registry stops.
        this.closeProvisionServiceTracker();
        this.stopExtensionRegistryReaders(context);
        // The extension registry stops after the registries that read from it.
        this.stopExtensionRegistry();
        // Cleared before the SAT activators stop, mirroring start, where it was set only after
        // they had started.
        RepoServiceBundleActivator.CONTEXT = null;
        this.stopSatActivators(context);
    }
    
    private void stopExtensionRegistry() {
        // Undoes startExtensionRegistry in reverse: the provider is detached, then the registry
        // stops, then the localization is cleared and its tracker closed.
        ExtensionRegistryReader.setExtensionRegistryProvider(null);
        ClientLocalizingExtensionRegistry registry = this.getExtensionRegistry();
        registry.stop();
        ClientLocalizingExtensionRegistry.setBundleLocalization(null);
        this.closeBundleLocalizationServiceTracker();
    }
    
    private void stopExtensionRegistryReaders(BundleContext context) {
        CreateTablesParticipantRegistry.INSTANCE.stop();
        ProductRegistry.INSTANCE.stop();
        ChangeEventContextResolverRegistry.INSTANCE.stop();
        ComponentPermissionParticipantRegistry.INSTANCE.stop();
        CrudServiceRegistry.INSTANCE.stop();  
        RepoConsolidationHandlerRegistry.INSTANCE.stop();
        DataMigrationHandlerRegistry.INSTANCE.stop();
        ItemMigrationHandlerRegistry.INSTANCE.stop();
        ServiceProviderRegistry.INSTANCE.stop();
    }
    
    private void startSatActivators(BundleContext context) throws Exception {
        this.satActivator = new Activator();
        // The core SAT activator starts before the command provider activator, and
        // stopSatActivators stops them in the opposite order.
        this.satActivator.start(context);
        this.satCommandProviderActivator = new org.eclipse.soda.sat.internal.equinox.console.cmdprov.bundle.Activator();
        this.satCommandProviderActivator.start(context);
    }
    
    private void stopSatActivators(BundleContext context) throws Exception {
        this.satCommandProviderActivator.stop(context);
        this.satCommandProviderActivator = null;
        this.satActivator.stop(context);
        this.satActivator = null;
    }
    
    private void openBundleLocalizationServiceTracker() {
        String name = BundleLocalization.class.getName();
        // Reads CONTEXT, so this may only run after start has published it. The null customizer
        // gives the tracker's default behaviour.
        this.bundleLocalizationServiceTracker = new ServiceTracker(CONTEXT, name, null);
        this.bundleLocalizationServiceTracker.open();
    }
    
    private void closeBundleLocalizationServiceTracker() {
        this.bundleLocalizationServiceTracker.close();
        this.bundleLocalizationServiceTracker = null;
    }
    
    private void openProvisionServiceTracker() {
        String name = IProvisionService.class.getName();
        // This activator is the customizer, so its addingService and removedService methods
        // receive the provisioning service events.
        this.provisionServiceTracker = new ServiceTracker(CONTEXT, name, this);
        this.provisionServiceTracker.open();
    }

    private void closeProvisionServiceTracker() {
        this.provisionServiceTracker.close();
        this.provisionServiceTracker = null;
    }
    
    public Object addingService(ServiceReference reference) {
        // The returned object is what the tracker stores. With several provisioning services
        // registered, each addition replaces the one held by OsgiServicesManager.
        IProvisionService service = (IProvisionService)CONTEXT.getService(reference);
        OsgiServicesManager.INSTANCE.setProvisionService(service);
        return service;
    }

    public void modifiedService(ServiceReference reference, Object service) {
        // Do nothing.
    }

    public void removedService(ServiceReference reference, Object service) {
        // Any removal sets the manager's service to null, whichever reference was removed.
        OsgiServicesManager.INSTANCE.setProvisionService(null);
    }    
    
    /**
     * Created in startSatActivators and set to null in stopSatActivators, together with the
     * command provider activator.
     */
    private BundleActivator satActivator;
    private BundleActivator satCommandProviderActivator; 
    /**
     * Opened in startExtensionRegistry and closed in stopExtensionRegistry; null outside that
     * span.
     */
    private ServiceTracker bundleLocalizationServiceTracker;
    /**
     * Opened as the last step of start and closed as the first step of stop.
     */
    private ServiceTracker provisionServiceTracker;
}
