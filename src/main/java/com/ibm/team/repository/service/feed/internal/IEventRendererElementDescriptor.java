/*
 * Describes a change event renderer extension: the element and attribute names it is declared
 * with, its service element descriptor typed to IChangeEventRenderer, and its owner namespace
 * value.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;

public interface IEventRendererElementDescriptor 
{
	public static final String ELEMENT = "changeEventRenderer"; //$NON-NLS-1$
	public static final String OWNER_NAMESPACE_ATTRIBUTE = "ownerNamespace"; //$NON-NLS-1$

	public IExtensionServiceElementDescriptor<IChangeEventRenderer> getExtensionServiceElementDescriptor();
	public String getOwnerNamespaceAttribute();
}
