/*
 * Reads extensions of the webuiInitializations point under the com.ibm.team.repository.service
 * plug-in id. It builds a descriptor for each added element and starts its extension service, and
 * stops that service when the element is removed.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for the WebUIInitializer extension point
 */
public class WebUIInitializerRegistry extends ExtensionRegistryReader<IWebUIInitializerElementDescriptor> {

	private final static String EXTENSION_POINT_ID = "webuiInitializations"; //$NON-NLS-1$
	
	private final static String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	public WebUIInitializerRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	@Override
	protected IWebUIInitializerElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		// The descriptor's id comes from the declaring extension's unique identifier, which later
		// keys that initializer's data in the REST response.
		IWebUIInitializerElementDescriptor descriptor = new WebUIInitializerElementDescriptor(element, element.getDeclaringExtension().getUniqueIdentifier());
		// The extension service is started before the descriptor is handed back to the base
		// reader.
		descriptor.getExtensionServiceElementDescriptor().start();
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, IWebUIInitializerElementDescriptor descriptor) throws Exception {
		descriptor.getExtensionServiceElementDescriptor().stop();
	}

	/**
	 * Return an iterator over the extension descriptors
	 * @return an Iterator<IWebUIInitializerElementDescriptor>
	 */
	public Iterator<IWebUIInitializerElementDescriptor> iterator() {
		// Iterates whatever getDescriptors returns at the moment of the call.
		return getDescriptors().iterator();
	}

}
