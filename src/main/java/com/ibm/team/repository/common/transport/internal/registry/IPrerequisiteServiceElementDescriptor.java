package com.ibm.team.repository.common.transport.internal.registry;

/**
 * Common shape of required and optional service prerequisites. The filter is optional and may
 * narrow which providers match.
 */
public interface IPrerequisiteServiceElementDescriptor {

    public static final String INTERFACE_ATTRIBUTE = "interface"; //$NON-NLS-1$

    public static final String FILTER_ATTRIBUTE = "filter"; //$NON-NLS-1$

    /**
     * Returns the value of the filter attribute or null if the attribute has not been specified.
     * 
     * @return
     */
    public String getFilterAttribute();

    /**
     * Returns the value of the interface attribute
     * 
     * @return
     */
    public String getInterfaceAttribute();
}
