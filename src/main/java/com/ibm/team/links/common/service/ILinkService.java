package com.ibm.team.links.common.service;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Saves, deletes and finds links. The find methods return arrays of {@link ILink}s; the
 * link type ids name the link types to match (null or empty for any), the references the end
 * points to match. The finds by several sources, targets or end points have default
 * implementations on {@link #findAuditableLinks}, for layers that only forward calls.
 */
public interface ILinkService {

    /**
     * Returns a library object that offers this service through another interface.
     * 
     * @param interfaceClass the interface of the library
     * @return the library
     */
    @SuppressWarnings("rawtypes")
    Object getServiceLibrary(Class interfaceClass);

    /**
     * Saves a link in its own transaction.
     * 
     * @param link the link
     * @throws TeamRepositoryException if the link is invalid or cannot be saved
     */
    void saveAuditableLink(ILink link) throws TeamRepositoryException;

    /**
     * Saves a link in the current transaction.
     * 
     * @param link the link
     * @throws TeamRepositoryException if the link is invalid or cannot be saved
     */
    void saveAuditableLinkInTxn(ILink link) throws TeamRepositoryException;

    /**
     * Saves links in one transaction.
     * 
     * @param links the links
     * @throws TeamRepositoryException if a link is invalid or cannot be saved
     */
    void saveAuditableLinks(ILink[] links) throws TeamRepositoryException;

    /**
     * Deletes a link.
     * 
     * @param link the link
     * @throws TeamRepositoryException if the link cannot be deleted
     */
    void deleteAuditableLink(ILink link) throws TeamRepositoryException;

    /**
     * Deletes links in one transaction.
     * 
     * @param links the link handles
     * @throws TeamRepositoryException if a link cannot be deleted
     */
    void deleteAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException;

    /**
     * Finds links by their source and target end points and item types.
     * 
     * @param linkTypeIds the link types, null for any
     * @param requireSourceAndTarget true to require both the source and the target criteria,
     *            false to accept either
     * @param sourceReferences the sources, or null
     * @param sourceItemType the item type of the sources, or null
     * @param ignoreSourceUriQueryParams true to match source URIs without their query
     * @param targetReferences the targets, or null
     * @param targetItemType the item type of the targets, or null
     * @param ignoreTargetUriQueryParams true to match target URIs without their query
     * @return the links
     * @throws TeamRepositoryException if the query fails
     */
    ILink[] findAuditableLinks(String[] linkTypeIds, boolean requireSourceAndTarget, IReference[] sourceReferences,
            IItemType sourceItemType, boolean ignoreSourceUriQueryParams, IReference[] targetReferences,
            IItemType targetItemType, boolean ignoreTargetUriQueryParams) throws TeamRepositoryException;

    /**
     * @param source the source
     * @return the links from the source
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksBySource(IReference source) throws TeamRepositoryException;

    /**
     * @param source the source
     * @param ignoreUriQueryParams true to match a URI source without its query
     * @return the links from the source
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksBySourceByUriQryPrm(IReference source, boolean ignoreUriQueryParams)
            throws TeamRepositoryException;

    /**
     * @param linkTypeIds the link types
     * @param source the source
     * @return the links of the types from the source
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByNamesBySource(String[] linkTypeIds, IReference source) throws TeamRepositoryException;

    /**
     * @param linkTypeIds the link types
     * @param sources the sources
     * @return the links of the types from any of the sources
     * @throws TeamRepositoryException if the query fails
     */
    default Object[] findAuditableLinksByNamesBySources(String[] linkTypeIds, IReference[] sources)
            throws TeamRepositoryException {
        // requireSourceAndTarget is false and there are no target criteria, so a link matches when
        // its source is any of the given references.
        return findAuditableLinks(linkTypeIds, false, sources, null, false, null, null, false);
    }

    /**
     * @param linkTypeIds the link types
     * @param sourceItemType the item type of the sources
     * @return the links of the types whose source is an item of the type
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByNamesBySourceItemType(String[] linkTypeIds, IItemType sourceItemType)
            throws TeamRepositoryException;

    /**
     * @param target the target
     * @return the links to the target
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByTarget(IReference target) throws TeamRepositoryException;

    /**
     * @param linkTypeIds the link types
     * @param target the target
     * @return the links of the types to the target
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByNamesByTarget(String[] linkTypeIds, IReference target) throws TeamRepositoryException;

    /**
     * @param linkTypeIds the link types
     * @param targets the targets
     * @return the links of the types to any of the targets
     * @throws TeamRepositoryException if the query fails
     */
    default Object[] findAuditableLinksByNamesByTargets(String[] linkTypeIds, IReference[] targets)
            throws TeamRepositoryException {
        // Mirror of the by-sources default: only target criteria are given, so a link matches when
        // its target is any of the given references.
        return findAuditableLinks(linkTypeIds, false, null, null, false, targets, null, false);
    }

    /**
     * @param linkTypeIds the link types
     * @param targetItemType the item type of the targets
     * @return the links of the types whose target is an item of the type
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByNamesByTargetItemType(String[] linkTypeIds, IItemType targetItemType)
            throws TeamRepositoryException;

    /**
     * @param linkTypeIds the link types
     * @return the links of the types
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByNames(String[] linkTypeIds) throws TeamRepositoryException;

    /**
     * @param endpoint the end point
     * @return the links from or to the end point
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByEndpoint(IReference endpoint) throws TeamRepositoryException;

    /**
     * @param linkTypeId the link type
     * @param endpoint the end point
     * @return the links of the type from or to the end point
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByNameByEndpoint(String linkTypeId, IReference endpoint) throws TeamRepositoryException;

    /**
     * @param linkTypeIds the link types
     * @param endpoint the end point
     * @return the links of the types from or to the end point
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByNamesByEndpoint(String[] linkTypeIds, IReference endpoint)
            throws TeamRepositoryException;

    /**
     * @param linkTypeIds the link types
     * @param endpoints the end points
     * @return the links of the types from or to any of the end points
     * @throws TeamRepositoryException if the query fails
     */
    default Object[] findAuditableLinksByNamesByEndpoints(String[] linkTypeIds, IReference[] endpoints)
            throws TeamRepositoryException {
        // The same array is passed as sources and as targets with requireSourceAndTarget false. A
        // link matches when either end is one of the end points.
        return findAuditableLinks(linkTypeIds, false, endpoints, null, false, endpoints, null, false);
    }

    /**
     * @param linkTypeIds the link types
     * @param itemType the item type of an end point
     * @return the links of the types whose source or target is an item of the type
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByNamesByItemType(String[] linkTypeIds, IItemType itemType)
            throws TeamRepositoryException;

    /**
     * @param endpoints the item end points
     * @return the links from or to any of the items
     * @throws TeamRepositoryException if the query fails
     */
    Object[] findAuditableLinksByReferences(IItemReference[] endpoints) throws TeamRepositoryException;

    /**
     * Finds the links of a link type that is no longer registered.
     * 
     * @param unregisteredLinkTypeId the link type
     * @return the links
     * @throws TeamRepositoryException if the type is registered or the query fails
     */
    ILink[] findUnregisteredLinks(String unregisteredLinkTypeId) throws TeamRepositoryException;

    /**
     * Follows links of the given types from the given items, transitively, upwards (from
     * targets to sources) and/or downwards (from sources to targets).
     * 
     * @param up true to follow links to their sources
     * @param down true to follow links to their targets
     * @param linkTypeIds the link types to follow
     * @param initialHandles the items to start from
     * @return every link met on the way
     * @throws TeamRepositoryException if a query fails
     */
    ILink[] followLinks(boolean up, boolean down, String[] linkTypeIds, IItemHandle[] initialHandles)
            throws TeamRepositoryException;
}
