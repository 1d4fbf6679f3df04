package com.ibm.team.repository.common;

/**
 * The type of a virtual: a resource computed by a service rather than stored as an item.
 */
public interface IVirtualType extends IType {

    /**
     * Creates a new, empty virtual of this type.
     *
     * @return a new virtual
     */
    IVirtual createVirtual();
}
