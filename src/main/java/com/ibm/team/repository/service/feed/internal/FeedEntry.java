/*
 * Builds one syndication feed entry from a repository change event and renders it as an Atom or
 * RSS XML fragment. The event constructor fills the core fields (id, title, summary, updated time,
 * category, author, contributors and link) through the public setters. It then records extra
 * metadata as text elements named "syndication:<name>". These are kept in a map that holds a list
 * per name, so a repeated name keeps every value. toAtom and toRSS walk the same fields and
 * element maps, and toString returns the Atom form. Identity for equals and hashCode rests on the
 * id alone.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.feed.IFeedCategory;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedFactory;
import com.ibm.team.repository.service.feed.IFeedLink;
import com.ibm.team.repository.service.feed.IFeedPerson;
import com.ibm.team.repository.service.feed.IFeedText;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * If the event constructor completes, the entry has an id, title, summary and updated time. The
 * no-argument constructor leaves every field null, and toAtom then returns an empty string until
 * id, title and updated are set.
 */
class FeedEntry implements IFeedEntry {

	private UUID	     _id;			// unique identifier for this entry
	private FeedText     _title;			// title for this entry
	private Timestamp    _updated;			// date for this entry
	private FeedPerson   _author;			// author for this entry
	private FeedText     _summary;			// summary for this entry
	private FeedLink     _link;			// link associated with this entry
	private FeedCategory _category;			// category name for this entry
	/**
	 * Kept in insertion order. toAtom writes them after the category as "contributor" elements;
	 * toRSS has no loop over them, so they do not appear in RSS output.
	 */
	private final ArrayList<IFeedPerson>	_contributors = new ArrayList<IFeedPerson>();
	/**
	 * Maps a qualified element name such as "syndication:itemId" to every text added under it.
	 * Texts under one name keep the order they were added, but HashMap iteration gives no fixed
	 * order between different names.
	 */
	private final HashMap<String, ArrayList<IFeedText>>	    _textElements   = new HashMap<String, ArrayList<IFeedText>>();
	/**
	 * Same layout as _textElements but holding person values; in this class only addPersonElement
	 * fills it.
	 */
	private final HashMap<String, ArrayList<IFeedPerson>>	_personElements = new HashMap<String, ArrayList<IFeedPerson>>();
	/**
	 * Prefix-to-URI mappings in which the first mapping for a prefix is kept. Neither toAtom nor
	 * toRSS reads this map.
	 */
	private final HashMap<String, String> _namespaces = new HashMap<String, String>();
	private static Log _logger = LogFactory.getLog(FeedEntry.class);

	/**
	 * Constant Time value above which a time is considered invalid
	 * 
	 * The millis number represented by this constant lies in the year 11899.
	 */
	private static final long INVALID_YEAR_BOUNDARY;
	static {
		// Calendar.getInstance() starts from the current moment, and only the year is overwritten.
		// The boundary's month, day and time of day therefore come from when the class is loaded.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 11899);
		INVALID_YEAR_BOUNDARY = cal.getTimeInMillis();
	}
	/**
	 * Creates an empty entry
	 */
	FeedEntry(){
		
	}
	
