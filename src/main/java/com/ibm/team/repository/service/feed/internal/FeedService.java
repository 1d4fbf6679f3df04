package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.feed.DefaultEventRenderer;
import com.ibm.team.repository.service.feed.FeedBadRequestException;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedFactory;
import com.ibm.team.repository.service.feed.IFeedItemQuery;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the IFeedService interface.
 * @see com.ibm.team.repository.common.internal.IFeedService
 */
public class FeedService extends TeamRawService implements IFeedService {

	
	final static String CONFIG_PROPERTY_FEED_RENDER_SCHEME  = "feed.render.scheme";
	final static String CONFIG_PROPERTY_FEED_QUERY_MAX_ENTRIES = "feed.query.maxentries";
	final static String CONFIG_PROPERTY_FEED_CACHE_ENTRY_MAX_LIFETIME = "feed.entrycache.maxlifetime";
	final static String CONFIG_PROPERTY_MAX_FEED_ENTRY_CACHE_SIZE = "feed.entrycache.size";
	
	private enum LogPriority {INFO, WARN, ERROR};

	
	private String publicUri = null;
	private Boolean publicUriRead = new Boolean(false);
	private UUID repoId = null;
	
	final static String FEED_TITLE = "Jazz Notification Service";
	int MAX_RESULTS_UPPER_LIMIT;
	final int DEFAULT_MAX_RESULTS = 100;
	Feed.Format DEFAULT_FEED_FORMAT;
	long CACHE_MAX_LIFETIME;
	
	//
	// Entry cache management
	//
	private FeedEntryCache FEED_ENTRY_CACHE = null;			// cached feed entries
	private int FEED_ENTRY_CACHE_DEFAULT_SIZE = 0;
	
	//
	// Counters
	//
	private IScalarCounter hitCounter;
	private IScalarCounter missCounter;
	
	/**
	 * Initialization routine, performed at service activation time.
	 */
	private synchronized void init()
	{
		//
		// Set the limit on the 'since' query parameter
		//
		Calendar cal = Calendar.getInstance();
		// This bounds parsed 'since' values. Any timestamp after this year, in the current
		// calendar, is discarded as unparseable.
		cal.set(Calendar.YEAR, 11899);
		INVALID_YEAR_BOUNDARY = cal.getTimeInMillis();
		
		//
		// The maximum number of entries that can be requested in a feed request
		//
		Integer maxQuery = getIntegerConfigProperty(CONFIG_PROPERTY_FEED_QUERY_MAX_ENTRIES);
		if (maxQuery != null) 
			MAX_RESULTS_UPPER_LIMIT = maxQuery.intValue();
		else
			MAX_RESULTS_UPPER_LIMIT = DEFAULT_MAX_RESULTS;
		
		//
		// Initialize the feed entry cache
		//
		Integer cacheSize = getIntegerConfigProperty(CONFIG_PROPERTY_MAX_FEED_ENTRY_CACHE_SIZE);
		// -1 is passed to the cache when no size is configured.
		FEED_ENTRY_CACHE_DEFAULT_SIZE = cacheSize != null ? cacheSize.intValue() : -1;
		FEED_ENTRY_CACHE = new FeedEntryCache();
		FEED_ENTRY_CACHE.resetCache(FEED_ENTRY_CACHE_DEFAULT_SIZE);
		
		//
		// Default feed format
		//
		String feedFormat = getStringConfigProperty(CONFIG_PROPERTY_FEED_RENDER_SCHEME);
		if (feedFormat != null)
		{
			if (feedFormat.startsWith("rss"))
				DEFAULT_FEED_FORMAT = Feed.Format.RSS;
			else if (feedFormat.startsWith("atom"))
				DEFAULT_FEED_FORMAT = Feed.Format.ATOM;
			else
			{
				DEFAULT_FEED_FORMAT = Feed.Format.ATOM;
				_logger.info(String.format("Unrecognized feed format property value '%s'", feedFormat));
			}
		}
		else
			DEFAULT_FEED_FORMAT = Feed.Format.ATOM;
		
		//
		// Default feed document cache lifetime
		//
		Integer maxLifetime = getIntegerConfigProperty(CONFIG_PROPERTY_FEED_CACHE_ENTRY_MAX_LIFETIME);
		if (maxLifetime != null)
			CACHE_MAX_LIFETIME =  maxLifetime * 1000;
		else {
			// Without the property, the proxy max-age default is used when it is set, otherwise 3
			// minutes (180000 ms).
			if (ServerHttpUtil.proxyCachingEnabled() && ServerHttpUtil.maxAgeDefault() != -1)
				CACHE_MAX_LIFETIME = ServerHttpUtil.maxAgeDefault() * 1000;
			else
				CACHE_MAX_LIFETIME = 3 * 60 * 1000;
		}
		
		//
		// Counters
		//
		hitCounter = getCounterService().createScalarCounter("caching", "feed entry cache", "hits");
		missCounter = getCounterService().createScalarCounter("caching", "feed entry cache", "misses");
	}

	
	/**
	 * Activate the service.
	 */
	@Override
	protected void activate() 
	{
		// The registries start before init() reads the configuration, and stop in the reverse
		// order in deactivate().
		EventRendererRegistry.INSTANCE.start();
		FeedItemQueryRegistry.INSTANCE.start();
		
		
		init();
	} 

