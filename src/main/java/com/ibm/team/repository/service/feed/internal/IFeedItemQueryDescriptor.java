/*
 * Describes a feed item query extension: the element and id attribute names it is declared with,
 * its service element descriptor typed to IFeedItemQuery, and its id value.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.feed.IFeedItemQuery;

public interface IFeedItemQueryDescriptor 
{
	public static final String ELEMENT = "feedItemQuery"; //$NON-NLS-1$
	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	public IExtensionServiceElementDescriptor<IFeedItemQuery> getExtensionServiceElementDescriptor();
	public String getIdAttribute();
}
