package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IWebUIInitializer;

/**
 * The element descriptor for a IWebUIInitializer extension
 */
public interface IWebUIInitializerElementDescriptor   {

	/**
	 * The id attribute for the extension
	 */
	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	/**
	 * The extension element
	 */
	public static final String ELEMENT = "webuiInitialization"; //$NON-NLS-1$

	/**
	 * Return the IExtensionServiceElementDescriptor for the IWebUIInitializer extension.
	 *
	 * @return an IExtensionServiceElementDescriptor
	 */
	public IExtensionServiceElementDescriptor<IWebUIInitializer> getExtensionServiceElementDescriptor();
	
	/**
	 * Returns the id under which this initializer's data is keyed in the combined response.
	 */
	public String getIdAttribute();
	
}
