/*
 * Describes what the CRUD registry reads from each registered service: the componentId it is keyed
 * by, the extension service it starts and stops, and whether it claims a given relative URI.
 */
package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.ICrudService;

public interface ICrudServiceDescriptor
{
    /**
     * These are the element and attribute names expected in the extension declaration.
     */
    public static final String ELEMENT = "crudService"; //$NON-NLS-1$
    public static final String COMPONENT_ID_ATTRIBUTE = "componentId"; //$NON-NLS-1$

    public String getComponentIdAttribute();
    
    public IExtensionServiceElementDescriptor<ICrudService> getExtensionServiceElementDescriptor();
    
    public boolean handlesUri(String relativeUri);
}
