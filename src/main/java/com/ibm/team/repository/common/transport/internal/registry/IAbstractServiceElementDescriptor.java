package com.ibm.team.repository.common.transport.internal.registry;

/**
 * Attributes shared by every service declaration element; any of them may be absent.
 */
public interface IAbstractServiceElementDescriptor {

    /**
     * Returns the value of the componentId attribute, or null if the attribute has not been specified
     * 
     * @return
     */
    public String getComponentIdAttribute();

    /**
     * Returns the value of the implementationClass attribute, or null if the attribute has not been specified
     * 
     * @return
     */
    public String getImplementationClassAttribute();

    /**
     * Returns the PrerequisitesElementDescriptor child or null if one has not been specified.
     * 
     * @return
     */
    public IPrerequisitesElementDescriptor getPrerequisitesElementDescriptor();
}