	/**
	 * Deactivate the service
	 */
	@Override
	protected void deactivate()
	{
		FeedItemQueryRegistry.INSTANCE.stop();
		EventRendererRegistry.INSTANCE.stop();
	}
	
	
    /**
     * Perform an HTTP GET request for the service at the given URI
     * 
     * @param uri - the URI requested...may include the parameter list if execution is invoked by a generic request handler 
     * @param req - the HTTP request
     * @param resp - the HTTP response
     * 
     * @see com.ibm.team.repository.common.internal.IFeedService#perform_GET
     */
	@Override
	public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException
	{
		//
		// Document caching is disabled when read access control is enabled
		//
		IContextManagerService contextManagerService = getService(IContextManagerService.class);
		boolean readAccessControlEnabled = contextManagerService.isReadPermissionEnabled();
		doPerformGet(uri, req, resp, readAccessControlEnabled);
	}

	
	private void doPerformGet(String uri, HttpServletRequest req, HttpServletResponse resp, boolean readAccessControlEnabled) throws java.io.IOException
	{
		//
		// Copy request parameter map, so we can report any errors we encounter processing the request
		// with context information identifying the offending request.
		//
		Map<String, String[]> parmMap = FeedUtils.copyParmMap(req.getParameterMap());
		
		// The parameter helpers called below remove each control parameter they read from parmMap.
		// By the time getCacheKey and getItems see the map, only the provider's own query
		// parameters are left, so two requests that differ only in control parameters get the same
		// cache key.
		try
		{
			//
			// Determine the output format
			//
			Feed.Format feedFormat = getFeedFormat(parmMap);
			
			//
			// Get parameters
			//
			Timestamp since = getSinceQuery(uri, parmMap);
			int maxResults = getMaxResults(parmMap);
			// When read access control is on, the document cache is always bypassed, whatever the
			// client asks for, so a document rendered for one user is never served from the cache
			// to another.
			boolean documentCacheOff = readAccessControlEnabled ? true : getDocumentCacheDisabledSetting(parmMap);
			boolean entryCacheOff = getEntryCacheDisabledSetting(parmMap);
			long documentLifetime = getDocumentCacheTimeout(parmMap);

			// Reset happens before any lookup, so this request already renders against an empty
			// entry cache, sized with the configured default.
			if (getEntryCacheResetSetting(parmMap))
				FEED_ENTRY_CACHE.resetCache(FEED_ENTRY_CACHE_DEFAULT_SIZE);				// reset the cache
			
			//
			// Get the feed query provider
			//
			IFeedItemQuery queryProvider = getQueryProvider(parmMap);
			
			//
			// If we have a non-empty cache key, check the cache for content. If found, return it to the caller.
			//
			if (!documentCacheOff)
			{
				// A null key means the provider's response is not cacheable. In that case the
				// request always falls through to a fresh render.
				String cacheKey = queryProvider.getCacheKey(parmMap);
				if (cacheKey != null)
				{
					// Cached documents are keyed by format plus provider key, so an ATOM and an
					// RSS document for the same query never collide.
					String feedDoc = FeedDocumentCache.INSTANCE.get(feedFormat.toString(), cacheKey);
					if (feedDoc != null)
					{
						//
						// It's in the cache, return it to the caller and we're done
						//
						writeCachedDocument(req, resp, feedFormat, cacheKey, feedDoc);
						return;
					}
				}
			}
			
			//
			// Get handles
			//
			IRepositoryItemService itemService = getService(IRepositoryItemService.class);
			
			//
			// Instantiate the feed factory for this request
			//
			IFeedFactory feedFactory = new FeedFactory(this, itemService, req.getParameterMap());
			
			//
			// Ask the item query provider for change notifications to include in the feed. If the
			// provider signals that the response to its query can be cached, include the appropriate caching
			// information in response headers.
			//
			IFeedItemQuery.Response queryResponse = queryProvider.getItems(parmMap, since, maxResults);
			String feedTitle = null;
			Collection<IChangeEvent> feedItems = null;
			String docCacheKey = null;
			Timestamp docCacheAge = null;
			if (queryResponse != null)
			{
				feedTitle = queryResponse._feedTitle;
				feedItems = queryResponse._items;
				
				//
				// Limit the list of feed change notifications to the max number of entries to generate in the feed
				//
				if (feedItems != null && feedItems.size() > maxResults)
				{
					String message = NLS.bind(Messages.getServerString("FeedService.INFO_EXCESS_ITEMS_RETURNED"), 
							Integer.valueOf(feedItems.size()), new Object[] {maxResults});
					this.log(LogPriority.INFO, message, null, null);
					
					int ndx = 0;
					ArrayList<IChangeEvent> truncatedItems = new ArrayList<IChangeEvent>(maxResults);
					for (IChangeEvent item : feedItems)
					{
						// The index is compared before it is incremented, so exactly maxResults
						// items are copied.
						if (ndx++ >= maxResults)
							break;
						truncatedItems.add(item);
					}
					feedItems = truncatedItems;
				}
				
				docCacheKey = queryResponse._cacheKey;
				docCacheAge = queryResponse._cacheAge;
			}
			
			//
			// Prepare the feed
			//
			Feed feed = new Feed(
					feedFormat,
					itemService.getRepositoryRoot().getItemId(),
					new FeedText(feedTitle != null ? feedTitle : FEED_TITLE), 
					new Timestamp(System.currentTimeMillis()),
					feedFactory.createLink(FeedUtils.serviceURL(uri, getRepositoryURL(), IFeedService.class.getName())));

			//
			// Create the feed entries and add them to the feed document
			//
			ArrayList namespaces = new ArrayList();
			if (feedItems != null)
			{
				for (IChangeEvent event : feedItems)
				{
					namespaces.clear();
					//
					// Check the cache and use cached transformation of item if present
					//
					IFeedEntry feedEntry = null;
					UUID itemCacheKey = event.getStateId();
					// A null stateId, or entryCacheOff, skips the lookup and counts neither a hit
					// nor a miss.
					if (itemCacheKey != null && !entryCacheOff)
					{
						feedEntry = FEED_ENTRY_CACHE.getResultsFromCache(itemCacheKey);
						if (feedEntry != null)
							getCounterService().incrementCounter(hitCounter, 1);
						else
							getCounterService().incrementCounter(missCounter, 1);
					}
					if (feedEntry == null)
					{
						//
						// Render the change event into a feed entry
						//
						feedEntry = feedFactory.createEntry(event);
						IChangeEventRenderer renderer = EventRendererRegistry.INSTANCE.rendererByOwner(event.getOwnerNamespace());
						if (renderer == null)
							renderer = DefaultEventRenderer.INSTANCE;
						IFeedEntry renderedEntry = null;
						// A renderer failure is caught so one faulty renderer falls back to the
						// default rendering instead of failing the whole feed. An exception from
						// the default renderer itself is not caught here; it reaches the outer
						// handlers.
						try {
							renderedEntry = renderer.renderFeedEntry(feedFactory, feedEntry, event);
						} catch (Exception e) {
							//
							// If we encounter any failures in the transformation, because of an error in a 3rd party extension for
							// example, just fail back to the standard transform rather than failing the request.
							//
							this.log(LogPriority.WARN, Messages.getServerString("FeedService.ERROR_CHANGEEVENT_RENDER"), parmMap, e);
							renderedEntry = DefaultEventRenderer.INSTANCE.renderFeedEntry(feedFactory, feedEntry, event);
						}
						feedEntry = renderedEntry;
						
						//
						// Cache the rendered entry
						//
						if (feedEntry != null)
							FEED_ENTRY_CACHE.cacheResult(itemCacheKey, feedEntry);
					}
					// A renderer may return null to drop an event from the feed.
					if (feedEntry != null)
						feed.addEntry(feedEntry);
				}
			}
			
			//
			// Generate the result document
			//
			String feedDoc = feed.render();
			
			//
			// If the document cache is enabled and the document may be cached, cache the generated response. Otherwise,
			// just return it to the caller.
			//
			if (!documentCacheOff && docCacheKey != null)
			{
				long timeInCache = System.currentTimeMillis();
				// The provider's age overrides the request or configured lifetime. The expiry is
				// an absolute time: for example, now plus 180000 ms is three minutes ahead.
				if (docCacheAge != null)
					timeInCache += docCacheAge.getTime();
				else
					timeInCache += documentLifetime;
				FeedDocumentCache.INSTANCE.put(feedFormat.toString(), new Date(timeInCache), docCacheKey, feedDoc);
			}
			
			//
			// Set caching headers if the server is configured for proxy caching
			//
			if (!readAccessControlEnabled && ServerHttpUtil.proxyCachingEnabled())
			{
				// This value is in milliseconds. cacheResponseHeaders converts it to seconds.
				long maxage = documentLifetime;
				if (docCacheAge != null)
					maxage = docCacheAge.getTime();
				
				String etag = null;
				if (docCacheKey != null)
					etag = encodeEtagValue(FeedDocumentCache.INSTANCE.getKey(feedFormat.toString(), docCacheKey));
				
				cacheResponseHeaders(resp, etag, maxage);
			}
			
			//
			// Send the response to the caller
			//
			String contentType = HttpUtil.contentTypeHeader(feedFormat.toMediaType().toString(), HttpUtil.CharsetEncoding.UTF8.toString());
			resp.setHeader("Content-Type", contentType);
			// The length is taken from the UTF-8 bytes, not the character count, so multibyte
			// characters are counted correctly in Content-Length.
			byte[] bytes = feedDoc.getBytes(HttpUtil.CharsetEncoding.UTF8.toString());
			resp.setContentLength(bytes.length);
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getOutputStream().write(bytes);

		}
		catch (FeedItemNotFoundException ex) {
			//
			// Request couldn't be satisfied because item wasn't found
			//
			log(LogPriority.INFO, Messages.getServerString("FeedService.ERROR_NOT_FOUND_EXCEPTION"), parmMap, ex);
			ServerHttpUtil.sendError(resp, HttpServletResponse.SC_NOT_FOUND, ex.getMessage());
		}
		catch (FeedBadRequestException ex) {
			//
			// Client made a bad request (caused an exception)
			//
			log(LogPriority.INFO, Messages.getServerString("FeedService.ERROR_BAD_REQUEST_EXCEPTION"), parmMap, ex);
			ServerHttpUtil.sendError(resp, HttpServletResponse.SC_NOT_FOUND, ex.getMessage());
		}
		catch (TeamRepositoryException ex) {
			//
			// Something caused an exception
			//
			log(LogPriority.INFO, Messages.getServerString("FeedService.ERROR_TEAM_REPOSITORY_EXCEPTION"), parmMap, ex);
			ServerHttpUtil.sendError(resp, ServerHttpUtil.toHttpStatusCode(ex), ex.getMessage());
		}
		catch (Exception ex) {
			log(LogPriority.INFO, Messages.getServerString("FeedService.ERROR_GET"), parmMap, ex);
			// A response that has already started streaming cannot take an error status, so only
			// the log entry remains.
			if (!resp.isCommitted())
				ServerHttpUtil.sendError(resp, ServerHttpUtil.toHttpStatusCode(ex), ex.getMessage());
		}
	}

	
	//
	// Repository item id management
	//
	synchronized UUID getRepositoryId()
	{
		// The id is fetched lazily once and kept. On a fetch failure, null is returned and the
		// next call tries again.
		if (repoId == null)
		{
			//
			// Get a handle to the repository item service
			//
			IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			
			//
			// Get the repository id
			//
			IRepositoryRoot repoRoot = null;
			try {
				repoRoot = repoService.getRepositoryRoot();
			}
			catch (TeamRepositoryException e) {
				_logger.info(NLS.bind(Messages.getServerString("FeedService.ERROR_REPO_ID_FETCH"), e.getMessage(), new Object[] {}), e);
				return null;
			}
			repoId = repoRoot.getItemId();
		}
		
		return repoId;
	}
	
	

