/*
 * Renders a change event by returning the entry it was given, unchanged; one shared INSTANCE is
 * enough.
 */
package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.service.AbstractService;

public class DefaultEventRenderer extends AbstractService implements
		IChangeEventRenderer {
	public static DefaultEventRenderer INSTANCE = new DefaultEventRenderer();

	@Override
	public IFeedEntry renderFeedEntry(IFeedFactory factory,
			IFeedEntry initialEntry, IChangeEvent event) {
		// The factory and event are ignored.
		return initialEntry;
	}

}
