package com.ibm.team.repository.common;

/**
 * A resource computed by a service rather than stored as an item.
 */
public interface IVirtual {

    /**
     * Returns the type of the virtual.
     *
     * @return the virtual type
     */
    IVirtualType getVirtualType();

    /**
     * Returns the location (URI) of the virtual.
     *
     * @return the location
     */
    String getLocation();

    /**
     * Returns the entity tag of the virtual, used for HTTP caching.
     *
     * @return the entity tag, or <code>null</code>
     */
    String getEtag();
}