	//
	// Internal methods
	//
	private void writeCachedDocument(HttpServletRequest req, HttpServletResponse resp, Feed.Format feedFormat, String cacheKey, String feedDoc)
			throws IOException, UnsupportedEncodingException
	{
		//
		// The client should check the ETag to see if it has a cached copy of the response already and avoid reloading it if possible
		//
		String etag = encodeEtagValue(FeedDocumentCache.INSTANCE.getKey(feedFormat.toString(), cacheKey));
		// Cache headers are sent only when proxy caching is enabled. The ETag comparison below
		// still runs either way.
		if (ServerHttpUtil.proxyCachingEnabled())
		{
			// In milliseconds; cacheResponseHeaders converts it to seconds.
			long cacheTime = FeedDocumentCache.INSTANCE.getTimeout(feedFormat.toString(), cacheKey);
			cacheResponseHeaders(resp, etag, (int) cacheTime);
		}
		String ifnomatchHeader = req.getHeader("If-None-Match");
		// When the client's ETag matches, only the 304 status is sent, with no body or content
		// type.
		if (ServerHttpUtil.eTagsMatch(etag, ifnomatchHeader))
			resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
		else
		{
			resp.setStatus(HttpServletResponse.SC_OK);
			
			String contentType = HttpUtil.contentTypeHeader(feedFormat.toMediaType().toString(), HttpUtil.CharsetEncoding.UTF8.toString());
			resp.setHeader("Content-Type", contentType);
			ServletOutputStream out = resp.getOutputStream();
			byte[] bytes = feedDoc.getBytes(HttpUtil.CharsetEncoding.UTF8.toString());
			resp.setContentLength(bytes.length);
			out.write(bytes);
		}
	}
	
