package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.util.XMLConstructionUtil;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.feed.IFeedFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * General utilities useful with feed items.
 */

public class FeedUtils
{
    private static Log _logger = LogFactory.getLog(FeedUtils.class);

    public static final String URI_FOR_UNKNOWN_TYPE = "/{unknown}"; //$NON-NLS-1$

    /**
     * Returns an empty list rather than querying when any supplied filter cannot be resolved; null
     * filters mean "doesn't matter".
     */
    public static List queryChangeEvents(IQueryService queryService, IChangeEventService changeEventService,
            IContributorService contributorService, Timestamp since, int maxResults, String typeName, String author,
            String contrib, boolean authorOrContrib, String[] categories, String processAreaId)
        throws TeamRepositoryException
    {
        if (maxResults < 0)
        {
            throw new IllegalArgumentException("maxResults must not be negative"); //$NON-NLS-1$
        }

        /*
         * Resolve the query parameters. If any of the parameters are invalid then
         * explain the problem and short circuit. We leave parameters unresolved
         * as null and take that to mean "doesn't matter".
         */

        IItemType itemType = null;

        if (typeName != null)
        {
            try
            {
                itemType = ItemUtil.nameToItemType(typeName);
            }
            catch (Throwable e)
            {
                _logger.info(NLS.bind(
                        Messages.getServerString("FeedUtils.ERROR_RESOLVE_ITEMTYPE"), typeName)); //$NON-NLS-1$
            }
            finally
            {
                // Runs after both success and failure, so an unknown type name or a null result
                // both end the search with an empty list.
                if (itemType == null)
                {
                    /* abort search since caller asked for specific type and we don't have one */
                    return new ArrayList();
                }
            }
        }

        IContributorHandle authorHandle = null;
        IContributorHandle contribHandle = null;

        if (author != null)
        {
            authorHandle = contributorService.fetchContributorByUserId(author);

            if (authorHandle == null)
            {
                _logger.info(NLS.bind(
                        Messages.getServerString("FeedUtils.ERROR_CONTRIBUTOR_NOT_FOUND"), author)); //$NON-NLS-1$

                return new ArrayList();
            }
        }

        if (contrib != null)
        {
            contribHandle = contributorService.fetchContributorByUserId(contrib);

            if (contribHandle == null)
            {
                _logger.info(NLS.bind(Messages.getServerString("FeedUtils.ERROR_CONTRIBUTOR_NOT_FOUND"), //$NON-NLS-1$
                        contrib));
                return new ArrayList();
            }
        }

        UUID processAreaUUID = null;

        if (processAreaId != null)
        {
            try
            {
                processAreaUUID = UUID.valueOf(processAreaId);
            }
            catch (IllegalArgumentException e)
            {
                _logger.info(Messages.getServerString("FeedUtils.ERROR_INVALID_PROCESS_ID")); //$NON-NLS-1$

                return new ArrayList();
            }
        }

        // A null categories array becomes an empty list, so findByQuery always gets a non-null
        // list.
        List categoryList = Collections.EMPTY_LIST;
        
        if (categories != null)
        {
            categoryList = Arrays.asList(categories);
        }
        
        List changeEvents = changeEventService.findByQuery(categoryList, itemType, authorHandle, contribHandle, authorOrContrib,
                processAreaUUID, since, maxResults);

        return changeEvents;
    }

    /**
     * Given an IAuditableHandle, this method will return a valid Auditable instance.
     * 
     * @param auditable
     * @param service
     * 
     * @return the full auditable, or null if it could not be fetched
     */

