package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

/**
 * Describes an {@link ILocationResolver} service element descriptor.
 */
public interface ILocationResolverDescriptor {

	/**
	 * The 'id' attribute of the service element, values of this attribute
	 * actually represent the ids of component contributions.
	 * 
	 * @see IComponentRegistry
	 */
	public static final String ID_ATTRIBUTE = "componentId"; //$NON-NLS-1$

	/**
	 * The id attribute of the extension service element.
	 */
	String getIdAttribute();
	
	/**
	 * @return service element descriptor of the location resolver.
	 */
	IExtensionServiceElementDescriptor<ILocationResolver> getExtensionServiceElementDescriptor();
	
	/**
	 * the name of the extension service element.
	 */
	public static final String ELEMENT = "locationResolver"; //$NON-NLS-1$
}