	private long getDocumentCacheTimeout(Map<String, String[]> parmMap)
	{
		long cacheLifetime = CACHE_MAX_LIFETIME;
		
		String[] timeoutVal = parmMap.get("cacheTimeout");
		if (timeoutVal != null && timeoutVal[0] != null)
		{
			try {
				// The parameter is in seconds. An unparseable value is logged and leaves the
				// configured lifetime in place.
				cacheLifetime = Integer.parseInt(timeoutVal[0]) * 1000;			// convert to millis
			}
			catch (Exception ex) {
				String message = String.format("Invalid value passed to 'cacheTimeout' parameter: '%s'", timeoutVal[0]);
				log(LogPriority.INFO, message, parmMap, ex);
			}
			
			//
			// Remove from the map so it's not used as part of a cache key
			//
			parmMap.remove("cacheTimeout");
		}
		
		return cacheLifetime;
	}
	
	private boolean getDocumentCacheDisabledSetting(Map<String, String[]> parmMap)
	{
		boolean cacheOff = false;
		
		// Presence alone turns the cache off; the parameter's value is ignored.
		String[] cacheOffParm = parmMap.get("cacheOff");
		if (cacheOffParm != null)
		{
			cacheOff = true;
			
			//
			// Remove from the map so it's not used as part of a cache key
			//
			parmMap.remove("cacheOff");
		}
		
		return cacheOff;
	}
	
