package com.ibm.team.repository.service.internal.counters;

/**
 * A scalar counter. This can be incremented, or decremented. It can also
 * report the current value, min (lowest value seen) and max (highest value seen).
 */
public interface IScalarCounter extends ICounter {

    /**
     * Returns the current counter value.
     * 
     * @return the counter value
     */
    long getValue();
    
    /**
     * Returns the lowest counter value that was seen.
     * 
     * @return the minimum counter value
     */
    long getMin();

    /**
     * Returns the highest counter value that was seen.
     * 
     * @return the maximum counter value
     */
    long getMax();
}
