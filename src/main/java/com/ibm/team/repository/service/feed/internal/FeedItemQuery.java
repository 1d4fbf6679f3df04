/*
 * Supplies the change event, contributor and query services that AbstractFeedItemQuery relies on.
 * Each is looked up by its interface through the inherited getService method.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.feed.AbstractFeedItemQuery;

public class FeedItemQuery extends AbstractFeedItemQuery
{
	
	@Override
	protected IChangeEventService getChangeEventService() {
		return getService(IChangeEventService.class);
	}
	
	@Override
	protected IContributorService getContributorService() {
		return getService(IContributorService.class);
	}
	
	@Override
	protected IQueryService getQueryService() {
		return getService(IQueryService.class);
	}

}
