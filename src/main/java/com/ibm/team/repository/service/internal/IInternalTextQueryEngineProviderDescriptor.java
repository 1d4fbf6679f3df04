package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.internal.textsearch.IInternalTextQueryEngineProvider;

/**
 * Describes an {@link IInternalTextQueryEngineProvider} service element descriptor.
 */
public interface IInternalTextQueryEngineProviderDescriptor  {
	
	/**
	 * The 'name' attribute of the service element.
	 */
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	/**
	 * The name attribute of the extension service element.
	 */
	String getNameAttribute();
	
	/**
	 * @return service element descriptor of the internal text query engine provider.
	 */
	IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> getExtensionServiceElementDescriptor();
	
	/**
	 * the name of the extension service element.
	 */
	public static final String ELEMENT = "internalTextQueryEngineProvider"; //$NON-NLS-1$
}
