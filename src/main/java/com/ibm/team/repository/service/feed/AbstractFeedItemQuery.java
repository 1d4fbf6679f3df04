package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.feed.internal.FeedUtils;
import com.ibm.team.repository.service.feed.internal.ItemQueryUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base implementation for all feed item queries.
 * This class provides an implementation for the {@link IFeedItemQuery} interface
 * and builds the cache key for each query.
 */
abstract public class AbstractFeedItemQuery extends AbstractService implements IFeedItemQuery
{
    /**
     * Override this method if the cache keys should take into account
     * some additional query parameters (and ignore others) in addition to
     * the ones that query.</br>getItems() takes.</br>
     * By default this method will employ all query parameters
     */
    @Override
    public String getCacheKey(Map query)
    {
        return ItemQueryUtils.buildCacheKey(query);
    }

    /**
     * Override the filterQueryParms() method to remove any additional
     * parameters that don't actually affect the query result.</br>
     *
     */
    @SuppressWarnings("unchecked")
    @Override
	public Response getItems(Map<String,String[]> queryParms, Timestamp since, int maxResults) 
    throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException
    {
        // The caller's map is copied first so that filterQueryParms may add or remove entries
        // without changing queryParms, which is still used below for the cache key and title.
        Map<String,String[]> filteredQueryParms = 
            new HashMap<String, String[]>(queryParms.size());
        for(Iterator iter = queryParms.entrySet().iterator(); iter.hasNext();)
        {
            final Map.Entry<String, String[]> entry =
                (Map.Entry<String,String[]>)iter.next();
            filteredQueryParms.put(entry.getKey(), entry.getValue());
        }
        
        // A subclass may return null from filterQueryParms; an empty map is used instead so
        // getChangeEvents never receives null.
        filteredQueryParms = filterQueryParms(filteredQueryParms);
        if (filteredQueryParms == null) {
        	filteredQueryParms = new HashMap<String, String[]>();
        }

        List<IChangeEvent> items = getChangeEvents(filteredQueryParms,
                since, maxResults);
        // The cache key and title are built from the unfiltered parameters, so two requests that
        // differ only in a filtered-out parameter get different cache keys.
        String cacheKey = getCacheKey(queryParms);
        return new Response(items, cacheKey, null, getDocTitle(queryParms));
    }

    /**
     * Execute a query for the change events matching the given parameters.
     *
     * @return the matching change events
     */
    protected List<IChangeEvent> getChangeEvents(Map<String,String[]> queryParms, 
            Timestamp updatedSince, int maxResults)
        throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException
    {
        // Only the first value of each multi-valued parameter is used; any further values are
        // ignored.
        String proj = null, comp = null, user = null, author = null, contributor = null;
        String[] values = null;

        values = queryParms.get("processArea");
        if (values != null)
            proj = values[0];
        values = queryParms.get("itemType");
        if (values != null)
            comp = values[0];

        values = queryParms.get("user");
        if (values != null)
            user = values[0];
        values = queryParms.get("author");
        if (values != null)
            author = values[0];
        values = queryParms.get("contributor");
        if (values != null)
            contributor = values[0];

        // The "user" query parm corresponds to either "author" or "contributor".
        if (user != null)
            author = contributor = user;

        // All category values are passed on, unlike the single-valued parameters above; null means
        // no category restriction.
        String cats[] = queryParms.get("category");

        // query the results using the utility method
        IQueryService queryService = getService(IQueryService.class);
        IContributorService contribService = getService(IContributorService.class);
        IChangeEventService eventService = getService(IChangeEventService.class);
        // Only the "user" parameter sets this flag; "author" and "contributor" given separately
        // leave it false.
        boolean contribOrAuthor = user != null;
        List changeEvents = FeedUtils.queryChangeEvents(
        		queryService,
        		eventService,
        		contribService, 
                updatedSince, 
                maxResults, 
                comp, 
                author, 
                contributor, 
                contribOrAuthor,
                cats, 
                proj);
        return changeEvents;
    }

    /**
     * @return default document title
     */
    protected String getDocTitle(Map<String,String[]> queryParms)
    {
        // Example: itemType=x, category=a,b, user=u gives "Jazz notifications for itemType: x,
        // category: a, category: b, user: u".
        final StringBuffer buf = new StringBuffer(256);
        buf.append("Jazz notifications");

        final String[] itemType = queryParms.get("itemType");
        final String[] category = queryParms.get("category");
        final String[] user = queryParms.get("user");
        final String[] author = queryParms.get("author");
        final String[] contributor = queryParms.get("contributor");
        // bufArgs records whether a clause has been written, so the first clause is prefixed by "
        // for " and later ones by ", ".
        boolean bufArgs = false;

        if (itemType != null && itemType[0] != null)
        {
            buf.append(" for itemType: " + itemType[0]);
            bufArgs = true;
        }

        // Only the first element is checked for null; every element, including later nulls, is
        // appended.
        if (category != null && category[0] != null)
        {
            for (String cat : category)
            {
                if (bufArgs)
                    buf.append(", ");
                else
                    buf.append(" for ");
                buf.append("category: " + cat);
                bufArgs = true;
            }
        }

        if (user != null && user[0] != null)
        {
            if (bufArgs)
                buf.append(", ");
            else
                buf.append(" for ");

            buf.append("user: " + user[0]);
            bufArgs = true;
        }
        else
        {
	        // Author and contributor appear in the title only when no "user" parameter is present,
	        // matching how "user" overrides them in getChangeEvents.
	        if (author != null && author[0] != null)
	        {
	            if (bufArgs)
	                buf.append(", ");
	            else
	                buf.append(" for ");
	
	            buf.append("author: " + author[0]);
	            bufArgs = true;
	        }
	
	        if (contributor != null && contributor[0] != null)
	        {
	            if (bufArgs)
	                buf.append(", ");
	            else
	                buf.append(" for ");
	
	            buf.append("contributor: " + contributor[0]);
	            bufArgs = true;
	        }
        }

        return buf.toString();
    }
    

    /**
     * Hook for dropping parameters that don't affect the query result.
     * By default the given parameters are returned unchanged.
     */
    protected Map<String,String[]> filterQueryParms(Map<String,String[]> queryParms)
    {
        return queryParms;
    }
    
    /**
     * Obtain access to the query service
     */
    protected abstract IQueryService getQueryService();

    /**
     * Obtain access to the contributor service
     */
    protected abstract IContributorService getContributorService();
  
    /**
     * Obtain access to the change event service
     */
    protected abstract IChangeEventService getChangeEventService();


}
