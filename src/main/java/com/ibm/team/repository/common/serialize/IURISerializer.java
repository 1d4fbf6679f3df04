package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Converts between referenced objects (item handles, items, virtuals) and the URIs that name
 * them in serialized representations.
 */
public interface IURISerializer {

    /**
     * @param object a referenced object
     * @return the absolute URI of the object, or <code>null</code> if it has none (it is then
     *         serialized in full)
     * @throws TeamRepositoryException if the URI cannot be computed
     */
    String toURI(Object object) throws TeamRepositoryException;

    /**
     * @param uri a URI as returned by {@link #toURI(Object)}
     * @return the object the URI names, such as an item handle
     * @throws TeamRepositoryException if the URI names no object
     */
    Object fromURI(String uri) throws TeamRepositoryException;
}
