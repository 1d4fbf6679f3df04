package com.ibm.team.repository.migration.blackboard;

/**
 * Element whose type and namespace come from the old repository, with its remaining attributes
 * kept as unknown properties.
 */
public interface IDynamicElement extends IUnknownProperties {
    // Attributes not preserved as properties
    /**
     * Old item key
     */
    public String KEY = "blackboarditem.key";                    //$NON-NLS-1$

    /**
     * @return the type of this element, as known by the old repository
     */
    public String getTypeName();

    /**
     * @return the namespace URI of this element, as known by the old repository
     */
    public String getNamespaceURI();
}
