package com.ibm.team.repository.service.feed;

import java.util.List;

/**
 * The interface to an Atom feed.
 * 
 * @todo this is very sparse at the moment, it could include all of the
 * common fields at the top of the feed.
 */
public interface IFeed {
	/**
	 * Authors added here are listed at feed level, not per entry.
	 */
	void addAuthor(IFeedPerson author) ;
	List<IFeedPerson> getAuthors();
}
