/*
 * Runs repository item, data and text queries and hands their results back one page at a time,
 * keyed by a generated token. Item and data entry points convert parameters, check input-argument
 * numbering and feature-path roots, optionally prepend context ids, then run executeItemQuery or
 * doQueryData, which cap the page size at 512 and call the matching doExecute method inside a
 * transaction. Those methods run performQuery, optionally swap rows for pooled copies, store
 * results larger than one page in the LRU cache under the token, build the first page and update
 * the per-kind Counters. fetchPage later reads further pages from that cache. activate must run
 * before any query because it creates the cache, counters and text-engine registry; deactivate
 * clears them again.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AggregateFunction;
import com.ibm.team.repository.common.internal.queryast.AggregateFunctionType;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.internal.queryast.Exists;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.InputArg;
import com.ibm.team.repository.common.internal.queryast.Literal;
import com.ibm.team.repository.common.internal.queryast.NumericScalarFunction;
import com.ibm.team.repository.common.internal.queryast.PseudoVariable;
import com.ibm.team.repository.common.internal.queryast.ScalarFunction;
import com.ibm.team.repository.common.internal.queryast.SelectionElement;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.model.ItemQueryPage;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.QueryPage;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Scored;
import com.ibm.team.repository.common.model.TextQueryPage;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.IScored;
import com.ibm.team.repository.common.query.ITextQueryPage;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.ResultPool;
import com.ibm.team.repository.service.internal.rdb.ItemsModifiedByTxnAndQueried;
import com.ibm.team.repository.service.internal.textsearch.IInternalTextQueryEngineProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.AbstractTreeIterator;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Lifecycle state (cache, result pool, counters, text-engine registry) is created in activate and
 * cleared in deactivate, so every query path depends on activate having run; cache, pool and
 * counter fields are volatile and the query methods copy them into locals before checking for
 * null.
 */
public class QueryService extends AbstractService implements IQueryService {

    /* The UTF-8 encoding maps code points directly to one- or multi-byte values 
     * in the XMI character array.  Every legal XMI document can be encoded by UTF-8.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Separate logger used only at debug level to print query strings and bound parameters before
     * execution; warnings and errors go to the other logger.
     */
    protected static Logger ejbQlLogger = Logger.getLogger("ejbQlLogger"); //$NON-NLS-1$
    protected static Log logger = LogFactory.getLog(QueryService.class);

    static EClass SIMPLE_ITEM = RepositoryPackage.eINSTANCE.getSimpleItem();

    /**
     * These messages go into the IllegalArgumentException thrown when a query, its parameter
     * array, a fetch token or a text pattern is null.
     */
    private final static String QUERY_IS_NULL_ERROR = "Query parameter cannot be null.";
    private final static String PARAMETERS_ARE_NULL_ERROR = "Query parameters cannot be null.";
    private final static String UUID_IS_NULL_ERROR = "Query UUID token cannot be null.";
    private final static String PATTERN_IS_NULL_ERROR = "Text search pattern cannot be null.";

    // the result cache
    // do not modify references to this 
    private volatile LRUCache cache = null;

    // this used to share results between sessions
    // do not modify references to this
    private volatile ResultPool resultPool = null;

    /**
     * Group names passed as the first argument when counters are created, so page misses,
     * processing, caching and fetching figures appear under separate headings.
     */
    private static final String SUMMARY_GROUP = "Query Summary";
    private static final String PROCESSING_GROUP = "Query Processing";
    private static final String CACHING_GROUP = "Query Result Caching";
    private static final String FETCHING_GROUP = "Query Result Fetching";

    /**
     * Each Counters instance gets one of these as its second argument, which keeps the same metric
     * names apart for text, item and data queries.
     */
    private static final String TEXT_NAME = "Text Queries";
    private static final String ITEM_NAME = "Item Queries";
    private static final String DATA_NAME = "Data Queries";

    /**
     * Names for the three counters that cacheQueryResult updates whenever row sharing through the
     * result pool is switched on.
     */
    private static final String RESULT_SHARING_GROUP = "Query Result Sharing";
    private static final String RESULT_SHARING_DUPLICATE = "Duplicate";
    private static final String RESULT_SHARING_UNIQUE = "Total Processed";
    private static final String RESULT_SHARING_TIME = "Time (in ms)";

    // counters for each type of query (text, item, data).  
    // do not modify; can be set to null
    private volatile Counters textCounters;
    private volatile Counters itemCounters;
    private volatile Counters dataCounters;
    // do not modify; can be set to null
    private volatile IScalarCounter pageMissCounter;
    // do not modify; can be set to null
    private volatile IIntegralRangeCounter resultSharingTimeCounter;
    /**
     * cacheQueryResult adds the number of rows checked to the total counter and the number
     * replaced by an already pooled row to the duplicate counter, so their ratio shows how often
     * rows were shared.
     */
    private volatile IScalarCounter resultSharingTotalCounter;
    private volatile IScalarCounter resultSharingDuplicateCounter;

    // this can be set to null
    private ICounterService counterService;

    /**
     * Created and started in activate and stopped in deactivate; doTextSearch asks it for the list
     * of text query engine descriptors on every text query.
     */
    private InternalTextQueryEngineProviderRegistry textQueryEngineRegistry;

    /**
     * High-water mark for the large-result warning: with a threshold of 1000, a 1500-row result
     * logs and raises the mark, a later 1200-row result stays silent and a 2000-row result logs
     * again.
     */
    private int largestResultSetLogged = 0;

    @Override
    protected void activate() {
        // The configured size goes straight to the LRUCache; cacheResult later asks the cache
        // whether it is disabled before storing anything.
        Integer queryCacheSize = getIntegerConfigProperty("querycache.size"); //$NON-NLS-1$
        this.cache = new LRUCache(queryCacheSize);
        // Builds or drops the shared row pool according to the current sharing setting.
        updateResultPool();

        // Must be obtained before the counters below, because the Counters constructor and the
        // create calls all go through this service.
        this.counterService =
            super.getService(ICounterService.class);

        this.textCounters = new Counters(this.counterService, TEXT_NAME);
        this.itemCounters = new Counters(this.counterService, ITEM_NAME);
        this.dataCounters = new Counters(this.counterService, DATA_NAME);

        // Incremented by doFetchPage each time a token is not found in the cache.
        this.pageMissCounter =
            this.counterService.createScalarCounter(
                QueryService.SUMMARY_GROUP,
                "Page", //$NON-NLS-1$
                "Miss"); //$NON-NLS-1$

        this.resultSharingTimeCounter =
            this.counterService.createIntegralRangeCounter(
                QueryService.RESULT_SHARING_GROUP,
                QueryService.RESULT_SHARING_GROUP,
                QueryService.RESULT_SHARING_TIME);

        this.resultSharingTotalCounter =
            this.counterService.createScalarCounter(
                QueryService.RESULT_SHARING_GROUP,
                QueryService.RESULT_SHARING_GROUP,
                QueryService.RESULT_SHARING_UNIQUE);

        this.resultSharingDuplicateCounter =
            this.counterService.createScalarCounter(
                QueryService.RESULT_SHARING_GROUP,
                QueryService.RESULT_SHARING_GROUP,
                QueryService.RESULT_SHARING_DUPLICATE);

        // The registry is started here so doTextSearch can list engine descriptors; deactivate
        // stops it.
        textQueryEngineRegistry = new InternalTextQueryEngineProviderRegistry();
        textQueryEngineRegistry.start();
    }

    @Override
    protected void configurationChanged() {
        super.configurationChanged();
        // Re-reading the sharing flag here lets row sharing be switched on or off while the
        // service runs.
        updateResultPool();
    }

    /**
     * Holds the same lock as cacheQueryResult, so the pool cannot be replaced during a pooling
     * pass. Turning sharing off drops the pool; turning it on keeps an existing pool or, if none
     * exists, starts an empty one, so pooled rows do not survive an off-and-on cycle.
     */
    private void updateResultPool() {
        synchronized (this) {
            if (!getBooleanConfigProperty("querycache.resultSharing")) {
                this.resultPool = null;
            } else if (this.resultPool == null) {
                this.resultPool = new ResultPool();
            }
        }
    }

