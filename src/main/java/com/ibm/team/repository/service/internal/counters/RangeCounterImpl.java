package com.ibm.team.repository.service.internal.counters;

/**
 * A floating-point range counter implementation.
 */
public class RangeCounterImpl extends AbstractCounterImpl implements IRangeCounter {

    private double max;
    private double min;
    private long count;

    private double total;
    private double totalSquared;

    /**
     * Creates a new unnamed counter.
     */
    public RangeCounterImpl() {
        super();
    }

    /**
     * Creates a new counter with the specified identifying information.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     */
    public RangeCounterImpl(String group, String name, String facet) {
        super(group, name, facet);
    }

    /**
     * Returns the number of items recorded by this counter.
     * 
     * @return the number of items recorded by this counter
     */
    public long getCount() {
        return count;
    }

    /**
     * Sets the number of items recorded by this counter.
     * 
     * @param newCount the number of items recorded by this counter
     */
    private void setCount(long newCount) {
        count = newCount;
    }

    /**
     * Returns the total of all delta values recorded by this counter.
     * 
     * @return the total of all delta values recorded by this counter
     */
    public double getTotal() {
        return total;
    }

    /**
     * Sets the total of all delta values recorded by this counter.
     * 
     * @param newTotal the total of all delta values recorded by this counter
     */
    private void setTotal(double newTotal) {
        total = newTotal;
    }

    /**
     * Returns the minimum delta value recorded by this counter.
     * 
     * @return the minimum delta value recorded by this counter
     */
    public double getMin() {
        return min;
    }

    /**
     * Sets the minimum delta value recorded by this counter.
     * 
     * @param newMin the minimum delta value recorded by this counter
     */
    private void setMin(double newMin) {
        min = newMin;
    }

    /**
     * Returns the maximum delta value recorded by this counter.
     * 
     * @return the maximum delta value recorded by this counter
     */
    public double getMax() {
        return max;
    }

    /**
     * Sets the maximum delta value recorded by this counter.
     * 
     * @param newMax the maximum delta value recorded by this counter
     */
    private void setMax(double newMax) {
        max = newMax;
    }

    /**
     * Returns the average of all delta values recorded by this counter.
     * 
     * @return the average of all delta values recorded by this counter
     */
    public synchronized double getAverage() {
        // A zero total returns 0.0 even with recorded values, for example updates of 1.5 and -1.5.
        if (getTotal() == 0.0) {
            return 0.0;
        }
        
        if (getCount() == 0) {
            return 0.0;
        }
        
        return getTotal() / getCount();
    }

    /**
     * Returns the standard deviation of all delta values recorded by this counter.
     * 
     * @return the standard deviation of all delta values recorded by this counter
     */
    public synchronized double getStdDev() {
        // If we have fewer than two samples then we cannot calculate the stddev
        if (getCount() <= 1) {
            return 0.0;
        }

        // Calculate the stddev
        return Math.sqrt((totalSquared - (getTotal() * getTotal() / getCount())) / (getCount() - 1));
    }

    /**
     * Resets the counter to a well-known default state.
     */
    @Override
    public synchronized void reset() {
        setCount(0);
        setMax(0.0);
        setMin(0.0);
        setTotal(0.0);
        totalSquared = 0.0;
    }

    /**
     * Updates the counter state to include the specified value.
     * 
     * @param value the value to add to the counter
     */
    public synchronized void update(double value) {
        // Negative values act as removals, decreasing count and subtracting the square, mirroring
        // the integral counter.
        int sign = value < 0.0 ? -1 : 1;
        setCount(getCount() + sign);
        setTotal(getTotal() + value);
        totalSquared += sign * (value * value);

        // min and max change only on non-negative values and are not restored when a value is
        // later removed.
        if (sign > 0) {
            if (1 == getCount()) {
                setMin(value);
                setMax(value);
            } else {
                if (value < getMin()) {
                    setMin(value);
                }

                if (value > getMax()) {
                    setMax(value);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (group: ");
        result.append(getGroup());
        result.append(", name: ");
        result.append(getName());
        result.append(", facet: ");
        result.append(getFacet());
        result.append(", count: ");
        result.append(count);
        result.append(", total: ");
        result.append(total);
        result.append(", min: ");
        result.append(min);
        result.append(", max: ");
        result.append(max);
        result.append(", average: ");
        result.append(getAverage());
        result.append(", stdDev: ");
        result.append(getStdDev());
        result.append(')');
        return result.toString();
    }
}
