package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.repository.service.internal.counters.IScalarCounter;

/**
 * A scalar counter of license usage that records when the minimum and the maximum of the current
 * snapshot were reached.
 */
public interface IScalarLicenseUsageCounter extends IScalarCounter {

    /**
     * @return the time (milliseconds since the epoch) at which the maximum was reached
     */
    long getTimeAtWhichMaxLicenseUsed();

    /**
     * @return the time (milliseconds since the epoch) at which the minimum was reached
     */
    long getTimeAtWhichMinLicenseUsed();

    /**
     * Starts a new snapshot: minimum and maximum restart from the current value.
     */
    void startTrackingNewSnapshot();
}
