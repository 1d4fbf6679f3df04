/*
 * Gives license tracking one shared entry point over CounterManager.INSTANCE: scalar counters are
 * created here as ScalarLicenseUsageCounter instances keyed by group, name and facet. Every other
 * operation, including integral range counter creation, is passed straight to the counter manager.
 * Both the lookup and the insert go through the manager's key map, so repeated or concurrent
 * creation calls for the same key end up with one shared counter.
 */
package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.repository.service.internal.counters.AbstractCounterImpl;
import com.ibm.team.repository.service.internal.counters.CounterManager;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.counters.contentservice.CounterKey;

public class LicenseUsageManager {
    /**
     * Single shared instance; LicenseUsageTrackerService reads it when it is constructed.
     */
    public static final LicenseUsageManager INSTANCE = new LicenseUsageManager();

    private CounterManager counterManager = CounterManager.INSTANCE;

    /**
     * All three parts are required and together form the CounterKey; a null part fails fast with
     * IllegalArgumentException before any lookup is made.
     */
    public IScalarCounter createScalarCounter(String group, String name, String facet) {
        if (group == null) {
            throw new IllegalArgumentException("group is null");
        }
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        if (facet == null) {
            throw new IllegalArgumentException("facet is null");
        }

        CounterKey counterKey = new CounterKey(group, name, facet);
        // Fast path that returns an already registered counter; the result is cast, so the key is
        // expected to hold a counter of this scalar license type.
        ScalarLicenseUsageCounter counter = (ScalarLicenseUsageCounter) counterManager.getCounterByKey(counterKey);
        if (counter != null) {
            // As a convenience for counter creators, this method is idempotent and can be called with the same
            // group/name/facet multiple times and will return the same counter.
            return counter;
        }
        counter = new ScalarLicenseUsageCounter(group, name, facet);
        // If another thread registered the same key between the lookup and here,
        // addCounterIfAbsent hands back that earlier counter and the one built above is dropped,
        // so all callers share one instance.
        AbstractCounterImpl oldValue = counterManager.addCounterIfAbsent(counterKey, counter);

        if (oldValue == null) {
            return counter;
        }

        return (ScalarLicenseUsageCounter) oldValue;
    }

    public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet) {
        return counterManager.createIntegralRangeCounter(group, name, facet);
    }

    /**
     * @return the names of the current counter groups
     */
    public String[] getGroups() {
        return counterManager.getGroups();
    }

    public ICounter[] getAllCounters() {
        return counterManager.getAllCounters();
    }

    public ICounter getCounter(String group, String name, String facet) {
        return counterManager.getCounter(group, name, facet);
    }

    public ICounter[] getCountersByGroup(String group) {
        return counterManager.getCountersByGroup(group);
    }

    public void incrementCounter(IScalarCounter counter, long count) {
        counterManager.incrementCounter(counter, count);
    }

    public void decrementCounter(IScalarCounter counter, long count) {
        counterManager.decrementCounter(counter, count);
    }

    public void updateCounter(IIntegralRangeCounter counter, long value) {
        counterManager.updateCounter(counter, value);
    }

    public void resetAllCounters() {
        counterManager.resetAllCounters();
    }

    public void resetCounter(ICounter counter) {
        counterManager.resetCounter(counter);
    }

    public void deleteCounter(ICounter counter) {
        counterManager.deleteCounter(counter);
    }

}
