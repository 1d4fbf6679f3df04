/*
 * Gathers schema-provider contributions from the repository service's extension point and creates
 * each provider only when it is first requested. The added and removed handlers maintain a map
 * from provider class name to its configuration element. getSchemaProviders instantiates any
 * listed class that has not been created yet and caches the instance in a second map. The reader
 * starts in the constructor and stops when the repository bundle stops.
 */
package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class SchemaProviderRegistry extends ExtensionRegistryReader<String> {
    private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service";
    private static final String EXTENSION_POINT_ID = "internalSchemaProvider";
    private static final String ELEMENT_PROVIDER = "provider";
    private static final String ATTRIBUTE_CLASS = "class";
    
    /**
     * Keyed by the class attribute, so a second contribution naming the same class replaces the
     * first.
     */
    private Map<String,IConfigurationElement> providerConfigs = new ConcurrentHashMap<String,IConfigurationElement>();
    /**
     * Instances created so far, keyed like providerConfigs. Entries are not removed here, but only
     * classes still present in providerConfigs are returned.
     */
    private Map<String,AbstractSchemaProvider> providers = new ConcurrentHashMap<String,AbstractSchemaProvider>();
    
    public SchemaProviderRegistry() {
        super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
        
	Bundle bundle = Platform.getBundle(REPO_PLUGIN_ID);
	// If the repository bundle is absent, no stop listener is added.
	if (bundle != null ) {
            bundle.getBundleContext().addBundleListener(new BundleListener() {
                public void bundleChanged(BundleEvent event) {
                    // Only a STOPPED event for the repository bundle itself stops the reader.
                    if (event.getType() == BundleEvent.STOPPED && REPO_PLUGIN_ID.equals(event.getBundle().getSymbolicName()))
                        stop();
                }
            });
        }
        // The field maps are initialized before the constructor body runs, so contributions
        // delivered during start can be recorded.
        start();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
     */
    @Override
    protected String handleExtensionAdded(IConfigurationElement contribution) {
        // Rejects elements that are not named provider or that lack a class attribute. For a valid
        // element, the class name is returned as the key for this contribution.
        if (!contribution.getName().equals(ELEMENT_PROVIDER)) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was not named \"{0}\" as expected", ELEMENT_PROVIDER)); //$NON-NLS-1$
        }
        String providerClass = contribution.getAttribute(ATTRIBUTE_CLASS);
        if (providerClass == null) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was missing the \"{0}\" attribute", ATTRIBUTE_CLASS)); //$NON-NLS-1$
        }
        this.providerConfigs.put(providerClass, contribution);
        return providerClass;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
     */
    @Override
    protected void handleExtensionRemoved(IConfigurationElement contribution, String providerClass) throws Exception {
        // Only the configuration is dropped; a cached instance stays in providers but is no longer
        // returned.
        this.providerConfigs.remove(providerClass);        
    }
    
    /**
     * Gets the schema providers that are currently available, creating any that have not been created yet.
     * @return The schema providers.
     * @throws TeamRepositoryException
     */
    public List<AbstractSchemaProvider> getSchemaProviders() throws TeamRepositoryException{
        List<AbstractSchemaProvider> returnValue = new ArrayList<AbstractSchemaProvider>(this.providerConfigs.size());
        for (String providerClass : this.providerConfigs.keySet()){
            // Locking providers makes the check and creation atomic, so each class is instantiated
            // at most once even when several callers run at the same time.
            synchronized (this.providers) {
                AbstractSchemaProvider provider = this.providers.get(providerClass);
                if (provider == null) {
                    IConfigurationElement element = this.providerConfigs.get(providerClass);
                    try {
                        // A creation failure aborts the whole call with the class name in the
                        // message; providers already created in this loop stay cached.
                        provider = (AbstractSchemaProvider) element.createExecutableExtension(ATTRIBUTE_CLASS);
                        // Records the namespace of the plugin that declared the extension.
                        provider.setContributingPluginId(element.getDeclaringExtension().getNamespaceIdentifier());
                    } catch (CoreException e) {
                        IStatus status = e.getStatus();
                        TeamServiceRegistryException exp = new TeamServiceRegistryException(status.getMessage(), status.getException());
                        throw new TeamRepositoryException(NLS.bind("The schema provider \"{0}\" could not be created", providerClass), exp); //$NON-NLS-1$
                    }
                    this.providers.put(providerClass, provider);
                }
                returnValue.add(provider);
            }
        }
        return returnValue;
    }
}
