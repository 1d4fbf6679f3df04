package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.ServerDescription;

/**
 * The service remote clients talk to first: it describes the server and fetches items, item
 * states and the dynamic EMF packages of the repository.
 */
public interface IRepositoryRemoteService {

    /** Property list that means "all properties". */
    String[] COMPLETE = null;

    /**
     * Describes the server: the repository root, the authenticated contributor, the registered
     * packages and the public URI root.
     *
     * @return the server description
     * @throws TeamRepositoryException if the description cannot be built
     */
    ServerDescription describe() throws TeamRepositoryException;

    /**
     * Returns handles of all states of an auditable item.
     *
     * @param itemHandle the item
     * @return the state handles
     * @throws TeamRepositoryException if the fetch fails
     */
    IAuditableHandle[] fetchAllStates(IAuditableHandle itemHandle) throws TeamRepositoryException;

    /**
     * Returns the given EMF packages serialized as XMI text.
     *
     * @param packageURIs the namespace URIs of the packages
     * @return the XMI text of each package, in the same order
     * @throws TeamRepositoryException if a package cannot be serialized
     */
    String[] fetchDynamicPackages(String[] packageURIs) throws TeamRepositoryException;

    /**
     * Fetches the current states of items, leaving out those whose state the caller already
     * has (the state id of its handle).
     *
     * @param itemHandles the items, at most 1024
     * @param properties the properties to fetch, or {@link #COMPLETE}
     * @return the retrieved, not found and permission-denied items
     * @throws TeamRepositoryException if the fetch fails
     */
    FetchResult fetchOrRefreshItems(IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException;

    /**
     * Fetches given states of auditable items.
     *
     * @param handles the state handles, at most 1024
     * @param properties the properties to fetch, or {@link #COMPLETE}
     * @return the results, in the order of the handles
     * @throws TeamRepositoryException if the fetch fails
     */
    FetchResult fetchStates(IAuditableHandle[] handles, String[] properties) throws TeamRepositoryException;

    /**
     * Resolves item URIs to item handles.
     *
     * @param uris the URIs, at most 1024
     * @return one handle per URI, <code>null</code> where a URI names no item
     * @throws TeamRepositoryException if the lookup fails
     */
    IItemHandle[] fetchHandlesByLocation(String[] uris) throws TeamRepositoryException;
}
