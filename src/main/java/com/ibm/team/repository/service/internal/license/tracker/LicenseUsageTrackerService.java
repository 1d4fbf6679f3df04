/*
 * Service-side implementation of ILicenseUsageTrackerService that forwards each supported call to
 * the shared LicenseUsageManager, which in turn forwards to the counter manager. Scalar counters
 * take the license-specific creation path and integral range counters are passed through. Range
 * counters with double values are rejected with UnsupportedOperationException.
 */
package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

public class LicenseUsageTrackerService extends AbstractService implements ILicenseUsageTrackerService {

    private LicenseUsageManager manager;

    /**
     * The manager is fetched once here, so every call on this service works on the same singleton
     * counter store as other users of LicenseUsageManager.INSTANCE.
     */
    public LicenseUsageTrackerService() {
        this.manager = getManager();
    }

    private LicenseUsageManager getManager() {
        return LicenseUsageManager.INSTANCE;
    }

    public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet) {
        return manager.createIntegralRangeCounter(group, name, facet);
    }

    public IScalarCounter createScalarCounter(String group, String name, String facet) {
        return manager.createScalarCounter(group, name, facet);
    }

    /**
     * Range counters have no backing in the manager, so both this create and the double-valued
     * update below throw instead of delegating.
     */
    public IRangeCounter createRangeCounter(String group, String name, String facet) {
        throw new UnsupportedOperationException();
    }

    public void updateCounter(IRangeCounter counter, double value) {
        throw new UnsupportedOperationException();
    }

    public void decrementCounter(IScalarCounter counter, long count) {
        manager.decrementCounter(counter, count);
    }

    public void deleteCounter(ICounter counter) {
        manager.deleteCounter(counter);
    }

    public ICounter[] getAllCounters() {
        return manager.getAllCounters();
    }

    public ICounter getCounter(String group, String name, String facet) {
        return manager.getCounter(group, name, facet);
    }

    public ICounter[] getCountersByGroup(String name) {
        return manager.getCountersByGroup(name);
    }

    public String[] getGroups() {
        return manager.getGroups();
    }

    public void incrementCounter(IScalarCounter counter, long count) {
        manager.incrementCounter(counter, count);
    }

    public void resetAllCounters() {
        manager.resetAllCounters();
    }

    public void resetCounter(ICounter counter) {
        manager.resetCounter(counter);
    }

    /**
     * Maps to the manager's updateCounter; the long value and the integral counter type are what
     * separate it from the double-valued range update above.
     */
    public void updateIntegralRangeCounter(IIntegralRangeCounter counter, long value) {
        manager.updateCounter(counter, value);
    }
}