	/**
	 * Create an entry given an event object
	 * 
	 * @param event event
	 * @param feedFactory feed factory
	 * @param feedService feed service
	 * @param itemService item service
	 */
	FeedEntry(ChangeEvent event,
		  IFeedFactory feedFactory, FeedService feedService, IRepositoryItemService itemService) {
		if (event == null) {
			throw new IllegalArgumentException("event must not be null");
		}
		
		if (feedService == null) {
			throw new IllegalArgumentException("feedFactory must not be null");
		}
		
		// Prefers the state id over the item id, and this id is what equals and hashCode compare.
		// If both are null, setId throws IllegalArgumentException and no entry is built.
		if (event.getStateId() != null) {
			setId(event.getStateId());
		} else {
			setId(event.getItemId());
		}

		// A null title or description becomes an empty HTML text. Entries built here therefore
		// always have both, and toAtom never drops the entry for a missing title.
		if (event.getTitle() != null) {
		    setTitle(feedFactory.createText(event.getTitle(), IFeedText.Type.HTML));
		} else {
		    setTitle(feedFactory.createText("", IFeedText.Type.HTML));
		}

		if (event.getDescription() != null) {
		    setSummary(feedFactory.createText(event.getDescription(), IFeedText.Type.HTML));
		} else {
		    setSummary(feedFactory.createText("", IFeedText.Type.HTML));
		}

		// The updated time falls back from the event time, to the modified time, to the current
		// clock. Each candidate is range-checked only for logging, so a time beyond
		// INVALID_YEAR_BOUNDARY is still stored and rendered.
		if (event.getTime() != null) {
			logTimeRangeError(event.getTime(),"ChangeEvent.getTime()");
			setUpdated(event.getTime());
		} else if (event.getModified() != null) {
			logTimeRangeError(event.getModified(),"ChangeEvent.getModified()");
		    setUpdated(event.getModified());
		} else {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			logTimeRangeError(now,"System.currentTimeMillis()");
		    setUpdated(now);
		}

		// Category is optional; without one, neither toAtom nor toRSS writes a category element.
		if (event.getCategory() != null) {
		    setCategory(feedFactory.createCategory(event.getCategory()));
		}

		// The explicit author wins over the last modifier. If neither is set, _author stays null
		// and no author element is written.
		if (event.getAuthor() != null) {
		    setAuthor(contributorToPerson(event.getAuthor(), feedFactory, itemService));
		} else if (event.getModifiedBy() != null) {
		    setAuthor(contributorToPerson(event.getModifiedBy(), feedFactory, itemService));
		}

		// Each contributor handle goes through contributorToPerson, which may fetch the full
		// contributor from the item service for every handle.
		Iterator iter = event.getContributors().iterator();
		while (iter.hasNext()) {
		    IContributorHandle handle = (IContributorHandle)iter.next();
		    addContributor(contributorToPerson(handle, feedFactory, itemService));
		}

		// The link is built even when the event names no item. FeedUtils.createLink produces the
		// URI string, and the factory's createLink wraps it, possibly rebasing it.
		IItemHandle item = event.getItem();
		String uri = FeedUtils.createLink(feedService, itemService, feedFactory, item);
		setLink(feedFactory.createLink(uri));
		
		
		String element;
		// Every extra element name is the "syndication" prefix plus a local name, for example
		// "syndication:repositoryURL". This one is added unconditionally, so every event-built
		// entry carries the repository URI.
		element = String.format("%s:%s", "syndication", "repositoryURL");
		addTextElement(element, feedFactory.createText(feedService.getRepositoryURI(), IFeedText.Type.TEXT));
		
		UUID repoId = feedService.getRepositoryId();
		if(repoId != null) {
			element = String.format("%s:%s", "syndication", "repositoryId");
			addTextElement(element, feedFactory.createText(repoId.getUuidValue(), IFeedText.Type.TEXT));
		}
		
		// Uses event.modified(), a different accessor from the getModified() checked above for the
		// updated time. Its value is written as an ISO 8601 string only when present.
		if(event.modified() != null) {
			element = String.format("%s:%s", "syndication", "modified");
			addTextElement(element, feedFactory.createText(DateUtils.formatTimeISO8601(event.modified()), IFeedText.Type.TEXT));
		}
		
		// Type name, type namespace and item id are recorded only when the event names an item;
		// the state id is optional even then.
		if (item != null) {
			
			element = String.format("%s:%s", "syndication", "typeName");
			addTextElement(element, feedFactory.createText(item.getItemType().getName(), IFeedText.Type.TEXT));

			element = String.format("%s:%s", "syndication", "typeNamespace");
			addTextElement(element, feedFactory.createText(item.getItemType().getNamespaceURI(), IFeedText.Type.TEXT));

			element = String.format("%s:%s", "syndication", "itemId");
			addTextElement(element, feedFactory.createText(item.getItemId().getUuidValue(), IFeedText.Type.TEXT));
			
			if(item.getStateId() != null) {
				element = String.format("%s:%s", "syndication", "stateId");
				addTextElement(element, feedFactory.createText(item.getStateId().getUuidValue(), IFeedText.Type.TEXT));
			}
		}
		
		
		// Written only when the service has a public URI, the same condition under which
		// FeedFactory.createLink rewrites links.
		String publicUri = feedService.getPublicUri();
		if(publicUri != null) {
			element = String.format("%s:%s", "syndication", "publicUri");
			addTextElement(element, feedFactory.createText(publicUri, IFeedText.Type.TEXT));
		}
		
		
		// Each string extension becomes a text element named after its key, so key "priority" with
		// value "high" gives "syndication:priority". Keys rejected by FeedUtils.isValidElementName
		// are not dropped. They all go under "syndication:errorInvalidElementName" with text
		// "NAME: <key> VALUE: <value>", and because that name maps to a list, two bad keys yield
		// two such elements.
		iter = event.getStringExtensions().entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry pair = (Map.Entry)iter.next();
			String key = (String)pair.getKey();
			String value = (String)pair.getValue();
			
			if(FeedUtils.isValidElementName(key)) {
				addTextElement(String.format("%s:%s", "syndication", key), 
						feedFactory.createText(value, IFeedText.Type.TEXT));
			} else {
				addTextElement(String.format("%s:errorInvalidElementName", "syndication"), 
						feedFactory.createText(String.format("NAME: %s VALUE: %s", key, value), IFeedText.Type.TEXT));
			}
		}
	}

	/**
	 * Uses the handle's full state when it carries one and otherwise fetches the complete item. A
	 * failed fetch is logged at info level and leaves author null, and createPerson is still
	 * called with it rather than the whole entry failing.
	 */
	private static IFeedPerson contributorToPerson(IContributorHandle contributor, IFeedFactory feedFactory, IRepositoryItemService itemService) {
        if (contributor == null) {
            throw new IllegalArgumentException("contributor must not be null");
        }
        
        if (feedFactory == null) {
			throw new IllegalArgumentException("feedFactory must not be null");
		}

        IContributor author = null;
        if (contributor.hasFullState()) {
            author = (Contributor)contributor.getFullState();
        } else {
        	try {
				author = (Contributor)itemService.fetchItem(contributor, IRepositoryItemService.COMPLETE);
			} catch (Exception ex) {
				_logger.info(String.format("Error resolving contributor %s", contributor), ex);
			}
        }
        
        return feedFactory.createPerson(author);

    }

    
    
	/**
	 * Id, title and updated time are the three fields toAtom requires, so these setters reject
	 * null. The remaining setters accept null, which simply omits that element from the output.
	 */
	public void setId(UUID id) {
	    if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}
		_id = id;
	}
	
	public void setTitle(IFeedText title) {
	    if (title == null) {
			throw new IllegalArgumentException("title must not be null");
		}
		// The cast to the concrete class means any IFeedText other than a FeedText raises
		// ClassCastException here; the other setters cast the same way.
		_title = (FeedText)title;
	}
	
	public void setUpdated(Timestamp time) {
	    if (time == null) {
			throw new IllegalArgumentException("time must not be null");
		}
	    _updated = time;
	}
	
	public void setAuthor(IFeedPerson author) {
		_author = (FeedPerson)author;
	}
	
	public void setSummary(IFeedText summary) {
		_summary = (FeedText)summary;
	}


	public void setLink(IFeedLink link) {
		_link = (FeedLink)link;
	}

	public void setCategory(IFeedCategory category) {
		_category = (FeedCategory)category;
	}

	public IFeedPerson getAuthor() {
	    return _author;
	}
	
	public IFeedCategory getCategory() {
	    return _category;
	}

	public UUID getId() {
	    return _id;
	}

	public IFeedLink getLink() {
	    return _link;
	}

	public IFeedText getSummary() {
	    return _summary;
	}


	public IFeedText getTitle() {
	    return _title;
	}

	public Timestamp getUpdated() {
	    return _updated;
	}



	/**
	 * Returns a read-only view rather than a copy, so later addContributor calls show through it.
	 */
	public Collection getContributors() {
	    return Collections.unmodifiableCollection(_contributors);
	}

	public void addContributor(IFeedPerson contributor) {
	    if (contributor == null) {
			throw new IllegalArgumentException("contributor must not be null");
		}
	    _contributors.add(contributor);
	}

	public void clearContributors() {
	    _contributors.clear();
	}

	
	
	/**
	 * Appends rather than replaces. The first text for a name creates its list and each later text
	 * joins it, so adding "syndication:x" twice produces two elements in the order added.
	 */
	public void addTextElement(String elementName, IFeedText text) {
		
		if(elementName == null) {
			throw new IllegalArgumentException("elementName must not be null");
		}
		
		if(text == null) {
			throw new IllegalArgumentException("text must not be null");
		}
		
		ArrayList<IFeedText> value = _textElements.get(elementName);
		if(value == null){
			ArrayList<IFeedText> newValue = new ArrayList<IFeedText>();
			newValue.add(text);
			_textElements.put(elementName, newValue);
		} 
		else {
			value.add(text);
		} 
	}
	
	/**
	 * Follows the same append-per-name rule as addTextElement; values are rendered with
	 * FeedPerson.toAtom or toRSS under the element name.
	 */
	public void addPersonElement(String elementName, IFeedPerson person) {
		
		if(elementName == null) {
			throw new IllegalArgumentException("elementName must not be null");
		}
		
		if(person == null) {
			throw new IllegalArgumentException("person must not be null");
		}
		
		ArrayList<IFeedPerson> value = _personElements.get(elementName);
		if(value == null){
			ArrayList<IFeedPerson> newValue = new ArrayList<IFeedPerson>();
			newValue.add(person);
			_personElements.put(elementName, newValue);
		} 
		else {
			value.add(person);
		} 
	}
	
	/**
	 * The first URI bound to a prefix is kept. Rebinding the same URI is silently accepted, and a
	 * different URI is logged as a warning without replacing the original.
	 */
	public void addNamespace(String prefix, String uri) {
		
		if (prefix == null) {
			throw new IllegalArgumentException("prefix must not be null");
		}
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null");
		}
		
		String existingURI = _namespaces.get(prefix);
		if (existingURI != null) {
			
			if (!existingURI.equals(uri)) {
				// conflicting prefix mapping
				// ignore, log the error
				_logger.warn(NLS.bind(Messages.getServerString("FeedEntry.ERROR_CONFLICTING_NS"), prefix, new Object[] {existingURI, uri }));	  //$NON-NLS-1$ 
			}			
		} else {
			
			_namespaces.put(prefix, uri);
			
		}
	}
	
	/**
	 * Returns the internal map itself, so changes made through it do not go through the conflict
	 * check in addNamespace.
	 */
	public Map<String, String> getNamespaces() {
		return _namespaces;
	}
	
	/**
	 * Compares only the exact class and the id, so two entries with the same id but different
	 * titles or times are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FeedEntry rhs = (FeedEntry) obj;
              
        return _id.equals(rhs._id);
	}
	
	@Override
	public int hashCode() {
		return _id.hashCode();
	}
	
	 /**
 * Converts the feed data object into XML suitable for a wire feed.
	 */
	@Override
	public String toString() {
		// Uses the Atom form, so XMLFormatter receives an empty string when id, title or updated
		// is unset.
		return XMLFormatter.format(toAtom());
	}
	/**
	 * Check to see if the time value is valid for feed purposes (not null and not later than INVALID_YEAR_BOUNDARY)
	 * If the value is invalid, this method will log an error
	 * 
	 * @param time time to check
	 * @param methodName method name to use when logging any errors
	 */
	private void logTimeRangeError(Timestamp time, String methodName) {
		
		// Only logs and never throws or alters the value, which is why the constructor still
		// stores the time afterwards. A null time is reported with the source name, and a late
		// time with both the time and the source.
		if (time == null) {
			_logger.error(NLS.bind(Messages.getServerString("FeedEntry.ERROR_NULL_TIME"), methodName, new Object[0])); //$NON-NLS-1$
			return;
		}
		
		// Compares epoch milliseconds with the boundary, so any instant after it is logged;
		// earlier times, including pre-1970 negative values, pass silently.
		if (time.getTime() > INVALID_YEAR_BOUNDARY) {
			_logger.error(NLS.bind(Messages.getServerString("FeedEntry.ERROR_INVALID_TIME"), time ,new Object[]{methodName})); //$NON-NLS-1$
		}
		
		
	}
	/**
	 * Convert the feed entry object into a string containing XML replesented in Atom format
	 * 
	 * @return an XML Atom fragment
	 */
	String toAtom() {

		// An entry missing id, title or updated renders as an empty string rather than partial
		// XML. Output order is id, title, updated, author, summary, link, category, contributors,
		// then text elements and person elements, each grouped by name.
		StringBuffer buf = new StringBuffer(4096);
	
		if (_id == null || _title == null || _updated == null) {
		    return buf.toString();
		}
	
		buf.append("<entry>"); //$NON-NLS-1$
	
		buf.append("<id>" + FeedUtils.quote(FeedUtils.uuidToURN(_id)) + "</id>"); //$NON-NLS-1$ //$NON-NLS-2$
	
		buf.append(_title.toAtom("title")); //$NON-NLS-1$
	
		// Atom takes ISO 8601 here, while toRSS formats the same time as RFC 822 in pubDate.
		buf.append("<updated>" + DateUtils.formatTimeISO8601(_updated) + "</updated>"); //$NON-NLS-1$ //$NON-NLS-2$
	
		if (_author != null) {
		    buf.append(_author.toAtom("author")); //$NON-NLS-1$
		}
	
		if (_summary != null) {
		    buf.append(_summary.toAtom("summary")); //$NON-NLS-1$
		}
	
	
		if (_link != null) {
		    buf.append(_link.toAtom());
		}
	
		if (_category != null) {
		    buf.append(_category.toAtom());
		}
	
		Iterator iter = _contributors.iterator();
		while (iter.hasNext()) {
		    FeedPerson contributor = (FeedPerson)iter.next();
		    buf.append(contributor.toAtom("contributor")); //$NON-NLS-1$
		}
		
		// Map keys are written as element names directly, so "syndication:itemId" becomes a
		// prefixed element; each text renders itself under that name.
		Iterator keyIter = _textElements.keySet().iterator();
		while (keyIter.hasNext()) {
			String elementName = (String)keyIter.next();
			ArrayList textList = _textElements.get(elementName);
			Iterator textIter = textList.iterator();
			while(textIter.hasNext()) {
				FeedText text = (FeedText)textIter.next();
				buf.append(text.toAtom(elementName));
			}
		}
		
		keyIter = _personElements.keySet().iterator();
		while (keyIter.hasNext()) {
			String elementName = (String)keyIter.next();
			ArrayList personList = _personElements.get(elementName);
			Iterator personIter = personList.iterator();
			while(personIter.hasNext()) {
				FeedPerson person = (FeedPerson)personIter.next();
				buf.append(person.toAtom(elementName));
			}
		}
		buf.append("</entry>"); //$NON-NLS-1$
	
	return buf.toString();
	}
	    /**
     * Convert the feed entry object into a string containing XML replesented in RSS format
     * 
     * @return an XML RSS fragment
     */
	String toRSS() {
		StringBuffer buf = new StringBuffer(4096);

	// This guard differs from toAtom: output is skipped only when both title and summary are
	// missing, and id and updated are not checked.
	if (_title == null && _summary == null) {
	    return buf.toString();
	}
	
	// RSS names differ from Atom: item for entry, guid for id, pubDate for updated and description
	// for summary. The text and person element maps are written the same way as in toAtom.
	buf.append("<item>"); //$NON-NLS-1$
	
	buf.append("<guid>" + FeedUtils.quote(FeedUtils.uuidToURN(_id)) + "</guid>"); //$NON-NLS-1$ //$NON-NLS-2$
	
	buf.append(_title.toRSS("title")); //$NON-NLS-1$
	
	buf.append("<pubDate>" + DateUtils.formatTimeRFC822(_updated) + "</pubDate>"); //$NON-NLS-1$ //$NON-NLS-2$
	
	if (_author != null) {
	    buf.append(_author.toRSS("author")); //$NON-NLS-1$
	}
	
	if (_summary != null) {
	    buf.append(_summary.toRSS("description")); //$NON-NLS-1$
	}
	
	
	if (_link != null) {
	    buf.append(_link.toRSS());
	}
	
	if (_category != null) {
	    buf.append(_category.toRSS());
	}
			
	
	Iterator keyIter = _textElements.keySet().iterator();
	while (keyIter.hasNext()) {
		String elementName = (String)keyIter.next();
		ArrayList textList = _textElements.get(elementName);
		Iterator textIter = textList.iterator();
		while(textIter.hasNext()) {
			FeedText text = (FeedText)textIter.next();
			buf.append(text.toRSS(elementName));
		}
	}
	
	keyIter = _personElements.keySet().iterator();
	while (keyIter.hasNext()) {
		String elementName = (String)keyIter.next();
		ArrayList personList = _personElements.get(elementName);
		Iterator personIter = personList.iterator();
		while(personIter.hasNext()) {
			FeedPerson person = (FeedPerson)personIter.next();
			buf.append(person.toRSS(elementName));
		}
	}
	
	buf.append("</item>"); //$NON-NLS-1$
	
	return buf.toString();
	}
}