	private boolean getEntryCacheDisabledSetting(Map<String, String[]> parmMap)
	{
		boolean entryCacheOff = false;
		
		String[] cacheOffParm = parmMap.get("entryCacheOff");
		if (cacheOffParm != null)
		{
			entryCacheOff = true;
			
			//
			// Remove from the map so it's not used as part of a cache key
			//
			parmMap.remove("entryCacheOff");
		}
		
		return entryCacheOff;
	}
	
	private boolean getEntryCacheResetSetting(Map<String, String[]> parmMap)
	{
		boolean entryCacheReset = false;
		
		String[] cacheResetParm = parmMap.get("entryCacheReset");
		if (cacheResetParm != null)
		{
			entryCacheReset = true;
			
			//
			// Remove from the map so it's not used as part of a cache key
			//
			parmMap.remove("entryCacheReset");
		}
		
		return entryCacheReset;
	}
	
	private int getMaxResults(Map<String, String[]> parmMap)
	{
		int maxResults = DEFAULT_MAX_RESULTS;
		String[] max = parmMap.get("maxResults");
		if (max != null && max[0] != null) {
			// An unparseable value keeps the default of 100. A value of zero or less becomes 100,
			// and one above the upper limit is clamped to that limit.
			try {maxResults = Integer.parseInt(max[0]);} catch (Exception ex) {}
			
			if (maxResults <= 0 || maxResults > MAX_RESULTS_UPPER_LIMIT) {
				log(LogPriority.INFO, Messages.getServerString("FeedService.INFO_INVALID_MAX_ENTRIES_REQUESTED"), parmMap, null);
				
				if (maxResults <= 0)
					maxResults = DEFAULT_MAX_RESULTS;
				else
					maxResults = MAX_RESULTS_UPPER_LIMIT;
			}
			
			//
			// Remove from the map so it's not used as part of a cache key
			//
			parmMap.remove("maxResults");
		}
		
		return maxResults;
	}
	