    public static Auditable fetchFullCurrent(IAuditableHandle auditable, IRepositoryItemService service)
    {
        if (auditable == null)
        {
            throw new IllegalArgumentException("auditable must not be null"); //$NON-NLS-1$
        }

        if (service == null)
        {
            throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
        }

        /* fast path when the full state is already present */

        if (auditable.hasFullState())
        {
            return (Auditable) auditable.getFullState();
        }

        Auditable result = null;

        try
        {
            // Any fetch failure is logged and turns into a null result instead of an exception.
            result = (Auditable) service.fetchItem(auditable, IRepositoryItemService.COMPLETE);
        }
        catch (TeamRepositoryException ex)
        {
            _logger.info(Messages.getServerString("FeedUtils.ERROR_CHANGE_EVENT_CONTRIBUTOR"), ex); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * Creates a Location that represents the target of an item handle if an item with the given itemHandle is resolved.
     * 
     * @param repositoryURI the repository URI of the location
     * @param itemService a item service to use to flesh out the new location
     * @param feedFactory a factory that knows what IFeedItems and their handles look like.
     * @param overrideBaseUrl an alternate base URL to use, may be null.
     * @param itemHandle the item we want to create the location for
     * @return the named location of the item
     * 
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */

    public static Location createNamedLocation(String repositoryURI, IRepositoryItemService itemService,
            IFeedFactory feedFactory, String overrideBaseUrl, IItemHandle itemHandle)
        throws TeamRepositoryException
    {
        if (feedFactory == null)
        {
            throw new IllegalArgumentException("feedFactory must not be null"); //$NON-NLS-1$
        }

        if (itemHandle == null)
        {
            throw new IllegalArgumentException("itemHandle must not be null"); //$NON-NLS-1$
        }

        IItem item = null;

        /* make sure we have the item handle resolved */

        if (!itemHandle.hasFullState())
        {
            final String[] wantedProps = new String[1];

            // Only the identifying property is fetched, which is enough to build a named location.
            wantedProps[0] = ((ItemType) itemHandle.getItemType()).idPropertyName();

            if (wantedProps[0] == null)
            {
                throw new IllegalArgumentException("Referenced itemHandle has no named property value");  //$NON-NLS-1$
            }

            item = itemService.fetchItem(itemHandle, wantedProps);
        }
        else
        {
            item = (IItem)itemHandle.getFullState();
        }
        
        // An override base URL wins over the repository URI whenever it is non-null.
        final String baseUrl = (overrideBaseUrl == null) ? repositoryURI : overrideBaseUrl;
                    
        return Location.namedLocation(item, baseUrl);
    }

    public static String createLink(FeedService feedService, IRepositoryItemService itemService,
            IFeedFactory feedFactory, IItemHandle item)
    {
        // The public URI root, when set, is the base for all links; otherwise the repository URI
        // is used.
        IServerDescriptionService serverDesc = (IServerDescriptionService)feedService.getService(IServerDescriptionService.class);

        String baseweburl = serverDesc.getPublicUriRoot();
        // Stays as the unknown-type path when the item is null, no location can be built, or
        // building it fails.
        String uri = URI_FOR_UNKNOWN_TYPE;

        String baseUri = (baseweburl != null) ? baseweburl : feedService.getRepositoryURI();

        if (item != null)
        {
            try 
            {
                Location location = null;

                if (LocationUtil.hasNamedIdentifier(item)) 
                {
                    try 
                    {
                        location = createNamedLocation
                            (feedService.getRepositoryURI(), itemService, feedFactory, baseUri, item);
                    } 
                    catch (ItemNotFoundException e) 
                    {
                        location = createCurrentStateLocation(item, baseUri);
                    }
                    catch (Throwable ex) {
                        _logger.info(NLS.bind(Messages.getServerString("FeedUtils.ERROR_NAMED_LOCATION_RESOLVE"),  //$NON-NLS-1$
                                              ex.getMessage()), ex);
                        location = createCurrentStateLocation(item, baseUri);
                    }
                }
                else
                {
                    location = createCurrentStateLocation(item, baseUri);
                }

                if (location != null) 
                {
                    uri = location.toAbsoluteUri().toString();
                }
            }

            catch (IllegalStateException e)
            {
                _logger.warn(Messages.getServerString("FeedUtils.ERROR_CREATING_FEED_LINK"), e); //$NON-NLS-1$
            }
        }

        return uri;
    }


    private static Location createCurrentStateLocation(IItemHandle item, String baseUri) 
    {
        Location location = null;

        if (item.isSimple() || item.isAuditable()) 
        {
            location = Location.itemLocation(item, baseUri);
        }
        else 
        {
            if (item.isUnmanaged())
            {
                location = Location.stateLocation(item, baseUri);
            }
            else 
            {
                // Items that are neither simple, auditable nor unmanaged get no location, which
                // leaves the caller's unknown-type URI.
                _logger.error("Unknown item type passed to createCurrentStateLocation"); //$NON-NLS-1$
            }
        }

        return location;
    }

    /**
     * Escapes a string for XML feed output.
     *
     * @param s string to format, null gives an empty string
     * @return never null
     */

    public static String quote(String s)
    {
        if (s == null)
        {
            // Null gives an empty string, so callers can append the result without a null check.
            return new String();
        }

        return XMLEscapeUtil.convert(s);
    }

    public static String uuidToURN(UUID uuid)
    {
        if (uuid == null)
        {
            throw new IllegalArgumentException("uuid must not be null"); //$NON-NLS-1$
        }

        return String.format("urn:uuid:%s", uuid.getUuidValue()); //$NON-NLS-1$
    }

    /**
     * Formats a valid service URL for use by a web request.
     * 
     * @param uriSuffix -
     *            the URI to append
     * @param repositoryUrl -
     *            the repository URL to use as the basis
     * @param serviceName -
     *            the service to use
     * @return A string version of the service URL
     */

    public static String serviceURL(String uriSuffix, String repositoryUrl, String serviceName)
    {
        if (uriSuffix == null)
        {
            throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
        }

        if (repositoryUrl == null)
        {
            throw new IllegalArgumentException("repositoryURL must not be null"); //$NON-NLS-1$
        }

        if (serviceName == null)
        {
            throw new IllegalArgumentException("currentServiceName must not be null"); //$NON-NLS-1$
        }

        final StringBuffer buf = new StringBuffer(256);

        buf.append(repositoryUrl);

        if (!repositoryUrl.endsWith("/")) //$NON-NLS-1$
        {
            buf.append("/"); //$NON-NLS-1$
        }

        buf.append("service/"); //$NON-NLS-1$
        buf.append(serviceName);

        // An empty suffix adds no trailing slash, so the result ends with the service name.
        if (uriSuffix.length() != 0)
        {
            buf.append("/"); //$NON-NLS-1$
        }

        buf.append(uriSuffix);

        return buf.toString();
    }

    /**
     * Formats a namespace string for XML use.
     * 
     * @param prefix -
     *            the prefix to use, this must not be null
     * @param uri -
     *            the URI to use
     * @return e.g. xmlns:xyzzy="http...."
     */

    public static String formatNamespace(String prefix, String uri)
    {
        if (prefix == null)
        {
            throw new IllegalArgumentException("prefix must not be null"); //$NON-NLS-1$
        }

        if (uri == null)
        {
            throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
        }

        final StringBuffer buf = new StringBuffer(128);

        buf.append("xmlns:"); //$NON-NLS-1$
        buf.append(prefix);
        buf.append("="); //$NON-NLS-1$

        // A URI already starting with a quote is used as given; otherwise it is wrapped in double
        // quotes.
        if (!uri.startsWith("\"")) //$NON-NLS-1$
        {
            buf.append(String.format("\"%s\"", uri)); //$NON-NLS-1$
        }
        else
        {
            buf.append(uri);
        }

        return buf.toString();
    }

    /**
     * Determines if an element name is valid for inclusion in a XML document.
     */

    public static boolean isValidElementName(String name)
    {
        return XMLConstructionUtil.validXMLName(name);
    }

    /**
     * Copies a parameter map into a HashMap<String, String[]>.
     * @param parms the map to copy
     * @return a HashMap whose keys are String types and whose values are String[] types. Null values
     * are stored as empty arrays.
     * 
     * @throws IllegalArgumentException if the map contains key value pairs of non String types for either key or value.
     */

    public static Map<String, String[]> copyParmMap(Map parms)
    {
        HashMap<String, String[]> newParms = new HashMap<String, String[]>();
        Iterator keys = parms.keySet().iterator();

        while (keys.hasNext())
        {
            Object key = keys.next();

            if (!(key instanceof String))
            {
                throw new IllegalArgumentException("parameter map must use Strings for keys"); //$NON-NLS-1$
            }

            Object value = parms.get(key);

            // Null values are stored as empty arrays so later code can iterate values without null
            // checks.
            if (value != null)
            {
                if (!(value instanceof String[]))
                {
                    throw new IllegalArgumentException("feed parameter map must use String[] for values"); //$NON-NLS-1$
                }

                newParms.put((String) key, (String[]) value);
            }
            else
            {
                newParms.put((String) key, new String[]
                { });
            }
        }

        return newParms;
    }
}
