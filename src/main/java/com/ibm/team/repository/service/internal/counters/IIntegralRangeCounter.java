package com.ibm.team.repository.service.internal.counters;

/**
 * An integer-valued range counter. Integer range counters always work with integer data, and provide the same
 * statistics as IRangeCounter but using longs rather than doubles for total, max, min, average and 
 * standard deviation.
 */
public interface IIntegralRangeCounter extends ICounter {

    /**
     * Returns the number of items recorded by the counter.
     * 
     * @return the number of items recorded by the counter
     */
    long getCount();

    /**
     * Returns the total of all delta values recorded by the counter.
     * 
     * @return the total of all delta values recorded by the counter
     */
    long getTotal();

    /**
     * Returns the minimum delta value recorded by the counter.
     * 
     * @return the minimum delta value recorded by the counter
     */
    long getMin();

    /**
     * Returns the maximum delta value recorded by the counter.
     * 
     * @return the maximum delta value recorded by the counter
     */
    long getMax();

    /**
     * Returns the average of all delta values recorded by the counter.
     * 
     * @return the average of all delta values recorded by the counter
     */
    long getAverage();

    /**
     * Returns the standard deviation of all delta values recorded by the counter.
     * 
     * @return the standard deviation of all delta values recorded by the counter
     */
    long getStdDev();
}
