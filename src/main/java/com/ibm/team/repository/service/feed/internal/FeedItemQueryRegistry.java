package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionReader;
import com.ibm.team.repository.service.feed.IFeedItemQuery;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A <code>FeedItemQueryRegistry</code> object represents the
 * registry for this component. It is used to lookup extensions
 * to the <code>feedItemQuery</code> plug-in extension point
 * corresponding to <code>IFeedItemQuery</code> objects
 */
public class FeedItemQueryRegistry extends ExtensionReader {

    /**
     * Together with PLUGIN_ID this names the extension point that is read; changing either one
     * stops every contribution from being found.
     */
    private static final String EXTENSION_POINT_ID = "feedItemQuery";
    private static final String PLUGIN_ID = "com.ibm.team.repository.service";
    private static final Log LOGGER = LogFactory.getLog(FeedItemQueryRegistry.class);

    /**
     * Eagerly created singleton; the constructor is private so all lookups share these two maps.
     */
    public static final FeedItemQueryRegistry INSTANCE = new FeedItemQueryRegistry();

    /**
     * A constructor for creating a new instance of a <code>FeedItemQueryRegistry</code>.
     */
    private FeedItemQueryRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
        // Plain HashMaps are not thread safe, so every access below synchronizes on the map
        // itself.
        setExtensionIdMap(new HashMap<String, IFeedItemQueryDescriptor>(17));
        setFeedItemQueryElementDescriptorMap(new HashMap<IConfigurationElement, IFeedItemQueryDescriptor>(17));
    }

    /**
     * Gets the descriptor map key'ed by an extension ID.
     * 
     * @return The descriptor map
     */
    private Map<String, IFeedItemQueryDescriptor> getExtensionIdMap() {
        return extensionIdMap;
    }

    /**
     * Gets the feed item query element descriptor map:
     * entries are key'ed by an <code>IConfigurationElement</code> instance.
     *
     * @return The feed item query element descriptor map
     */
    private Map<IConfigurationElement, IFeedItemQueryDescriptor> getFeedItemQueryElementDescriptorMap() {
        return feedItemQueryElementDescriptorMap;
    }

    /**
     * Gets the <code>IFeedItemQuery</code> for the
     * specified id value.
     * <p>
     * <b>Note</b> that if there is no <code>IFeedItemQuery</code>
     * registered for the id, or it cannot be obtained, a null value is
     * returned. Clients are responsible for handling it accordingly.
     *
     * @param id The id of the <code>IFeedItemQueryDescriptor</code>.
     * @return The <code>IFeedItemQuery</code> for the
     *         specified id value, or <code>null</code> if none exists.
     * @exception IllegalArgumentException The id parameter is <code>null</code>
     */
    public IFeedItemQuery getItemQuery(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id must not be null");
        }
        Map<String, IFeedItemQueryDescriptor> extensionIdMap = getExtensionIdMap();
        IFeedItemQueryDescriptor feedItemQueryDescriptor;
        // Only the lookup is held under the lock; getImplementation runs outside it so a slow
        // provider does not block registration.
        synchronized (extensionIdMap) {
            feedItemQueryDescriptor = extensionIdMap.get(id);
        }
        if (feedItemQueryDescriptor == null) {
            return null;
        }
        IExtensionServiceElementDescriptor<IFeedItemQuery> extensionServiceElementDescriptor =
            feedItemQueryDescriptor.getExtensionServiceElementDescriptor();
        IFeedItemQuery feedItemQuery = null;
        if (extensionServiceElementDescriptor == null) {
            return null;
        }
        try {
            // A failure to create the implementation is logged and reported as null, the same
            // result as an unknown id.
            feedItemQuery = extensionServiceElementDescriptor.getImplementation();
        }
        catch (TeamServiceRegistryException tsre) {
            LOGGER.error(tsre);
        }
        return feedItemQuery;
    }

    /*
     * @see com.ibm.team.repository.common.util.ExtensionReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
     */
    protected boolean handleExtensionAdded(IConfigurationElement feedItemQueryElement) {
        IFeedItemQueryDescriptor feedItemQueryDescriptor = null;
        try {
            feedItemQueryDescriptor = new FeedItemQueryDescriptor(feedItemQueryElement);
        }
        catch (IllegalArgumentException iae) {
            // A malformed contribution is logged and skipped, so one bad plug-in does not stop the
            // others from loading.
            String arg                  = iae.getMessage();
            String logMessage           = String.format("Illegal extension detected: %s", arg);
            LOGGER.error(logMessage);
            return false;
        }

        // update the extension ID Map
        Map<String, IFeedItemQueryDescriptor> extensionIdMap = getExtensionIdMap();
        String id = feedItemQueryDescriptor.getIdAttribute();
        synchronized(extensionIdMap) {
            // A second extension with the same id replaces the first in this map, while both stay
            // in the element map.
            extensionIdMap.put(id, feedItemQueryDescriptor);
        }

        // update the descriptor map
        Map<IConfigurationElement, IFeedItemQueryDescriptor> feedItemQueryElementDescriptorMap =
            getFeedItemQueryElementDescriptorMap();
        synchronized(feedItemQueryElementDescriptorMap) {
            // Keyed by the configuration element so that removal, which receives only the element,
            // can find the descriptor again.
            feedItemQueryElementDescriptorMap.put(feedItemQueryElement, feedItemQueryDescriptor);
        }

        // start the extension service
        IExtensionServiceElementDescriptor<IFeedItemQuery> extensionServiceElementDescriptor =
            feedItemQueryDescriptor.getExtensionServiceElementDescriptor();
        try {
            // The descriptor is already registered before start; if start fails, it stays in both
            // maps even though false is returned.
            extensionServiceElementDescriptor.start();
        }
        catch(Exception exception) {
            String logMessage = exception.getMessage();
            LOGGER.error(logMessage, exception);
            return false;
        }
        return true;
    }

    /*
     * @see com.ibm.team.repository.common.util.ExtensionReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement)
     */
    protected boolean handleExtensionRemoved(IConfigurationElement feedItemQueryElement) {
        // update the feed item query element descriptor map
        Map<IConfigurationElement, IFeedItemQueryDescriptor> feedItemQueryElementDescriptorMap =
            getFeedItemQueryElementDescriptorMap();
        IFeedItemQueryDescriptor feedItemQueryDescriptor = null;
        synchronized (feedItemQueryElementDescriptorMap) {
            // The element map is checked first; an element that was never added successfully
            // returns false without touching the id map.
            feedItemQueryDescriptor = feedItemQueryElementDescriptorMap.remove(feedItemQueryElement);
            if (feedItemQueryDescriptor == null) {
                return false;
            }
        }

        // update the extension ID map
        Map<String, IFeedItemQueryDescriptor> extensionIdMap = getExtensionIdMap();
        String id = feedItemQueryDescriptor.getIdAttribute();
        synchronized(extensionIdMap) {
            // Removed by id, so when two extensions share an id, removing either one clears the
            // entry for both.
            Object removedDescriptor = extensionIdMap.remove(id);
            if (removedDescriptor == null) {
                return false;
            }
        }

        // stop the extension service
        IExtensionServiceElementDescriptor<IFeedItemQuery> extensionServiceElementDescriptor =
            feedItemQueryDescriptor.getExtensionServiceElementDescriptor();
        try {
            // Stop runs only after both map entries are gone, so lookups no longer return a query
            // that is shutting down.
            extensionServiceElementDescriptor.stop();
        }
        catch(Exception exception) {
            String logMessage = exception.getMessage();
            LOGGER.error(logMessage, exception);
            return false;
        }
        return true;
    }

    private void setExtensionIdMap(HashMap<String, IFeedItemQueryDescriptor> extensionIdMap) {
        this.extensionIdMap = extensionIdMap;
    }

    private void setFeedItemQueryElementDescriptorMap(Map<IConfigurationElement, IFeedItemQueryDescriptor> feedItemQueryElementDescriptorMap) {
        this.feedItemQueryElementDescriptorMap = feedItemQueryElementDescriptorMap;
    }

    // instance fields
    private Map<String, IFeedItemQueryDescriptor> extensionIdMap;
    private Map<IConfigurationElement, IFeedItemQueryDescriptor> feedItemQueryElementDescriptorMap;
}
