package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

/**
 * Describes an {@link IComponentMetadataProviderFactoryService} service element descriptor.
 */
public interface IProviderFactoryDescriptor {

	/**
	 * The 'modelURI' attribute of the service element.
	 */
	public static final String MODEL_URI_ATTRIBUTE = "modelURI"; //$NON-NLS-1$

	/**
	 * The modelURI attribute of the extension service element.
	 */
	String getModelUriAttribute();
	
	/**
	 * @return service element descriptor of the provider factory.
	 */
	IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> getExtensionServiceElementDescriptor();

	/**
	 * the name of the extension service element.
	 */
	public static final String ELEMENT = "providerFactory"; //$NON-NLS-1$
}
