package com.ibm.team.repository.service.internal.counters;

/**
 * An integral range counter implementation. Integral range counters always work with integers.
 */
public class IntegralRangeCounterImpl extends AbstractCounterImpl implements IIntegralRangeCounter {

    /**
     * min and max only reflect positive-sign updates; a counter with no such update reports 0 for
     * both.
     */
    private long max;
    private long min;
    private long count;

    private long sumOfValues;
    private long sumOfSquaredValues;

    /**
     * Creates a new unnamed counter.
     */
    public IntegralRangeCounterImpl() {
        super();
    }

    /**
     * Creates a new counter with the specified identifying information.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     */
    public IntegralRangeCounterImpl(String group, String name, String facet) {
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
    public long getTotal() {
        return sumOfValues;
    }

    /**
     * Sets the total of all delta values recorded by this counter.
     * 
     * @param newTotal the total of all delta values recorded by this counter
     */
    private void setTotal(long newTotal) {
        sumOfValues = newTotal;
    }

    /**
     * Returns the minimum delta value recorded by this counter.
     * 
     * @return the minimum delta value recorded by this counter
     */
    public long getMin() {
        return min;
    }

    /**
     * Sets the minimum delta value recorded by this counter.
     * 
     * @param newMin the minimum delta value recorded by this counter
     */
    private void setMin(long newMin) {
        min = newMin;
    }

    /**
     * Returns the maximum delta value recorded by this counter.
     * 
     * @return the maximum delta value recorded by this counter
     */
    public long getMax() {
        return max;
    }

    /**
     * Sets the maximum delta value recorded by this counter.
     * 
     * @param newMax the maximum delta value recorded by this counter
     */
    private void setMax(long newMax) {
        max = newMax;
    }

    /**
     * Returns the average of all delta values recorded by this counter.
     * 
     * @return the average of all delta values recorded by this counter
     */
    public synchronized long getAverage() {
        // A zero total short-circuits to 0 even when values were recorded, for example updates of
        // 3 and -3.
        if (getTotal() == 0) {
            return 0;
        }
        
        if (getCount() == 0) {
            return 0;
        }
        
        // Integer division truncates toward zero, for example total 7 over count 2 gives 3.
        return getTotal() / getCount();
    }

    /**
     * Returns the standard deviation of all delta values recorded by this counter.
     * 
     * @return the standard deviation of all delta values recorded by this counter
     */
    public synchronized long getStdDev() {
        // If we have fewer than two samples then we cannot calculate the stddev
        long N = getCount();
        if (N <= 1) {
            return 0;
        }
        
        // Calculate the stddev
        long X = sumOfValues;
        long Xsquared = sumOfSquaredValues;
        
        // 1: numerator = XSquared - (X * X)/N
        double numerator = Xsquared - ((double) X * X) / (double) N;
        // 2 stddev : sqrt(numerator / (N - 1)
        double variance = numerator / (double) (N -1);
        double stddev = Math.sqrt(variance);
        // The result is rounded to the nearest long rather than truncated.
        return Math.round(stddev);
    }

    /**
     * Resets the counter to a well-known default state.
     */
    @Override
    public synchronized void reset() {
        setCount(0);
        setMax(0);
        setMin(0);
        setTotal(0);
        sumOfSquaredValues = 0;
    }

    /**
     * Updates the counter state to include the specified value.
     * 
     * @param value the value to add to the counter
     */
    public synchronized void update(long value) {
        // A negative value counts as a removal: count drops by one and its square is subtracted,
        // undoing an earlier positive update of the same magnitude.
        int sign = (value < 0) ? -1 : 1;
        setCount(getCount() + sign);
        setTotal(getTotal() + value);
        // value * value can overflow a long for magnitudes above about 3.04e9.
        sumOfSquaredValues += sign * (value * value);

        // min and max are never narrowed on removal, so they can keep values that were later
        // removed.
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
        result.append(sumOfValues);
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