	private long INVALID_YEAR_BOUNDARY;			// upper limit for 'since' values, set in init()
	private Timestamp getSinceQuery(String uri, Map<String, String[]> parmMap)
	{	
		//
		// If 'since' is present and we can decode it reasonably, use it as a query start date. Otherwise return null.
		//
		Timestamp since = null;
		String[] val = parmMap.get("since");
		if (val != null && val[0] != null)
		{
			String time = val[0];
			
			try {
				// A parse failure leaves since null, so the query runs without a start time.
				since = DateUtils.parseTimeISO8601(time);
				long sinceTime = since.getTime();
				if (sinceTime > INVALID_YEAR_BOUNDARY)
				{
					String message = String.format("Error parsing feed 'since' value '%s' as timestamp value '%s'", time, since);
					log(LogPriority.INFO, message, parmMap, null);
					since = null;
				}
			}
			catch (ParseException ex) {
				log(LogPriority.INFO, NLS.bind(Messages.getServerString("FeedService.ERROR_TIME_PARSE"), time, new Object[] {}), parmMap, ex);
			}
		}
		
		return since;	
	}

	private String parmMapToString(Map<String, String[]> map)
	{
		StringBuffer entryBuf = new StringBuffer();
		boolean firstEntry = true;
		
		for (Map.Entry<String, String[]> entry : map.entrySet())
		{
			//
			// Process the values for the current parameter name
			//
			StringBuffer valueBuf = new StringBuffer();
			boolean firstVal = true;
			String[] value = entry.getValue();
			// Multiple values of one parameter are comma-joined inside brackets, for example
			// [a:1,2],[b:3].
			for (String item : value)
			{
				if (!firstVal)
					valueBuf.append(',');
				else
					firstVal = false;
				valueBuf.append(item);
			}
			
			if (!firstEntry)
				entryBuf.append(',');
			else
				firstEntry = false;
			entryBuf.append(String.format("[%s:%s]", entry.getKey(), valueBuf.toString()));
		}
		
		return entryBuf.toString();
	}

	
	private Feed.Format getFeedFormat(Map<String, String[]> parmMap)
	{
		Feed.Format feedFormat = DEFAULT_FEED_FORMAT;
		
		String[] feedType = parmMap.get("feedType");
		if (feedType != null && feedType[0] != null) {
			// Matching is by prefix, so "atom1.0" selects ATOM. An unrecognised value keeps the
			// configured default format, but is still removed from the map.
			if (feedType[0].startsWith("atom"))
				feedFormat = Feed.Format.ATOM;
			else if (feedType[0].startsWith("rss"))
				feedFormat = Feed.Format.RSS;
			
			//
			// Remove from the map so it's not used as part of a cache key
			//
			parmMap.remove("feedType");
		}
		
		return feedFormat;
	}
	
