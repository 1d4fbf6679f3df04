package com.ibm.team.repository.service.internal.counters;

/**
 * Interface for access to counters per state cache instance
 * 
 */
public interface IStateCacheCounterContentService extends ICounterContentService {
}
