/*
 * Reads redirector extensions contributed to this plug-in's extension point and ties each one's
 * extension service to the extension's life cycle. An added element becomes a descriptor keyed by
 * its declaring extension's unique identifier, and that descriptor's service is started before the
 * descriptor is handed back to the registry reader. Removing the extension stops the same service.
 */
package com.ibm.team.repository.service.internal.webuiRedirector;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import org.eclipse.core.runtime.IConfigurationElement;

public class WebUIRedirectorRegistry extends ExtensionRegistryReader<IWebUIRedirectorElementDescriptor> {

    private static final String PLUGIN_ID = "com.ibm.team.repository.service";
    
    private static final String EXTENSION_POINT_ID = "webuiRedirector";
    
    public WebUIRedirectorRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    @Override
    protected IWebUIRedirectorElementDescriptor handleExtensionAdded( IConfigurationElement element ) throws Exception {
        final IWebUIRedirectorElementDescriptor descriptor = new WebUIRedirectorElementDescriptor(element, element.getDeclaringExtension().getUniqueIdentifier());
        descriptor.getExtensionServiceElementDescriptor().start();
        return descriptor;
    }

    protected void handleExtensionRemoved( IConfigurationElement element, IWebUIRedirectorElementDescriptor extension ) throws Exception {
        extension.getExtensionServiceElementDescriptor().stop(); 
    }
}
