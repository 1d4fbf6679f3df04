package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.repository.service.internal.counters.ICounterService;

/**
 * The counter service that tracks license usage, such as floating license checkouts, denials and
 * checkout times. Its scalar counters also record when their extremes were reached (see
 * {@link IScalarLicenseUsageCounter}).
 */
public interface ILicenseUsageTrackerService extends ICounterService {
    // all members come from ICounterService
}
