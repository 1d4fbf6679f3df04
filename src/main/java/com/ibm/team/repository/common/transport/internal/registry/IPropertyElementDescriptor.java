package com.ibm.team.repository.common.transport.internal.registry;

/**
 * A single name and value pair within a properties element.
 */
public interface IPropertyElementDescriptor {

    public final static String ELEMENT = "property"; //$NON-NLS-1$

    public final static String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

    public final static String VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$

    /**
     * Returns the value of the NAME_ATTRIBUTE
     * 
     * @return
     */
    public String getNameAttribute();

    /**
     * Returns the value of the VALUE_ATTRIBUTE
     * 
     * @return
     */
    public String getValueAttribute();
}
