package com.ibm.team.repository.common.transport.internal.registry;

import java.util.List;

/**
 * Properties child element. Entries can be added and removed at runtime as well as parsed.
 */
public interface IPropertiesElementDescriptor {

    public final static String ELEMENT = "properties"; //$NON-NLS-1$

    /**
     * Manually adds a IPropertyElementDescriptor
     * 
     * @param descriptor
     */
    public void add(IPropertyElementDescriptor descriptor);

    /**
     * Returns a list of IPropertyElementDescriptor for each property that has been registered.
     * 
     * @return
     */
    public List<IPropertyElementDescriptor> getPropertyElementDescriptors();

    /**
     * Manually removes a IPropertyElementDescriptor
     * 
     * @param descriptor
     */
    public void remove(IPropertyElementDescriptor descriptor);
}
