package com.ibm.team.repository.service.internal.counters;

/**
 * A floating-point range counter.
 */
public interface IRangeCounter extends ICounter {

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
    double getTotal();

    /**
     * Returns the minimum delta value recorded by the counter.
     * 
     * @return the minimum delta value recorded by the counter
     */
    double getMin();

    /**
     * Returns the maximum delta value recorded by the counter.
     * 
     * @return the maximum delta value recorded by the counter
     */
    double getMax();

    /**
     * Returns the average of all delta values recorded by the counter.
     * 
     * @return the average of all delta values recorded by the counter
     */
    double getAverage();

    /**
     * Returns the standard deviation of all delta values recorded by the
     * counter.
     * 
     * @return the standard deviation of all delta values recorded by the
     *         counter
     */
    double getStdDev();
}
