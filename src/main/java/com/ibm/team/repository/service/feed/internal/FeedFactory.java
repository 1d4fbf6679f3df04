/*
 * Creates the feed objects (entries, texts, links, categories and persons) for one feed request
 * and holds that request's context: the feed service, item service, authenticated contributor and
 * feed parameters. The constructor resolves the authenticated contributor once, then checks the
 * parameter map and copies it into a new map. createEntry passes this factory into each FeedEntry,
 * so the entry's texts, persons and links come from these same methods. createLink rebases links
 * that point into this repository onto the public URI root when one is configured.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.feed.IFeedCategory;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedFactory;
import com.ibm.team.repository.service.feed.IFeedLink;
import com.ibm.team.repository.service.feed.IFeedPerson;
import com.ibm.team.repository.service.feed.IFeedText;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FeedFactory implements IFeedFactory {
	
	private static Log _logger = LogFactory.getLog(FeedFactory.class);	
	private final FeedService feedService;
	private final IRepositoryItemService itemService;
	private IContributor _contrib;
	private final Map<String, String[]> _feedParameters;
	
	/**
	 * A TeamRepositoryException while fetching the authenticated contributor is logged and leaves
	 * _contrib null. Construction still succeeds, and getAuthenticatedContributor throws
	 * IllegalStateException later.
	 */
	FeedFactory(FeedService feedSvc , IRepositoryItemService itemSvc, Map feedParms) {
		if (feedSvc == null) {
			throw new IllegalArgumentException("feedService must not be null");
		}
		feedService = feedSvc;
		itemService = itemSvc;
		IContributorHandle contribHandle = feedService.getAuthenticatedContributor();
		_contrib = null;
		try {
			_contrib = (IContributor)itemService.fetchItem(contribHandle, IRepositoryItemService.COMPLETE);
		} catch (TeamRepositoryException e) {
			_logger.error(Messages.getServerString("FeedFactory.ERROR_AUTH_USER")); //$NON-NLS-1$
		} 
		
		// A null parameter map becomes an empty map, so _feedParameters is never null once the
		// constructor returns.
		if (feedParms != null) {
			_feedParameters = convertParmsToSafe(feedParms);
		} else {
			_feedParameters = new HashMap<String, String[]>();
		}
	}
	/**
	 * A null event yields an empty FeedEntry, whose toAtom output is an empty string until id,
	 * title and updated are set.
	 */
	public IFeedEntry createEntry(IChangeEvent event) {
		FeedEntry entry = null;
		
		if (event == null) {
			entry = new FeedEntry();
		} else {
			entry = new FeedEntry((ChangeEvent)event, this, feedService, itemService);
		}
		return entry;
	}
	/**
	 * The URI is returned unchanged when there is no public root, when the string fails to parse,
	 * or when the location is relative or its repository URI is not a prefix of the service's
	 * repository URL. Otherwise the location is rebased onto the public root and written out as an
	 * absolute URI.
	 */
	public IFeedLink createLink(String uri) {
		String publicUriRoot = feedService.getPublicUri();
		if (publicUriRoot == null) {
			// No public root URI, return passed-in URI
			return new FeedLink(uri);
		}
		
		Location loc = null;
		try {
			// Any exception from URI parsing or Location.location is swallowed, and the resulting
			// null loc sends the original string through unchanged.
			loc = Location.location(new URI(uri));
		} catch (Exception ex) {
			/* ignore */
		}
		if (loc == null) {
			// Bad link, not a URI
			return new FeedLink(uri);
		}
		String newUri = uri;
		if (loc.isAbsolute() && feedService.getRepositoryURL().startsWith(loc.getRepoUri())) {
			loc = Location.location(loc, publicUriRoot, null);
			newUri = loc.toAbsoluteUri().toString();
		}
		
		return new FeedLink(newUri);
	}
	public IFeedCategory createCategory(String term) {
		return new FeedCategory(term, null, null);
	}

	public IFeedText createText(String text, IFeedText.Type type) {
		return new FeedText(text,type);
	}
	
	/**
	 * Uses FeedText's single-argument constructor, so the text type is whatever that constructor
	 * picks.
	 */
	public IFeedText FeedText(String text) {
		return new FeedText(text);
	}

	/**
	 * Only Contributor instances get past the cast. A null contributor, as contributorToPerson may
	 * pass after a failed fetch, passes the cast and reaches FeedPerson.
	 */
	public IFeedPerson createPerson(IContributor contributor) {
		return new FeedPerson((Contributor)contributor);
	}

	public IContributor getAuthenticatedContributor()  {
		if (_contrib == null) {
			throw new IllegalStateException("Contributor not initialized");
		}
		return _contrib;
	}
	
	/**
	 * Callers get a read-only view of the map; the String[] values inside are the arrays from the
	 * map given to the constructor.
	 */
	public Map<String, String[]> getFeedParameters() {
		if (_feedParameters == null) {
			return Collections.unmodifiableMap(new HashMap<String, String[]>());
		} else {
			return Collections.unmodifiableMap(_feedParameters);
		}
	}
	
	/**
	 * Every key must be a String and every non-null value a String[], otherwise
	 * IllegalArgumentException is thrown. A null value becomes an empty array, so {"q" -> null}
	 * yields {"q" -> []}, while other arrays are stored as the same references.
	 */
	private Map<String,String[]> convertParmsToSafe(Map parms) {
		HashMap<String,String[]> newParms = new HashMap<String,String[]>();
		Iterator keys = parms.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			
			if (!(key instanceof String)) {
				throw new IllegalArgumentException("parameter map must use Strings for keys");
			}
			Object value = parms.get(key);
			if (value != null) {
				if (value instanceof String[]) {
					newParms.put((String)key,(String[])value);
				} else {
					throw new IllegalArgumentException("feed parameter map must use String[] for values");
				}
			} else {
				newParms.put((String)key,new String[0]);
			}
		}
		return newParms;
	}

	
}
