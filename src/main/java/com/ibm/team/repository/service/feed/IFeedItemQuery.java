package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

/**
 * The interface implemented by all feed item queries.
 */
public interface IFeedItemQuery
{
    /**
     * Immutable result of a feed query; all fields are final and set once.
     */
    public static class Response
    {
        public final Collection<IChangeEvent> _items;
        public final String _cacheKey;
        /**
         * getItems in AbstractFeedItemQuery always passes null here.
         */
        public final Timestamp _cacheAge;
        public final String _feedTitle;

        public Response(Collection<IChangeEvent> items, String cacheKey, Timestamp cacheAge, String feedTitle)
        {
            _items = items;
            _cacheKey = cacheKey;
            _cacheAge = cacheAge;
            _feedTitle = feedTitle;
        }
    }

    // Default id for a query whose cache key is independent of the query parameters
    public static final String DEFAULT_ID = "{default}";

    /**
     * Return a cache key for the search.
     */
    public String getCacheKey(Map query);

    /**
     * Query for the given URL parameters.</br>
     * Responsible for constructing the Response object that will be processed</br>
     *   for the resulting query</br>
     * @param queryParms - request URL parameters</br>
     * @param updatedSince - Timestamp for the references ChangeEvent required</br>
     *   to construct a proper feed</br>
     * @param maxResults - max number of results to query</br>
     *
     * @throws FeedItemNotFoundException
     * @throws FeedBadRequestException
     */
    public Response getItems(Map<String,String[]> queryParms, Timestamp updatedSince, int maxResults)
        throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException;
}
