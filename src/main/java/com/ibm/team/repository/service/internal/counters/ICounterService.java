package com.ibm.team.repository.service.internal.counters;

/**
 * Contract for a counter registry keyed by group, name and facet; a key holds only one counter
 * type.
 */
public interface ICounterService {
    
    /**
     * Creates a range counter. If the counter (identified by the input
     * parameters) already exists, then the preexisting counter as returned. If
     * multiple threads call this method at the same time, then the create
     * counter calls will cooperate to create one counter.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     * @return the counter
     */
    public IRangeCounter createRangeCounter(String group, String name, String facet);

    /**
     * Creates an integral range counter. If the counter (identified by the
     * input parameters) already exists, then the preexisting counter as
     * returned. If multiple threads call this method at the same time, then the
     * create counter calls will cooperate to create one counter.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     * @return the counter
     */
    public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet);

    /**
     * Creates a scalar counter. If the counter (identified by the input
     * parameters) already exists, then the preexisting counter as returned. If
     * multiple threads call this method at the same time, then the create
     * counter calls will cooperate to create one counter.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     * @return the counter
     */
    public IScalarCounter createScalarCounter(String group, String name, String facet);

    /**
     * Returns all available counters.
     * 
     * @return an array containing all available counters
     */
    public ICounter[] getAllCounters();

    /**
     * Returns the counter with the specified information.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     * @return the counter with the specified parameters
     */
    public ICounter getCounter(String group, String name, String facet);

    /**
     * Returns all of the counters for the specified group.
     * 
     * @param group - the group for which counters are to be returned
     * @return the counters for the specified group
     */
    public ICounter[] getCountersByGroup(String group);

    /**
     * Returns the names of all of the groups known by the service provider.
     * 
     * @return an array containing the names of all known groups
     */
    public String[] getGroups();

    /**
     * Resets all counters to a well-known default state.
     */
    public void resetAllCounters();

    /**
     * Resets the specified counter to a well-known default state.
     * 
     * @param counter - the counter to reset
     */
    public void resetCounter(ICounter counter);

    /**
     * Deletes the specified counter.
     * 
     * @param counter - the counter to delete
     */
    public void deleteCounter(ICounter counter);

    /**
     * Updates the counter value by adding the specified delta.
     * 
     * @param counter - the counter to update
     * @param value - the delta value
     */
    public void updateCounter(IRangeCounter counter, double value);

    /**
     * Updates the counter value by adding the specified delta.
     * 
     * @param counter - the counter to update
     * @param value - the delta value
     */
    public void updateIntegralRangeCounter(IIntegralRangeCounter counter, long value);

    /**
     * Increments the counter by the specified count.
     * 
     * @param counter - the counter to be incremented
     * @param count - the value to be added to the counter
     */
    public void incrementCounter(IScalarCounter counter, long count);

    /**
     * Decrements the counter by the specified count.
     * 
     * @param counter - the counter to be decremented
     * @param count - the value to be subtracted from the counter
     */
    public void decrementCounter(IScalarCounter counter, long count);
}
