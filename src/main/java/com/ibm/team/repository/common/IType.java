package com.ibm.team.repository.common;

/**
 * A named type of the repository: an item type or a virtual type.
 */
public interface IType {

    /**
     * Returns the type's name, unique within its namespace.
     *
     * @return the name
     */
    String getName();

    /**
     * Returns the namespace URI of the model that defines the type.
     *
     * @return the namespace URI
     */
    String getNamespaceURI();
}
