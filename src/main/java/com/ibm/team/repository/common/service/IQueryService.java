package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ITextQueryPage;

/**
 * Runs queries against the repository. Results come in pages; further pages are fetched by
 * the token of the first one.
 */
public interface IQueryService {

    /** An empty parameter array, for queries without parameters. */
    Object[] EMPTY_PARAMETERS = new Object[0];

    /**
     * Runs an item query and returns its first page.
     *
     * @param query the query
     * @param parameters the values of the query's arguments
     * @param pageSize the maximum number of results per page
     * @return the first page
     * @throws TeamRepositoryException on failure
     */
    IItemQueryPage queryItems(IItemQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException;

    /**
     * Runs an item query restricted to items of the given read access contexts.
     *
     * @param query the query
     * @param parameters the values of the query's arguments
     * @param pageSize the maximum number of results per page
     * @param contextIds the contexts
     * @return the first page
     * @throws TeamRepositoryException on failure
     */
    IItemQueryPage queryItemsInContext(IItemQuery query, Object[] parameters, int pageSize, UUID[] contextIds) throws TeamRepositoryException;

    /**
     * Runs an item query without read permission checks; only callers allowed to run internal
     * queries may call it.
     *
     * @param query the query
     * @param parameters the values of the query's arguments
     * @param pageSize the maximum number of results per page
     * @return the first page
     * @throws TeamRepositoryException on failure
     */
    IItemQueryPage queryItemsPermissionsUnAware(IItemQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException;

    /**
     * Runs an item query that also sees the changes not yet committed by the current transaction.
     *
     * @param query the query
     * @param parameters the values of the query's arguments
     * @param pageSize the maximum number of results per page
     * @return the first page
     * @throws TeamRepositoryException on failure
     */
    IItemQueryPage uncommittedQueryItems(IItemQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException;

    /**
     * Runs a data query and returns its first page.
     *
     * @param query the query
     * @param parameters the values of the query's arguments
     * @param pageSize the maximum number of results per page
     * @return the first page
     * @throws TeamRepositoryException on failure
     */
    IDataQueryPage queryData(IDataQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException;

    /**
     * Runs a data query restricted to items of the given read access contexts.
     *
     * @param query the query
     * @param parameters the values of the query's arguments
     * @param pageSize the maximum number of results per page
     * @param contextIds the contexts
     * @return the first page
     * @throws TeamRepositoryException on failure
     */
    IDataQueryPage queryDataInContext(IDataQuery query, Object[] parameters, int pageSize, UUID[] contextIds) throws TeamRepositoryException;

    /**
     * Runs a data query that also sees the changes not yet committed by the current transaction.
     *
     * @param query the query
     * @param parameters the values of the query's arguments
     * @param pageSize the maximum number of results per page
     * @return the first page
     * @throws TeamRepositoryException on failure
     */
    IDataQueryPage uncommittedQueryData(IDataQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException;

    /**
     * Runs a full text query.
     *
     * @param query the text to search for
     * @param pageSize the maximum number of results per page
     * @return the first page
     * @throws TeamRepositoryException on failure
     */
    ITextQueryPage executeTextQuery(String query, int pageSize) throws TeamRepositoryException;

    /**
     * Fetches a further page of an earlier query result.
     *
     * @param token the token of the query result, from its first page
     * @param startIndex the index of the first result wanted
     * @param pageSize the maximum number of results
     * @return the page
     * @throws QueryExpiredException if the result is no longer cached
     * @throws TeamRepositoryException on failure
     */
    IQueryPage fetchPage(UUID token, int startIndex, int pageSize) throws TeamRepositoryException;
}
