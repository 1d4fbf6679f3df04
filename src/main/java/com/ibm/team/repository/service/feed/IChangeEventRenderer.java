package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;

/**
 * An interface for implementations of a change event renderer
 * in a feed.
 */
public interface IChangeEventRenderer {

    /**
     * Renders an atom entry for a change event.
     * @param entry the entry to start from (initially set up with the
     * details from reading the change event).
     * @param changeEvent the context for rendering.
     * @return the rendered entry
     */
	public IFeedEntry renderFeedEntry(IFeedFactory factory, IFeedEntry entry,
			IChangeEvent changeEvent);
}