    @Override
    protected void deactivate() {
        // Queries that read these fields copy them into locals and check for null, so nulling them
        // here stops counting without failing queries that are still running.
        this.textCounters = null;
        this.itemCounters = null;
        this.dataCounters = null;
        this.pageMissCounter = null;
        this.cache = null;
        // The registry is stopped before the field is nulled; after this call doTextSearch cannot
        // be used until activate runs again.
        this.textQueryEngineRegistry.stop();
        this.textQueryEngineRegistry = null;
        this.counterService = null;
        this.resultPool = null;
    }

    /**
     * Shared by the item query entry points: converts parameters, optionally logs the query, then
     * runs doExecuteItemQuery inside a transaction. A null contextIds makes performQuery use the
     * access-control flag overload, otherwise the context overload.
     */
    private IItemQueryPage executeItemQuery(final IItemQuery query, Object[] parms, final int pageSize,
            final UUID[] contextIds, final Boolean overrideReadAccessControl) throws TeamRepositoryException {

        final Object[] parameters = convertParms(parms);

        // With debug enabled, the query string is logged, followed by one line of the converted
        // parameters such as "parm 1: abc, parm 2: 5".
        if (ejbQlLogger.isDebugEnabled()) {
            ejbQlLogger.debug(((AstQuery) query).getQueryString());
            if (parameters.length > 0) {
                StringBuffer b = new StringBuffer();
                for (int i = 0; i < parameters.length; i++) {
                    String pattern = "parm {0}: {1}"; //$NON-NLS-1$
                    b.append(NLS.bind(pattern, Integer.valueOf(i + 1), new Object[] { parameters[i] }));
                    if (i < parameters.length - 1)
                        b.append(", "); //$NON-NLS-1$
                }
                ejbQlLogger.debug(b);
            }
        }

        if (query == null) {
            throw new IllegalArgumentException(QUERY_IS_NULL_ERROR);
        }

        if (parameters == null) {
            throw new IllegalArgumentException(PARAMETERS_ARE_NULL_ERROR);
        }

        // The runnable runs inside the transaction service, which passes it the data mediator;
        // whatever page it returns becomes the result of this method.
        IItemQueryPage finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<IItemQueryPage>() {
            public IItemQueryPage run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                int checkedPageSize = pageSize;
                // Requests above 512 rows are lowered to 512, for example 1000 becomes 512; 512 or
                // less, including zero or negative values, passes unchanged.
                if (pageSize > 512) {
                    checkedPageSize = 512;
                }
                IItemQueryPage result = QueryService.this.doExecuteItemQuery(query, parameters, checkedPageSize, contextIds,
                    overrideReadAccessControl, txMediator);
                return result;
            }
        });
        return finalResult;
    }

    /**
     * Serves the pages after the first one from the cache entry stored under the token when the
     * query ran; page building and counter updates happen in doFetchPage.
     */
    public IQueryPage fetchPage(UUID token, int startIndex, int pageSize) throws TeamRepositoryException {
        if (token == null) {
            throw new IllegalArgumentException(UUID_IS_NULL_ERROR);
        }

        IQueryPage page = doFetchPage(token, startIndex, pageSize);
        return page;
    }

    /**
     * The pattern is handed to doTextSearch inside a transaction, with the page size capped at 512
     * in the same way as item and data queries.
     */
    public ITextQueryPage executeTextQuery(String pattern, int pageSize) throws TeamRepositoryException {
        if (pattern == null) {
            throw new IllegalArgumentException(PATTERN_IS_NULL_ERROR);
        }
        final String finalPattern = pattern;
        ITextQueryPage finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<ITextQueryPage>() {
            public ITextQueryPage run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                int checkedPageSize = pageSize;
                if (pageSize > 512) {
                    checkedPageSize = 512;
                }
                ITextQueryPage result = QueryService.this.doTextSearch(finalPattern, checkedPageSize, txMediator);
                return result;
            }
        });
        return finalResult;
    }

    /**
     * The pattern is an XMI document. It is parsed into EMF objects, and each root object is
     * offered to the registered engines in registry order; the first engine whose canExecuteQuery
     * accepts it runs the query and supplies the first page. With no registered engines, an empty
     * page with a fresh, uncached token is returned. If no engine accepts any root object, an
     * exception is thrown.
     */
    private ITextQueryPage doTextSearch(String pattern, int pageSize, IRepositoryDataMediator txMediator) throws TeamRepositoryException {

        List<IInternalTextQueryEngineProviderDescriptor> internalTextQueryEngineProviderDescriptors =
            this.textQueryEngineRegistry.getInternalTextQueryEngineProviderDescriptors();
        boolean empty = internalTextQueryEngineProviderDescriptors.isEmpty();
        if (empty) {
            IScored[] scored = new IScored[0];
            return createTextQueryPage(scored, 0, 0, UUID.generate());
        }

        List content = null;

        try {
            ByteArrayInputStream in = null;
            in = new ByteArrayInputStream(pattern.getBytes(ENCODING));
            // The pattern is turned into bytes with the same encoding the resource is told to
            // read, so non-ASCII characters survive the round trip.
            XMIResource r = new XMIResourceImpl();
            r.setEncoding(ENCODING);
            // The pattern comes from the caller; do not resolve external entities
            Map<String, Boolean> parserFeatures = new HashMap<String, Boolean>();
            // Both external entity kinds are switched off through parser features that are passed
            // to the load call as load options.
            parserFeatures.put("http://xml.org/sax/features/external-general-entities", Boolean.FALSE); //$NON-NLS-1$
            parserFeatures.put("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE); //$NON-NLS-1$
            Map<Object, Object> loadOptions = new HashMap<Object, Object>();
            loadOptions.put(XMIResource.OPTION_PARSER_FEATURES, parserFeatures);
            r.load(in, loadOptions);
            content = r.getContents();
        } catch (UnsupportedEncodingException x) {
            throw new TeamRepositoryException(x);
        } catch (IOException x) {
            throw new TeamRepositoryException(x);
        }

        if (content != null) {
            for (Iterator e = content.iterator(); e.hasNext();) {
                Object query = e.next();

                for (IInternalTextQueryEngineProviderDescriptor internalTextQueryEngineProviderDescriptor : internalTextQueryEngineProviderDescriptors) {
                    IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> extensionServiceElementDescriptor =
                        internalTextQueryEngineProviderDescriptor
                            .getExtensionServiceElementDescriptor();
                    IInternalTextQueryEngineProvider provider = null;
                    try {
                        // If one engine cannot be instantiated, the error is logged and the loop
                        // goes on to the next descriptor instead of failing the search.
                        provider = extensionServiceElementDescriptor.getImplementation();
                    } catch (TeamServiceRegistryException exception) {
                        String message = exception.getMessage();
                        logger.error(message, exception);
                        // try other entries in the set
                    }
                    if (provider != null) {
                        if (provider.canExecuteQuery(query)) {
                            long startTime = System.currentTimeMillis();
                            Scored[] handles = provider.executeScoredQuery(query);
                            UUID token = UUID.generate();
                            // Text results are wrapped with a null query, and that null is how
                            // cacheResult and doFetchPage tell text results apart from item and
                            // data results.
                            CachedQueryResult r = new CachedQueryResult(null, handles);
                            // Stores the full scored result only when it is longer than one page;
                            // the returned byte count is zero otherwise.
                            long bytesCached = cacheResult(token, r, pageSize);
                            // The first page is taken from the wrapper and copied element by
                            // element into an IScored array for the page object.
                            Object result[] = r.getSubset(0, pageSize);
                            IScored[] subsetHandles = new IScored[result.length];
                            for (int j = 0; j < result.length; j++)
                                subsetHandles[j] = (IScored) result[j];
                            TextQueryPage firstPage = createTextQueryPage(subsetHandles, handles.length, 0, token);
                            long endTime = System.currentTimeMillis();
                            long durationMs = endTime - startTime;
                            Counters counters = this.textCounters;
                            if (counters != null) {
                                // Text queries take no bind parameters, so the parameter count is
                                // recorded as zero.
                                counters.recordQueryCounters(durationMs, 0, r.getFullResultLength(), firstPage.getSize(),
                                    bytesCached);
                            }

                            return firstPage;
                        }
                    }
                }
            }
        }
        throw new TeamRepositoryException("No matching query engine found.");
    }

    /**
     * Runs the data query, optionally pools its rows, caches the full result under a new token
     * when it exceeds one page, and returns the first page with field names and types; duration,
     * row and byte figures go to the data counters.
     */
    private IDataQueryPage doExecuteDataQuery(IDataQuery query, List names, Object[] parameters, int pageSize,
            UUID[] contextIds, Boolean overrideReadAccessControl,
            IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        long startTime = System.currentTimeMillis();

        Object[][] result = performQuery(query, parameters, contextIds, overrideReadAccessControl, txMediator);
        // Row pooling and large-result logging happen here, before caching, so the cache holds the
        // pooled rows.
        CachedQueryResult r = cacheQueryResult(query, result);

        UUID token = UUID.generate();
        long bytesCached = cacheResult(token, r, pageSize);
        Object[] subset = r.getSubset(0, pageSize);
        // The full row count is passed as the result size, so the client can see how many rows
        // remain to be fetched with the token.
        DataQueryPage firstPage = createDataQueryPage(subset, query, names, result.length, 0, token);

        long endTime = System.currentTimeMillis();
        long durationMs = endTime - startTime;
        Counters counters = this.dataCounters;
        if (counters != null) {
            counters.recordQueryCounters(durationMs, parameters.length, result.length, firstPage.getSize(), bytesCached);
        }

        return firstPage;
    }

    /**
     * Same flow as the data variant, except that the first-page rows are turned into item handles
     * of the query's return type before the page is built.
     */
    private IItemQueryPage doExecuteItemQuery(IItemQuery query, Object[] parameters, int pageSize, UUID[] contextIds,
        Boolean overrideReadAccessControl, IRepositoryDataMediator txMediator)
        throws TeamRepositoryException {
        long startTime = System.currentTimeMillis();

        Object[][] result = performQuery(query, parameters, contextIds, overrideReadAccessControl, txMediator);
        CachedQueryResult r = cacheQueryResult(query, result);

        UUID token = UUID.generate();
        long bytesCached = cacheResult(token, r, pageSize);
        Object[] subset = r.getSubset(0, pageSize);
        // Handles are built only for the rows of the first page; later pages are converted in
        // doFetchPage when they are fetched.
        IItemHandle[] handles = fetchHandles(subset, ((AstQuery) query).getReturnType());
        IItemQueryPage firstPage = createItemQueryPage(handles, result.length, 0, token);

        long endTime = System.currentTimeMillis();
        long durationMs = endTime - startTime;
        Counters counters = this.itemCounters;
        if (counters != null) {
            counters.recordQueryCounters(durationMs, parameters.length, result.length, firstPage.getSize(), bytesCached);
        }

        return firstPage;
    }

    /**
     * With sharing on, each row is looked up in the pool and replaced by the instance the pool
     * returns; a different instance counts as a duplicate. For example, 10 rows of which 4 were
     * already pooled add 10 to the total counter and 4 to the duplicate counter. The array is
     * changed in place.
     */
    private CachedQueryResult cacheQueryResult(IQuery query, Object[][] result) {
        synchronized (this) {
            if (this.resultPool != null) {
                int duplicates = 0;
                long startTime = System.currentTimeMillis();
                for (int i = 0; i < result.length; i++) {
                    Object[] pooledResult = this.resultPool.get(result[i]);
                    if (pooledResult != result[i]) {
                        duplicates++;
                        result[i] = pooledResult;
                    }
                }
                long endTime = System.currentTimeMillis();
                // These updates run inside the pool branch, where the service has been activated
                // and counterService has been set.
                this.counterService.incrementCounter(resultSharingTotalCounter, result.length);
                this.counterService.incrementCounter(resultSharingDuplicateCounter, duplicates);
                this.counterService.updateIntegralRangeCounter(this.resultSharingTimeCounter, endTime - startTime);
            }
        }

        // A missing or negative threshold turns the warning off; otherwise a result at least that
        // long, and longer than any result logged before, is logged.
        Integer resultLogSize = getIntegerConfigProperty("querycache.logResultSize");
        if (resultLogSize != null) {
            int resultLogThreshold = resultLogSize.intValue();
            if (resultLogThreshold > -1 && result.length >= resultLogSize.intValue() && result.length > largestResultSetLogged) {
                largestResultSetLogged = result.length;
                String astQuery = ((AstQuery) query).toJavaString();
                String message =
                    NLS.bind("A result set of {0} entries was seen.  The AstQuery is:\n{1}", result.length, new Object[] { astQuery });
                // The Throwable is never thrown; it only carries the stack of the code that ran
                // the large query into the warning.
                Throwable t = new Throwable("A huge result set was found here");
                t.fillInStackTrace();
                logger.warn(message, t);
            }
        }

        CachedQueryResult r = new CachedQueryResult(query, result);
        return r;
    }

    /**
     * Returns the byte size of the stored entry, or zero when nothing is stored: for example a
     * 30-row result with a 50-row page is not cached at all, so a later fetchPage on its token
     * reports the query as expired. The key is the token's UUID string, the same key doFetchPage
     * looks up.
     */
    private long cacheResult(UUID token, CachedQueryResult result, int pageSize) {
        long bytesCached = 0L;
        if (result.getFullResultLength() <= pageSize) {
            return bytesCached;
        }

        LRUCache cache_ = this.cache;
        // The cache is null after deactivate; both that case and a disabled cache skip storing and
        // report zero bytes.
        if (cache_ == null || cache_.isCacheDisabled()) {
            // cache is disabled
            return bytesCached;
        }

        String key = token.getUuidValue();
        CachedQueryResult evictedResult = cache_.cacheResult(key, result);
        if (evictedResult != null) {
            IQuery evictedQuery = evictedResult.getQuery();
            Counters counters = null;
            // The evicted entry's counters are chosen the same way doFetchPage chooses page types:
            // a null query means text, an empty select list means item, anything else means data.
            if (evictedQuery == null)
                counters = this.textCounters;
            else if (isItemQuery(evictedQuery))
                counters = this.itemCounters;
            else
                counters = this.dataCounters;
            if (counters != null) {
                counters.recordEviction(evictedResult);
            }
        }

        // The size of the newly stored entry is returned, not the size of any evicted one.
        return result.getObjectSize();
    }

    /**
     * Reads the column count from the first row only, so all rows are taken to be the same width;
     * an empty subset gives 0.
     */
    private int getDimension(Object[] subset) {
        if (subset.length == 0)
            return 0;
        Object[] row = (Object[]) subset[0];
        return row.length;
    }

    /**
     * Column 0 of each row holds the item id and column 1 the state id, both as strings. When a
     * third column is present, it holds a type DBID that picks the concrete item type, which must
     * be the return type or a subtype; without it every handle uses the return type.
     */
    private IItemHandle[] fetchHandles(Object[] subset, IItemType returnType) throws TeamRepositoryException {
        /*
         * Build handles from the item id and state id columns, resolving the
         * instance type from the optional discriminator column.
         */

        final String[] unwrappedColumnZero = unwrap(subset, 0);
        // Converting whole columns up front keeps the per-row loop down to UUID parsing and handle
        // creation.
        final String[] unwrappedColumnOne = unwrap(subset, 1);
        int[] unwrappedColumnTwo = null;  // Discriminator for ItemType resolution
        boolean hasDiscriminator = getDimension(subset) > 2;
        if (hasDiscriminator) {
            unwrappedColumnTwo = unwrapInt(subset, 2);
        }

        IItemHandle[] handles = new IItemHandle[unwrappedColumnZero.length];
        int instanceTypeId = -1;
        IItemType instanceType = returnType;
        for (int i = 0; i < handles.length; i++) {
            UUID itemId = UUID.valueOf(unwrappedColumnZero[i]);
            // A null item id is only logged; a handle is still created for that row.
            if (itemId == null) {
                getLog().warn("Returned itemId is null"); //$NON-NLS-1$
            }
            UUID stateId = UUID.valueOf(unwrappedColumnOne[i]);
            if (hasDiscriminator) {
                instanceTypeId = unwrappedColumnTwo[i];
                instanceType = ItemTypesToDBIDs.INSTANCE.getType(instanceTypeId);
                // A row whose type is not the return type or a subtype of it fails the whole page
                // with an exception.
                if (!isSubclass(instanceType, returnType)) {
                    String pattern = "{0} is not an instance of return type: {1}"; //$NON-NLS-1$
                    String message = NLS.bind(pattern, instanceType.getName(), new Object[] { returnType.getName() });
                    throw new TeamRepositoryException(message);
                }
            }
            handles[i] = instanceType.createItemHandle(itemId, stateId);
        }
        return handles;
    }

    /**
     * Compares the EMF classes behind both types; EClass.isSuperTypeOf also returns true when the
     * two classes are the same, so an exact type match passes.
     */
    private boolean isSubclass(IItemType instanceType, IItemType returnType) {
        EClass supertype = ItemUtil.getTypeEClass((Type) returnType);
        EClass subtype = ItemUtil.getTypeEClass((Type) instanceType);
        return supertype.isSuperTypeOf(subtype);
    }

    /**
     * Steps run in this order: parameter types are checked and item types swapped for DBIDs,
     * pending changes are logged before the database is read, then the mediator runs the query.
     * Null contextIds selects the overload that takes the access-control flag; otherwise contexts
     * decide visibility.
     */
    private Object[][] performQuery(IQuery query, Object[] parameters, final UUID[] contextIds,
            final Boolean overrideReadAccessControl, IRepositoryDataMediator txMediator)
        throws TeamRepositoryException {
        // Verify parameters are provided in the correct data types
        parameters = validateParameterTypes(((AstQuery) query).getParameterTypes(), parameters);

        /* Log the pending changes, if configured, 
         * BEFORE querying the database below */
        logQueryWithDeferredWrites(query, txMediator);

        IComponentMetadataProviderManagerService cmpms = getComponentMetadataProviderManagerService();
        IMappingService mappingService = getMappingService();
        AstQuery astQuery = (AstQuery) query;

        /* Perform the query */
        List<Object[]> result = null;
        // Both overloads return a list of rows, each an Object array, which is turned into a
        // two-dimensional array for caching and paging.
        if (contextIds == null) {
            result = txMediator.queryData(cmpms, mappingService, astQuery, parameters, overrideReadAccessControl);
        } else {
            result = txMediator.queryData(cmpms, mappingService, astQuery, parameters, contextIds);
        }

        return result.toArray(new Object[result.size()][]);
    }

    private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
        return getService(IComponentMetadataProviderManagerService.class);
    }

    private IMappingService getMappingService() {
        return getService(IMappingService.class);
    }

    /**
     * A token missing from the cache, whether it was evicted, never stored because the result fit
     * in one page, or never issued, increments the page-miss counter and raises
     * QueryExpiredException. Otherwise the requested slice is taken and turned into a text, item
     * or data page depending on the cached query.
     */
    private IQueryPage doFetchPage(UUID token, int startIndex, int pageSize) throws TeamRepositoryException {

        // get the results
        CachedQueryResult results = this.cache.getResultsFromCache(token.getUuidValue());
        if (results == null) {
            ICounterService service = super.getService(ICounterService.class);
            IScalarCounter counter = QueryService.this.pageMissCounter;
            if (service != null && counter != null) {
                service.incrementCounter(counter, 1L);
            }
            throw new QueryExpiredException(NLS.bind("Query {0} expired.", token.getUuidValue(), new Object[0]));
        }

        // The unfetched counts before and after getSubset let recordFetch move the not-yet-fetched
        // running total by the number of rows this call delivered.
        int oldUnfetchedCount = results.getUnfetchedCount();
        Object[] subsetResult = results.getSubset(startIndex, pageSize);
        int newUnfetchedCount = results.getUnfetchedCount();

        QueryPage page = null;
        Object o;
        Counters counters = null;

        if (results.getQuery() == null) {
            IScored[] handles = new IScored[subsetResult.length];
            for (int i = 0; i < subsetResult.length; i++) {
                // Convert back to IScored[]
                handles[i] = (IScored) subsetResult[i];
            }
            // Text pages carry the scored objects as stored, since no handle conversion is needed.
            o = createTextQueryPage(handles, results.getFullResultLength(), startIndex, token);
            counters = this.textCounters;
        } else if (isItemQuery(results.getQuery())) {
            // If we can build a set of ItemHandles
            IItemType returnType = ((AstQuery) results.getQuery()).getReturnType();
            // Item rows are turned into handles of the return type now, in the same way as for the
            // first page.
            IItemHandle[] handles = fetchHandles(subsetResult, returnType);
            o = createItemQueryPage(handles, results.getFullResultLength(), startIndex, token);
            counters = this.itemCounters;
        } else {
            IDataQuery query = (IDataQuery) results.getQuery();
            List<String> dataFieldNames = ((AstQuery) query).getDataFieldNames();
            // Field names come from the query itself here, because the names list built at
            // execution time is not kept in the cache entry.
            o = createDataQueryPage(subsetResult, query, dataFieldNames, results.getFullResultLength(), startIndex, token);
            counters = this.dataCounters;
        }

        if (counters != null) {
            counters.recordFetch((IQueryPage) o, oldUnfetchedCount, newUnfetchedCount);
        }

        return (IQueryPage) o;
    }

    /**
     * An empty select list marks an item query; any selection at all makes it a data query.
     */
    private boolean isItemQuery(IQuery q) {
        return ((AstQuery) q).getSelectList().isEmpty();
    }

    /**
     * Adds one DataField per declared return type, named from the names list by the same index,
     * then flattens the rows row by row into raw data, so 2 rows of 3 columns give 6 entries.
     * Nulls stay null, item-type DBIDs become type strings, and other values become their toString
     * form.
     */
    private DataQueryPage createDataQueryPage(Object[] results, IDataQuery query, List<String> names, int resultSetSize,
            int startIndex, UUID token) throws InternalRepositoryException {

        DataQueryPage page = RepositoryFactory.eINSTANCE.createDataQueryPage();

        // Set pagination information
        page.setResultSize(resultSetSize);
        page.setSize(results.length);
        page.setStartPosition(startIndex);
        page.setToken(token);

        // Copy the return types
        int[] parsedReturnTypes = ((AstQuery) query).getReturnTypes();
        // The names list must have at least as many entries as declared return types, since it is
        // read by index for each one.
        for (int i = 0; i < parsedReturnTypes.length; i++) {
            DataField field = RepositoryFactory.eINSTANCE.createDataField();
            ((DataField) field).setFieldType(parsedReturnTypes[i]);
            ((DataField) field).setName(names.get(i));
            page.getDataFields().add(field);
        }

        /* if there are returned rows... */
        if (results.length > 0 && results[0] != null) {

            // Only the first row's width is checked against the declared types; the loop below
            // assumes the other rows match it.
            if (((Object[]) results[0]).length != parsedReturnTypes.length) {
                throw new IllegalStateException("Mismatch between declared return types and data returned; check query");
            }

            for (int i = 0; i < results.length; i++) {
                if (results[i] != null) {
                    Object[] currentRow = (Object[]) results[i];
                    for (int j = 0; j < currentRow.length; j++) {
                        Object each = currentRow[j];
                        /* Before toString, make sure we're not dealing with an IItemType */
                        if (each == null) {
                            // Code 7 is the code getTypeName maps to IItemType, so values in such
                            // a column are DBIDs that must be turned back into item types.
                            page.getRawData().add(null);
                        } else if (parsedReturnTypes[j] == 7) {
                            /* We need to translate the dbid that's in each to an IItemType */
                            Integer dbid;
                            if (each instanceof BigDecimal) {
                                // intValueExact throws ArithmeticException when the number has a
                                // fractional part or does not fit in an int.
                                dbid = ((BigDecimal) each).intValueExact();
                            } else {
                                dbid = (Integer) each;
                            }
                            ItemType type = ItemTypesToDBIDs.INSTANCE.getType(dbid.intValue());
                            page.getRawData().add(ItemUtil.itemType2String(type));
                        } else {
                            page.getRawData().add(each.toString());
                        }
                    }
                }
            }
        }

        return page;
    }

    /**
     * Null entries in the handle array are skipped when filling the page's handle list.
     */
    private ItemQueryPage createItemQueryPage(IItemHandle[] results, int resultSetSize, int startIndex, UUID token) {

        ItemQueryPage page = RepositoryFactory.eINSTANCE.createItemQueryPage();

        // Set pagination information
        page.setResultSize(resultSetSize);
        page.setSize(results.length);
        page.setStartPosition(startIndex);
        page.setToken(token);

        // Copy results into the page
        for (int i = 0; i < results.length; i++) {
            if (results[i] != null) {
                page.getItemHandles().add(results[i]);
            }
        }

        return page;
    }

    /**
     * Builds a text page with the same pagination fields as the item page; null scored entries are
     * not added.
     */
    private TextQueryPage createTextQueryPage(IScored[] results, int resultSetSize, int startIndex, UUID token) {

        TextQueryPage page = RepositoryFactory.eINSTANCE.createTextQueryPage();

        // Set pagination information
        page.setResultSize(resultSetSize);
        page.setSize(results.length);
        page.setStartPosition(startIndex);
        page.setToken(token);

        // Copy results into the page
        for (int i = 0; i < results.length; i++) {
            if (results[i] != null) {
                page.getScoredHandles().add(results[i]);
            }
        }

        return page;
    }

    // The returned results needs boxing, since we don't know what type we're
    // working with at compile time.
    @SuppressWarnings("boxing")
    private Object[] validateParameterTypes(int[] parameterTypes, Object[] parameters) throws TeamRepositoryException {
        // Each declared type needs a parameter at the same position. Nulls pass, item handles and
        // item types skip the class check, and anything else must match the class getTypeName
        // gives. Item types are replaced in place by their DBID. With types [0,2]: params [5,"a"]
        // pass, [5] is insufficient, [5,"a",x] is excessive, and ["5","a"] is wrongly typed.
        String typeName;
        if (parameters == null) {
            throw new TeamRepositoryException("Null parameters array submitted to query."); //$NON-NLS-1$
        }
        if (parameterTypes == null) {
            throw new TeamRepositoryException("Null parameter types provided to query."); //$NON-NLS-1$
        }
        int count = 0;
        for (; count < parameterTypes.length; count++) {
            typeName = getTypeName(parameterTypes[count]);
            // The length check runs before the null check, so a missing parameter is reported even
            // when the declared type is unknown.
            if (count >= parameters.length) {
                throw new TeamRepositoryException("Insufficient number of parameters provided to query."); //$NON-NLS-1$
            }
            if (parameters[count] == null) {
                continue;
            }
            Class parameterClass = parameters[count].getClass();
            if (!(parameters[count] instanceof IItemHandle) && !(parameters[count] instanceof ItemType) &&
                !isInstanceOf(parameterClass, typeName)) {
                throw new TeamRepositoryException(NLS
                    .bind(
                        "Incorrectly typed parameter submitted to query; Parameter {0} was {1} but {2} was expected", count, new Object[] { parameterClass, typeName})); //$NON-NLS-1$
            }

            // If the object is an IItemType replace it
            // with its DBID.
            if (parameters[count] instanceof ItemType) {
                // Abstract types are rejected because they cannot serve as the argument of an
                // _isTypeOf predicate; concrete types are passed to the database as their DBID.
                ItemType aType = (ItemType) parameters[count];
                if (aType.isAbstract()) {
                    throw new InternalRepositoryException(NLS
                        .bind(
                            "The IItemType parameter ''{0}'' cannot be used as the argument to an _isTypeOf predicate because ''{0}'' is an abstract type", aType.getName(), new Object[0]));
                }

                int i = ItemTypesToDBIDs.INSTANCE.getDBID(aType);
                parameters[count] = new Integer(i);
            }
        }
        if (count != parameters.length) {
            throw new TeamRepositoryException("Excessive number of parameters provided to query."); //$NON-NLS-1$
        }
        return parameters;
    }

    /**
     * Matches by class name on the class, then recursively on its superclasses and interfaces. A
     * null expected name never matches, since equals(null) is false, so a parameter with an
     * unknown type code fails unless it is an item handle or item type.
     */
    private boolean isInstanceOf(Class clazz, String expectedTypeName) {
        String className = clazz.getName();
        if (className.equals(expectedTypeName)) {
            return true;
        }
        Class superClass = clazz.getSuperclass();
        if ((superClass != null) && isInstanceOf(superClass, expectedTypeName)) {
            return true;
        }
        Class[] interfaces = clazz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            if (isInstanceOf(interfaces[i], expectedTypeName))
                return true;
        }
        return false;

    }

    // Maps a data field type code to the expected parameter class name
    private String getTypeName(int typeCode) {
        // The returned names are compared with parameter classes by isInstanceOf; for example a
        // java.sql.Timestamp passes for code 3, while a plain java.util.Date does not.
        switch (typeCode) {
        case 0:
            return Integer.class.getName();
        case 1:
            return Boolean.class.getName();
        case 2:
            return String.class.getName();
        case 3:
            return Timestamp.class.getName();
        case 4:
            return UUID.class.getName();
        case 5:
            return BigDecimal.class.getName();
        case 6:
            return Long.class.getName();
        case 7:
            return IItemType.class.getName();
        default:
            return null;
        }
    }

    /**
     * BigDecimal values are truncated to int with intValue; any other value must be an Integer, or
     * the cast throws ClassCastException.
     */
    private int[] unwrapInt(Object[] obj, int column) {
        int[] result = new int[obj.length];
        for (int i = 0; i < result.length; i++) {
            Object[] row = (Object[]) obj[i];
            if (row[column] instanceof java.math.BigDecimal) {
                result[i] = ((java.math.BigDecimal) row[column]).intValue();
            } else {
                result[i] = (Integer) row[column];
            }
        }
        return result;
    }

    /**
     * Every value in the column must be a String, or the cast throws ClassCastException.
     */
    private String[] unwrap(Object[] obj, int column) {
        String[] result = new String[obj.length];
        for (int i = 0; i < result.length; i++) {
            Object[] row = (Object[]) obj[i];
            result[i] = (String) row[column];
        }
        return result;
    }

    private IInternalTransactionService getInternalTransactionService() {
        return (IInternalTransactionService) getService(IInternalTransactionService.class);
    }

    /**
     * Performs an item query without checking read access control.
     */
    public IItemQueryPage queryItemsPermissionsUnAware(final IItemQuery query, Object[] parms, final int pageSize) throws TeamRepositoryException {
        // Passes Boolean.FALSE as the access-control flag with no contexts, so performQuery uses
        // the flag overload of queryData.
        if (ejbQlLogger.isDebugEnabled()) {
            ejbQlLogger.debug(((AstQuery) query).toJavaString());
        }

        final Object[] parameters = convertParms(parms);

        final AstQuery astQuery = (AstQuery) query;
        computeAndValidateInputArgs(astQuery);
        validateQueryElementsOfSameRoot(astQuery);

        return executeItemQuery(query, parameters, pageSize, null, Boolean.FALSE /* does not check access control */);
    }

    /**
     * The given context ids are widened with the public context and the current contributor before
     * execution; the access-control flag is left null because the context overload is used.
     */
    public IItemQueryPage queryItemsInContext(final IItemQuery itemQuery, Object[] parms, final int pageSize, UUID[] contextIds)
        throws TeamRepositoryException {
        final Object[] parameters = convertParms(parms);

        final AstQuery astQuery = (AstQuery) itemQuery;
        computeAndValidateInputArgs(astQuery);
        validateQueryElementsOfSameRoot(astQuery);
        UUID[] newContextIds = constructContextIdArray(contextIds);
        return executeItemQuery(astQuery, parameters, pageSize, newContextIds, null);
    }

    /**
     * For contextIds [A, B] the result is [PUBLIC, contributor, A, B]; the caller's array is
     * copied, not changed, and must not be null.
     */
    private UUID[] constructContextIdArray(UUID[] contextIds) {
        UUID contributorUUID = TeamServiceContext.getCurrent().getContributorUUID();
        // Prepend the public context and the current contributor's UUID
        // to the given contextIds
        UUID[] newContextIds = new UUID[contextIds.length + 2];
        newContextIds[0] = IContext.PUBLIC;
        newContextIds[1] = contributorUUID;
        System.arraycopy(contextIds, 0, newContextIds, 2, contextIds.length);
        return newContextIds;
    }

    /**
     * Unless the system property is set to something other than "true", the user and public
     * contexts are gathered, and when there are at most 3 of them the query goes to
     * queryItemsInContext; otherwise it runs without contexts and with a null access-control flag.
     */
    public IItemQueryPage queryItems(final IItemQuery query, Object[] parms, final int pageSize) throws TeamRepositoryException {
        if (ejbQlLogger.isDebugEnabled()) {
            ejbQlLogger.debug(((AstQuery) query).toJavaString());
        }

        // Use the context-based query when enabled and there are few contexts.
        String optimizeUsingNewQueryAPI =
            System.getProperty("com.ibm.team.repository.optimizeQueryPerfUsingNewAPI", Boolean.TRUE.toString());
        if (optimizeUsingNewQueryAPI.equals(Boolean.TRUE.toString())) {
            final UUID[] userAndPublicContexts = getUserAndPublicContexts();
            if (userAndPublicContexts.length <= 3) {
                return queryItemsInContext(query, parms, pageSize, userAndPublicContexts);
            }
        }

        final Object[] parameters = convertParms(parms);

        final AstQuery astQuery = (AstQuery) query;
        computeAndValidateInputArgs(astQuery);
        validateQueryElementsOfSameRoot(astQuery);
        return executeItemQuery(query, parameters, pageSize, null, null);
    }

    /**
     * Lists the user contexts and then the public contexts other than PUBLIC, for example user
     * [U1] and public [PUBLIC, P1] give [U1, P1]; PUBLIC is left out because
     * constructContextIdArray puts it first.
     */
    private UUID[] getUserAndPublicContexts()
            throws TeamRepositoryException {
        IContextManagerService service =
            (IContextManagerService) getService(IContextManagerService.class);
        UUID[] userContexts = service.getUserContexts();
        UUID[] publicContexts = service.getPublicContexts();
        List<UUID> userAndPublicContexts = new ArrayList<UUID>(userContexts.length + publicContexts.length - 1);
        for (UUID userContext : userContexts) {
            userAndPublicContexts.add(userContext);
        }
        for (UUID publicContext : publicContexts) {
            if (!publicContext.equals(IContext.PUBLIC)) {
                userAndPublicContexts.add(publicContext);
            }
        }
        return userAndPublicContexts.toArray(new UUID[userAndPublicContexts.size()]);
    }

    /**
     * Walks the whole query tree and records each InputArg in the query's input-argument map under
     * its number as a string, keeping the first entry found. It then requires keys "1" to "n",
     * where n is the map size: arguments 1 and 3 give size 2, key "2" is missing, and an exception
     * is thrown. The query's map is changed in place.
     */
    private void computeAndValidateInputArgs(AstQuery astQuery) {
        boolean inputArgPresent = false;

        for (TreeIterator iterator = astQuery.eAllContents(); iterator.hasNext();) {
            Object object = iterator.next();
            if (object instanceof InputArg) {
                InputArg inputArg = (InputArg) object;

                InputArg inputArg2 = (InputArg) astQuery.getInputArgs().get(String.valueOf(inputArg.getNum()));
                if (inputArg2 == null)
                    astQuery.getInputArgs().put(String.valueOf(inputArg.getNum()), inputArg);

                inputArgPresent = true;
            }
        }

        if (inputArgPresent) {
            EMap inputArgs = astQuery.getInputArgs();
            int inputArgSize = inputArgs.size();
            for (int i = 0; i < inputArgSize; i++) {
                if (!inputArgs.containsKey(String.valueOf(i + 1)))
                    throw new IllegalArgumentException("There are gaps in query input arguments. All the input arguments created are not used in the query."); //$NON-NLS-1$
            }
        }

    }

    /**
     * Walks the query tree without descending into Exists predicates and requires every
     * FeaturePath found to start at the query's root item type.
     */
    @SuppressWarnings("nls")
    private void validateQueryElementsOfSameRoot(AstQuery astQuery) {
        for (TreeIterator iterator = getAllContentsOfASTQuery(astQuery, false); iterator.hasNext();) {
            Object object = iterator.next();
            if (object instanceof FeaturePath) {
                FeaturePath featurePath = (FeaturePath) object;
                if (!featurePath.getPathRootItemType().equals(astQuery.getRootItemType())) {
                    String pattern =
                        "Query elements must belong to the same root item type - Query Root Item Type : ''{0}'', Field root item type : ''{1}''.";
                    String message =
                        NLS.bind(pattern, getQualifiedItemTypeName(astQuery.getReturnItemType()),
                            new Object[] { getQualifiedItemTypeName(featurePath.getPathRootItemType()) });
                    throw new IllegalArgumentException(message);
                }
            }
        }
    }

    /**
     * The iterator leaves out the query object itself and returns an empty child list for Exists
     * nodes unless the flag is true, which hides feature paths inside existence predicates from
     * the root check.
     */
    private TreeIterator<EObject> getAllContentsOfASTQuery(AstQuery astQuery, final boolean includeExistsPredicateFeaturePaths) {
        return new AbstractTreeIterator<EObject>(astQuery, false) {

            private static final long serialVersionUID = 1L;

            public Iterator<EObject> getChildren(Object object) {
                if (object instanceof Exists && !includeExistsPredicateFeaturePaths) {
                    // if the includeExistsPredicateFeaturePath is false do not 
                    // return children of exists predicate
                    return new BasicEList<EObject>().iterator();
                }
                return ((EObject) object).eContents().iterator();
            }

        };
    }

    /**
     * Produces "namespaceURI#name"; a null namespace prints as "null" through String.valueOf.
     */
    private String getQualifiedItemTypeName(IItemType itemType) {
        return new StringBuilder(String.valueOf(itemType.getNamespaceURI())).append('#').append(itemType.getName()).toString();
    }

    /**
     * Builds the column names from the select list before the checks, widens the context ids with
     * the public context and the contributor, then runs through doQueryData.
     */
    public IDataQueryPage queryDataInContext(final IDataQuery dataQuery, Object[] parms, final int pageSize, UUID[] contextIds)
        throws TeamRepositoryException {
        final AstQuery astQuery = (AstQuery) dataQuery;
        if (ejbQlLogger.isDebugEnabled()) {
            ejbQlLogger.debug(astQuery.toJavaString());
        }

        final Object[] parameters = convertParms(parms);

        // build up names
        final List names = getNamesFrom(astQuery);
        computeAndValidateInputArgs(astQuery);
        validateQueryElementsOfSameRoot(astQuery);
        UUID[] newContextIds = constructContextIdArray(contextIds);
        return doQueryData(astQuery, parameters, names, pageSize, newContextIds);
    }

    /**
     * Uses the same system property and 3-context limit as queryItems to send the query to
     * queryDataInContext; otherwise it runs without contexts.
     */
    public IDataQueryPage queryData(final IDataQuery query, Object[] parms, final int pageSize) throws TeamRepositoryException {
        if (ejbQlLogger.isDebugEnabled()) {
            ejbQlLogger.debug(((AstQuery) query).toJavaString());
        }

        // Use the context-based query when enabled and there are few contexts.
        String optimizeUsingNewQueryAPI =
            System.getProperty("com.ibm.team.repository.optimizeQueryPerfUsingNewAPI", Boolean.TRUE.toString());
        if (optimizeUsingNewQueryAPI.equals(Boolean.TRUE.toString())) {
            final UUID[] userContexts = getUserAndPublicContexts();
            if (userContexts.length <= 3) {
                return queryDataInContext(query, parms, pageSize, userContexts);
            }
        }

        final Object[] parameters = convertParms(parms);

        // build up names
        final AstQuery astQuery = (AstQuery) query;
        final List names = getNamesFrom(astQuery);
        computeAndValidateInputArgs(astQuery);
        validateQueryElementsOfSameRoot(astQuery);

        return doQueryData(astQuery, parameters, names, pageSize, null);
    }

    /**
     * Checks the query and parameter array, then runs doExecuteDataQuery in a transaction with the
     * page size capped at 512 and a null access-control flag.
     */
    private IDataQueryPage doQueryData(final IDataQuery query, final Object[] parameters, final List names, final int pageSize,
        final UUID[] contextIds)
        throws TeamRepositoryException {
        if (query == null) {
            throw new IllegalArgumentException(QUERY_IS_NULL_ERROR);
        }

        if (parameters == null) {
            throw new IllegalArgumentException(PARAMETERS_ARE_NULL_ERROR);
        }

        IDataQueryPage finalResult =
            getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<IDataQueryPage>() {
                public IDataQueryPage run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                    int checkedPageSize = pageSize;
                    if (pageSize > 512) {
                        checkedPageSize = 512;
                    }
                    IDataQueryPage result =
                        QueryService.this.doExecuteDataQuery(query, names, parameters, checkedPageSize, contextIds, null, txMediator);
                    return result;
                }
            });
        return finalResult;
    }

    /**
     * Returns a new array of the same length: item handles become their item id, EMF enumerators
     * become their int value, and everything else is copied as is. The caller's array is not
     * changed, and it must not be null.
     */
    private Object[] convertParms(Object[] parms) {
        Object[] a = new Object[parms.length];
        for (int i = 0; i < parms.length; i++) {
            if (parms[i] instanceof IItemHandle) {
                a[i] = ((IItemHandle) parms[i]).getItemId();
            } else {
                if (parms[i] instanceof Enumerator)
                    a[i] = ((Enumerator) parms[i]).getValue();
                else
                    a[i] = parms[i];
            }
        }
        return a;
    }

    /**
     * Names follow the order of the select list, which createDataQueryPage pairs by index with the
     * declared return types.
     */
    private List getNamesFrom(AstQuery aQuery) {
        Iterator it = aQuery.getSelectList().iterator();
        List aList = new ArrayList();
        while (it.hasNext()) {
            SelectionElement each = (SelectionElement) it.next();
            aList.add(each.toSelectionNameString());
        }
        return aList;
    }

    /**
     * Literals and feature paths map their element kind; any element that is not a literal,
     * feature path, scalar function or pseudo-variable is cast to AggregateFunction, which throws
     * ClassCastException for other types.
     */
    private int getQueryDataType(SelectionElement selectionElement) {

        if (selectionElement instanceof Literal) {
            Literal literal = (Literal) selectionElement;
            return getQueryDataType(literal.getKind());
        } else if (selectionElement instanceof FeaturePath) {
            FeaturePath astField = (FeaturePath) selectionElement;
            return getQueryDataType(astField.getKind());
        } else if (selectionElement instanceof ScalarFunction) {
            return getQueryDataType((ScalarFunction) selectionElement);
        } else if (selectionElement instanceof PseudoVariable) {
            return getQueryDataType((PseudoVariable) selectionElement);
        } else { // run time dispatch on AggregateFunction
            return getQueryDataType((AggregateFunction) selectionElement);
        }
    }

    // Maps an element type value to a data field type code
    private int getQueryDataType(ElementType elementType) {
        // For example element value 4 gives code 4, which getTypeName maps to UUID; values outside
        // 0 to 7 fall back to code 2, the String code.
        switch (elementType.getValue()) {
        case 0:
            return 2;
        case 1:
            return 3;
        case 2:
            return 0;
        case 3:
            return 0;
        case 4:
            return 4;
        case 5:
            return 6;
        case 6:
            return 5;
        case 7:
            return 1;
        default:
            return 2;
        }
    }

    /**
     * Numeric scalar functions give code 0, the Integer code; all other scalar functions give code
     * 2, the String code.
     */
    private int getQueryDataType(ScalarFunction scalarFunction) {
        if (scalarFunction instanceof NumericScalarFunction) {
            return 0;
        } else
            return 2;
    }

    /**
     * Every pseudo-variable gives code 0, the Integer code.
     */
    private int getQueryDataType(PseudoVariable aVariable) {
        return 0;
    }

    /**
     * COUNT always gives code 0, the Integer code; other aggregates take the code of the field
     * they aggregate, so an aggregate over a UUID field gives code 4.
     */
    private int getQueryDataType(AggregateFunction aggregateFunction) {
        if (aggregateFunction.getFunction().equals(AggregateFunctionType.COUNT_LITERAL)) {
            return 0;
        }
        return getQueryDataType(aggregateFunction.getField());
    }

    public IItemQueryPage uncommittedQueryItems(final IItemQuery query, Object[] parms, final int pageSize)
        throws TeamRepositoryException {
        if (ejbQlLogger.isDebugEnabled()) {
            ejbQlLogger.debug(((AstQuery) query).toJavaString());
        }

        // The transaction check runs before parameters are converted or the query is validated, so
        // a failing transaction state is reported first.
        ITransactionService tss =
            getService(ITransactionService.class);
        tss.checkValidTransaction(1);

        final Object[] parameters = convertParms(parms);

        final AstQuery astQuery = (AstQuery) query;
        computeAndValidateInputArgs(astQuery);
        validateQueryElementsOfSameRoot(astQuery);

        IRepositoryRunnable<IItemQueryPage> block = new IRepositoryRunnable<IItemQueryPage>() {

            public IItemQueryPage run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                int checkedPageSize = pageSize;
                if (pageSize > 512) {
                    checkedPageSize = 512;
                }
                IItemQueryPage result = QueryService.this.doExecuteItemQuery(astQuery, parameters, checkedPageSize, null, null, txMediator);
                return result;
            }
        };

        // Unlike queryItems, this runs through the read-uncommitted transaction call, with no
        // contexts and a null access-control flag.
        IItemQueryPage finalResult = getInternalTransactionService().runReadUncommittedTransaction(block);
        return finalResult;
    }

    public IDataQueryPage uncommittedQueryData(final IDataQuery query, Object[] parms, final int pageSize)
        throws TeamRepositoryException {

        if (ejbQlLogger.isDebugEnabled()) {
            ejbQlLogger.debug(((AstQuery) query).toJavaString());
        }

        ITransactionService tss =
            getService(ITransactionService.class);
        // Same transaction check as in uncommittedQueryItems, done before any conversion or
        // validation.
        tss.checkValidTransaction(1);

        final Object[] parameters = convertParms(parms);

        // build up names
        final AstQuery astQuery = (AstQuery) query;
        final List names = getNamesFrom(astQuery);
        computeAndValidateInputArgs(astQuery);
        validateQueryElementsOfSameRoot(astQuery);

        IRepositoryRunnable<IDataQueryPage> block = new IRepositoryRunnable<IDataQueryPage>() {

            public IDataQueryPage run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                int checkedPageSize = pageSize;
                if (pageSize > 512) {
                    checkedPageSize = 512;
                }
                IDataQueryPage result =
                    QueryService.this.doExecuteDataQuery(astQuery, names, parameters, checkedPageSize, null, null, txMediator);
                return result;
            }
        };

        // The block runs with the same page-size cap as the committed data query path, but through
        // the read-uncommitted transaction call.
        IDataQueryPage finalResult = getInternalTransactionService().runReadUncommittedTransaction(block);
        return finalResult;
    }

    /**
     * This method will log uncommitted outstanding changes if the AstQuery being run
     * reads any of the types that have been modified within this TX.
     * <p>
     * Logging only happens when the "logQueryWithDeferredWrites" configuration
     * property is set.
     * 
     * @param query This may be either an IItemQuery or an IDataQuery.
     * @param txMediator The data mediator for the current Transaction.
     */
    private void logQueryWithDeferredWrites(final IQuery query, final IRepositoryDataMediator txMediator) {

        // The property is compared with Boolean.TRUE.equals, so a missing (null) value means
        // logging is off.
        final Boolean logQueryWithDeferredWrites = getBooleanConfigProperty("logQueryWithDeferredWrites");
        if (Boolean.TRUE.equals(logQueryWithDeferredWrites)) {
            final ItemsModifiedByTxnAndQueried pcv =
                new ItemsModifiedByTxnAndQueried(query, null, null);
            /* Visit the Data Mediator's pending changes including deferred writes */
            txMediator.visitPendingChanges(pcv);
            // A warning is written only when the visitor found at least one saved or deleted item;
            // otherwise nothing is logged.
            if (pcv.getItemsSaved().size() > 0 || pcv.getItemsDeleted().size() > 0) {
                final StringBuilder buf = new StringBuilder(512);
                buf.append("Query applies to Item Type(s) that have pending (deferred) changes"); //$NON-NLS-1$
                buf.append("\n    query=\n"); //$NON-NLS-1$
                if (query instanceof AstQuery) {
                    final AstQuery ast = (AstQuery) query;
                    final String s = ast.toJavaString();
                    // The Java form of the query is trimmed and each non-blank line is indented
                    // eight spaces under the "query=" heading.
                    append(buf, s.trim(), "        "); //$NON-NLS-1$
                } else {
                    buf.append(query.toString());
                }
                buf.append("\n    number of saved Items="); //$NON-NLS-1$
                buf.append(pcv.getItemsSaved().size());
                buf.append("\n    number of deleted Items="); //$NON-NLS-1$
                buf.append(pcv.getItemsDeleted().size());
                final String msg = buf.toString();
                logger.warn(msg);
            }

        }

    }

    /**
     * This is a convenience method to append multi-line text to a StringBuilder,
     * each non-blank line on a new line prefixed by the given lead.
     * 
     * @param buf
     *            The StringBuilder into which the text is appended.
     * @param lines
     *            The text to be appended. May have embedded new-line characters.
     * @param lead
     *            A prefix for each text fragment line.
     */
    private static void append(
            final StringBuilder buf, final String lines, final String lead) {
        // Splits on LF or CRLF and drops blank lines; for example "a\r\n\r\nb" with lead "  "
        // appends "\n  a\n  b".
        final String[] array = lines.split("\\r?\\n"); //$NON-NLS-1$
        for (String line: array) {
            if (line != null && line.trim().length() != 0) {
                buf.append('\n');
                buf.append(lead);
                buf.append(line);
            }
        }
    }

    /**
     * Holds nine range counters for one query kind. recordQueryCounters runs when a query
     * executes, recordFetch on each later page fetch, and recordEviction when a cached result is
     * evicted. "Bytes Cached Now" and "Rows Not Yet Fetched" are kept as running totals by adding
     * positive and negative updates.
     */
    private static class Counters {
        final ICounterService svc;
        final IIntegralRangeCounter durationRange;
        final IIntegralRangeCounter numParametersRange;
        final IIntegralRangeCounter totalRowsRange;
        final IIntegralRangeCounter initialRowsRange;
        final IIntegralRangeCounter bytesCachedEverRange;
        final IIntegralRangeCounter bytesCachedNowRange;
        final IIntegralRangeCounter rowsFetchedLaterRange;
        final IIntegralRangeCounter rowsNotYetFetchedRange;
        final IIntegralRangeCounter rowsNeverFetchedRange;

        /**
         * Creates the range counters under the processing, caching and fetching groups, each
         * labelled with this query kind's name.
         */
        Counters(ICounterService svc, String queryType) {
            this.svc = svc;
            this.durationRange = svc.createIntegralRangeCounter(QueryService.PROCESSING_GROUP, queryType, "Duration"); //$NON-NLS-1$
            this.numParametersRange =
                svc.createIntegralRangeCounter(QueryService.PROCESSING_GROUP, queryType, "Parameter Count"); //$NON-NLS-1$
            this.totalRowsRange = svc.createIntegralRangeCounter(QueryService.PROCESSING_GROUP, queryType, "Total Rows"); //$NON-NLS-1$
            this.bytesCachedEverRange =
                svc.createIntegralRangeCounter(QueryService.CACHING_GROUP, queryType, "Bytes Ever Cached"); //$NON-NLS-1$
            this.bytesCachedNowRange =
                svc.createIntegralRangeCounter(QueryService.CACHING_GROUP, queryType, "Bytes Cached Now"); //$NON-NLS-1$
            this.initialRowsRange =
                svc.createIntegralRangeCounter(
                    QueryService.FETCHING_GROUP,
                    queryType,
                    "Rows In First Page"); //$NON-NLS-1$
            this.rowsFetchedLaterRange =
                svc.createIntegralRangeCounter(
                    QueryService.FETCHING_GROUP,
                    queryType,
                    "Rows Fetched Later"); //$NON-NLS-1$
            this.rowsNotYetFetchedRange =
                svc.createIntegralRangeCounter(QueryService.FETCHING_GROUP, queryType, "Rows Not Yet Fetched"); //$NON-NLS-1$
            this.rowsNeverFetchedRange =
                svc.createIntegralRangeCounter(QueryService.FETCHING_GROUP, queryType, "Rows Never Fetched"); //$NON-NLS-1$
        }

        /**
         * With 100 total rows, 50 in the first page and 4000 bytes cached, all five ranges are
         * updated, "Bytes Cached Now" goes up by 4000 and "Rows Not Yet Fetched" by 50. With zero
         * bytes cached nothing is held, so the running totals are left alone.
         */
        void recordQueryCounters(long durationMs, int numParameters, int totalRows, int initialRows, long bytesCached) {
            this.svc.updateIntegralRangeCounter(this.durationRange, durationMs);
            this.svc.updateIntegralRangeCounter(this.numParametersRange, numParameters);
            this.svc.updateIntegralRangeCounter(this.totalRowsRange, totalRows);
            this.svc.updateIntegralRangeCounter(this.initialRowsRange, initialRows);
            this.svc.updateIntegralRangeCounter(this.bytesCachedEverRange, bytesCached);

            // add to count of bytes and rows currently cached, if they were cached
            if (bytesCached > 0) {
                this.svc.updateIntegralRangeCounter(this.bytesCachedNowRange, bytesCached);
                if (initialRows < totalRows) {
                    int unfetched = totalRows - initialRows;
                    this.svc.updateIntegralRangeCounter(this.rowsNotYetFetchedRange, unfetched);
                }
            }
        }

        /**
         * Fetching 30 of 50 unfetched rows leaves 20: the running total goes down by 50 and then
         * up by 20, a net change of minus 30. When no rows remain, only the decrease is applied.
         */
        public void recordFetch(IQueryPage page, int oldUnfetchedCount, int newUnfetchedCount) {
            this.svc.updateIntegralRangeCounter(this.rowsFetchedLaterRange, page.getSize());

            if (oldUnfetchedCount > newUnfetchedCount) {
                // some rows were fetched, and perhaps the query was evicted		
                this.svc.updateIntegralRangeCounter(this.rowsNotYetFetchedRange, -oldUnfetchedCount);
                if (newUnfetchedCount > 0) {
                    this.svc.updateIntegralRangeCounter(this.rowsNotYetFetchedRange, newUnfetchedCount);
                }
            }
        }

        /**
         * An evicted entry of 4000 bytes with 20 unfetched rows lowers "Bytes Cached Now" by 4000,
         * lowers "Rows Not Yet Fetched" by 20 and raises "Rows Never Fetched" by 20.
         */
        public void recordEviction(CachedQueryResult evictedResult) {
            // subtract from count of bytes and rows currently cached
            long bytesEvicted = evictedResult.getObjectSize();
            this.svc.updateIntegralRangeCounter(this.bytesCachedNowRange, -bytesEvicted);

            // add to new range of rows never fetched
            int unfetched = evictedResult.getUnfetchedCount();
            if (unfetched > 0) {
                this.svc.updateIntegralRangeCounter(this.rowsNotYetFetchedRange, -unfetched);
                this.svc.updateIntegralRangeCounter(this.rowsNeverFetchedRange, unfetched);
            }
        }
    }

    /**
     * These constants hold the same property keys that updateResultPool and cacheQueryResult spell
     * out as literals.
     */
    private static final String PROPERTY_SHARE_RESULTS = "querycache.resultSharing"; //$NON-NLS-1$
    private static final String PROPERTY_LOG_RESULT_SIZE = "querycache.logResultSize"; //$NON-NLS-1$

}
