/*
 * A scalar counter that, besides the inherited value, min and max, records the wall-clock time at
 * which the current min and max were last reached. setValue keeps the extremes and their times in
 * step. startTrackingNewSnapshot restarts the window from the current value, so each snapshot
 * reports its own peak and trough with timestamps.
 */
package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.repository.service.internal.counters.ScalarCounterImpl;

public class ScalarLicenseUsageCounter extends ScalarCounterImpl implements IScalarLicenseUsageCounter {
    private long timeMaxLicenseUsedInSnapshot = 0;
    private long timeMinLicenseUsedInSnapshot = 0;

    public ScalarLicenseUsageCounter() {
    }

    public ScalarLicenseUsageCounter(String group, String name, String facet) {
        super(group, name, facet);
        setTimeAtWhichMaxLicenseUsed(System.currentTimeMillis());
        setTimeAtWhichMinLicenseUsed(System.currentTimeMillis());
    }

    /**
     * Example: with min 2 and max 5, setValue(7) raises max to 7 and restamps the max time while
     * the min time stays put; a following setValue(3) changes neither timestamp.
     */
    protected void setValue(long newValue) {
        this.value = newValue;
        if (value < min) {
            min = value;
            setTimeAtWhichMinLicenseUsed(System.currentTimeMillis());
        }
        if (value > max) {
            max = value;
            setTimeAtWhichMaxLicenseUsed(System.currentTimeMillis());
        }
    }

    public long getTimeAtWhichMaxLicenseUsed() {
        return timeMaxLicenseUsedInSnapshot;
    }

    public long getTimeAtWhichMinLicenseUsed() {
        return timeMinLicenseUsedInSnapshot;
    }

    private void setTimeAtWhichMaxLicenseUsed(long time) {
        this.timeMaxLicenseUsedInSnapshot = time;
    }

    private void setTimeAtWhichMinLicenseUsed(long time) {
        this.timeMinLicenseUsedInSnapshot = time;
    }

    public synchronized void reset() {
        setTimeAtWhichMaxLicenseUsed(System.currentTimeMillis());
        setTimeAtWhichMinLicenseUsed(System.currentTimeMillis());
        // Through the override, setValue(0) only lowers min when min is above 0; the setMax and
        // setMin calls that follow force both extremes to 0.
        this.setValue(0);
        this.setMax(0);
        this.setMin(0);
    }

    public synchronized void startTrackingNewSnapshot() {
        long value = this.getValue();
        this.setMax(value);
        this.setMin(value);

        setTimeAtWhichMaxLicenseUsed(System.currentTimeMillis());
        setTimeAtWhichMinLicenseUsed(System.currentTimeMillis());
    }

}