	private IFeedItemQuery getQueryProvider(Map<String, String[]> parmMap) throws IOException, FeedBadRequestException
	{
		// Without a provider parameter, the provider registered as "{default}" is used. An unknown
		// id becomes a bad request.
		String providerId = "{default}";
		
		String[] providerIdParm = parmMap.get("provider");
		if (providerIdParm != null && providerIdParm[0] != null) {
			providerId = providerIdParm[0];
			if (providerId == null) {
				log(LogPriority.WARN, Messages.getServerString("FeedService.ERROR_MISSING_PROVIDER"), parmMap, null);
			}
		}

		IFeedItemQuery query = FeedItemQueryRegistry.INSTANCE.getItemQuery(providerId);
		if (query == null)
			throw new FeedBadRequestException(NLS.bind(Messages.getServerString("FeedService.ERROR_UNREGISTERED_PROVIDER"), providerId, new Object[] {}));

		//
		// Remove from the map so it's not used as part of a cache key
		//
		parmMap.remove("provider");	
		
		return query;
	}

	
	public String getRepositoryURI() {return getRepositoryURL();}
		
	public String getPublicUri() {
		synchronized (publicUriRead) {
			if (!publicUriRead) {
				publicUri = getService(IServerDescriptionService.class).getPublicUriRoot();
				publicUriRead = true;
			}
		}
		return publicUri;		
	}	
	
	
	//
	// Utility methods
	//
	
	//
	// Caching support
	//
	private static void cacheResponseHeaders(HttpServletResponse response, String etag, long maxage)
	{
		if (response == null)
			throw new IllegalArgumentException("response must not be null");
		
		//
		// Set Etag header
		//
		ServerHttpUtil.setETagHeader(response, etag);
		
		//
		// Set cache-control header
		//
		String cacheValue = ServerHttpUtil.cacheControlHeaderValue((int) maxage / 1000);
		if (cacheValue != null)
			response.setHeader("Cache-Control", cacheValue);
	}
	
	
	//
	// Counter support
	//
	private ICounterService getCounterService()
	{
		return (ICounterService) this.getService(ICounterService.class);
	}
	
	
	//
	// Diagnostic/logging support
	//
	private void log(LogPriority priority, String message, Map<String, String[]> parmMap, Exception e)
	{
		// Null arguments are replaced with defaults so logging itself never throws on missing
		// context.
		if (priority == null)
			priority = LogPriority.INFO;
		if (message == null)
			message = new String();
		if (parmMap == null)
			parmMap = new HashMap<String, String[]>();
		
		if (e != null) {
			message = NLS.bind(Messages.getServerString("FeedService.ERROR_LOG_EXCEPTION"), message, new Object[] {e.getMessage(), parmMapToString(parmMap)});
			if (priority == LogPriority.ERROR)
				_logger.error(message, e);
			else if (priority == LogPriority.WARN)
				_logger.warn(message, e);
			else 
				_logger.info(message, e);
		}
		else {
			message = NLS.bind(Messages.getServerString("FeedService.ERROR_REQUEST_PARMS"), message, new Object[] {parmMapToString(parmMap)});
			if (priority == LogPriority.ERROR)
				_logger.error(message);
			else if (priority == LogPriority.WARN)
				_logger.warn(message);
			else 
				_logger.info(message);
		}
	}

	
	//
	// ETAG management
	//
	private String encodeEtagValue(String value) {
		if (value == null)
			return null;
		
		CharsetEncoder keyEncoder = Charset.forName("US-ASCII").newEncoder();
		
		//
		// If the value is pure ASCII, then the value doesn't need encoding
		//
		if (keyEncoder.canEncode(value))
			return value;
		
		//
		// Base-64 encode the value
		//
		ByteBuffer buffer = HttpUtil.CharsetEncoding.UTF8.toCharset().encode(value);
		byte[] b64EncodedBytes = Base64.encode(buffer.array());
		CharBuffer cb = HttpUtil.CharsetEncoding.UTF8.toCharset().decode(ByteBuffer.wrap(b64EncodedBytes));
		value = cb.toString();

		return value;
	}
	

	//
	// Logger
	//
	private static Log _logger = LogFactory.getLog(FeedService.class);
}
