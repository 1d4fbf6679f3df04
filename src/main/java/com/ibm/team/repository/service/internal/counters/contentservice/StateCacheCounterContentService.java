/*
 * Gives the generic counter content service its data source, the state-cache counter service,
 * looked up through the inherited getService.
 */
package com.ibm.team.repository.service.internal.counters.contentservice;

import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterContentService;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterService;

public class StateCacheCounterContentService extends CounterContentService implements IStateCacheCounterContentService {

	@Override
	protected ICounterService getCounterService() {
        // This override is the only thing that makes this class differ from its parent.
        return getService(IStateCacheCounterService.class);
	}
}
