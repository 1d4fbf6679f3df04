package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;

import java.util.Map;

/**
 * Provides some default ways of setting up typed fields in the IFeedEntry.
 * 
 * @see IFeedEntry#setAuthor(com.ibm.team.repository.service.feed.IFeedPerson);
 * @see IFeedEntry#setLink(com.ibm.team.repository.service.feed.IFeedLink);
 * @see IFeedEntry#setCategory(com.ibm.team.repository.service.feed.IFeedCategory)
 * @see IFeedEntry#setSummary(com.ibm.team.repository.service.feed.IFeedText)
 * 
 * Also provides access to the IFeedParameters that were used to
 * start the feed processing.
 */
public interface IFeedFactory {

	/**
	 * Creates an entry set up from the change event's details, before any renderer changes it.
	 */
	IFeedEntry createEntry(IChangeEvent changeEvent);

    IFeedLink createLink(String href);

    IFeedText createText(String text, IFeedText.Type type);

	IFeedText FeedText(String text);

    IFeedPerson createPerson(IContributor contributor);

    IFeedCategory createCategory(String term);
    
    /**
     * The request parameters that started this feed, so renderers can adapt output to the query.
     */
    Map<String, String[]> getFeedParameters();
}
