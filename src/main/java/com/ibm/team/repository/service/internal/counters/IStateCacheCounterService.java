package com.ibm.team.repository.service.internal.counters;

/**
 * Manage counters per state cache instance 
 * 
 */
public interface IStateCacheCounterService extends ICounterService {
}
