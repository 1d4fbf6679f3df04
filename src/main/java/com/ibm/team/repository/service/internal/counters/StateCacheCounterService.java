package com.ibm.team.repository.service.internal.counters;

/**
 * The leaf implementation of the {@link ICounterService}.  This implementation obtains 
 * the <code>ICounter</code> instances from the {@link CounterManager#CACHE_INSTANCE}
 * instance of {@link CounterManager}
 */
public class StateCacheCounterService extends CounterService implements IStateCacheCounterService {

	/**
	 * @see com.ibm.team.repository.service.internal.counters.CounterService#getManager()
	 */
	protected CounterManager getManager() {
		// The counters shown come from the cache instance of the manager instead of from the
		// manager that CounterService would otherwise supply.
		return CounterManager.CACHE_INSTANCE;
	}
}
