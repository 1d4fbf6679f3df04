package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.service.internal.counters.contentservice.CounterKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This is the manager for central counters
 */
public class CounterManager {

    /**
     * Two independent registries; INSTANCE backs CounterService and CACHE_INSTANCE is kept
     * separate so the two sets of counters never mix.
     */
    public static final CounterManager INSTANCE = new CounterManager();
    public static final CounterManager CACHE_INSTANCE = new CounterManager();

    /**
     * Keyed by group, name and facet; the value type is fixed by whichever create method first
     * stored the key.
     */
    private ConcurrentMap<CounterKey, AbstractCounterImpl> counters = new ConcurrentHashMap<CounterKey, AbstractCounterImpl>();

    /**
     * Creates a range counter. If the counter (identified by the input
     * parameters) already exists, then the preexisting counter as returned. If
     * multiple threads call this method at the same time, then the create
     * counter calls will be safely serialized.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     * @return the counter
     */
    public IRangeCounter createRangeCounter(String group, String name, String facet) {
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
        // The cast throws ClassCastException if this key already holds a counter of another kind.
        RangeCounterImpl counter = (RangeCounterImpl) counters.get(counterKey); // Optimization for non contended
                                                                                // creates
        if (counter != null) {
            return counter;
        }
        
        counter = new RangeCounterImpl(group, name, facet);
        // putIfAbsent decides the race: the loser discards its new counter and returns the
        // winner's, so all callers share one instance.
        AbstractCounterImpl oldValue = counters.putIfAbsent(counterKey, counter);
        if (oldValue == null) {
            return counter;
        }
        return (RangeCounterImpl) oldValue;
    }

    /**
     * Creates an integral range counter. If the counter (identified by the
     * input parameters) already exists, then the preexisting counter as
     * returned. If multiple threads call this method at the same time, then the
     * create counter calls will be safely serialized.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     * @return the counter
     */
    public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet) {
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
        // Optimization for non contended creates
        IntegralRangeCounterImpl counter = (IntegralRangeCounterImpl) counters.get(counterKey);
        if (counter != null) {
            return counter;
        }
        
        counter = new IntegralRangeCounterImpl(group, name, facet);
        AbstractCounterImpl oldValue = counters.putIfAbsent(counterKey, counter);
        if (oldValue == null) {
            return counter;
        }
        return (IntegralRangeCounterImpl) oldValue;
    }

    /**
     * Creates a scalar counter. If the counter (identified by the input
     * parameters) already exists, then the preexisting counter as returned. If
     * multiple threads call this method at the same time, then the create
     * counter calls will be safely serialized.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     * @return the counter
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
        // Same as in createRangeCounter: the cast fails if the key was registered as another
        // counter type.
        ScalarCounterImpl counter = (ScalarCounterImpl) counters.get(counterKey); // Optimization for non contended
                                                                                    // creates
        if (counter != null) {
            return counter;
        }

        counter = new ScalarCounterImpl(group, name, facet);
        AbstractCounterImpl oldValue = counters.putIfAbsent(counterKey, counter);
        if (oldValue == null) {
            return counter;
        }
        return (ScalarCounterImpl) oldValue;
    }

    /**
     * Returns all available counters.
     * 
     * @return an array containing all available counters
     */
    public ICounter[] getAllCounters() {
        // A snapshot of the keys; a counter deleted after this point makes counters.get return
        // null for that slot.
        CounterKey[] keys = counters.keySet().toArray(new CounterKey[counters.size()]);
        // Sort the keys
        Arrays.sort(keys);
        
        ICounter[] result = new ICounter[keys.length];
        for (int i = 0; i < result.length; i++) {
            // Entries may be null if a concurrent delete ran between the snapshot and this read.
            result[i] = counters.get(keys[i]);
        }
        return result;
    }

    /**
     * Returns the counter with the specified information.
     * 
     * @param group - the group for this counter
     * @param name - the name of this counter
     * @param facet - the facet for this counter
     * @return the counter with the specified parameters
     */
    public ICounter getCounter(String group, String name, String facet) {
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
        return counters.get(counterKey);
    }

    /**
     * Returns all of the counters for the specified group.
     * 
     * @param group - the group for which counters are to be returned
     * @return the counters for the specified group
     */
    
    public ICounter[] getCountersByGroup(String group) {
        if (group == null) {
            throw new IllegalArgumentException();
        }
        
        ICounter[] allCounters = getAllCounters();
        List<ICounter> resultList = new ArrayList<ICounter>();
        for (int i=0; i < allCounters.length; i++) {
            // Compares by the counter's own group string, so a null group on a stored counter
            // would throw here.
            if (allCounters[i].getGroup().equals(group)) {
                resultList.add(allCounters[i]);
            }
        }
        return resultList.toArray(new ICounter[resultList.size()]);
    }

    /**
     * Returns the names of all of the groups known by the service provider.
     * 
     * @return an array containing the names of all known groups
     */
    public String[] getGroups() {
        ICounter[] allCounters = getAllCounters();
        Set<String> resultSet = new HashSet<String>();
        for (int i=0; i < allCounters.length; i++) {
            String group = allCounters[i].getGroup();
            if (!resultSet.contains(group)) {
                resultSet.add(group);
            }
        }
        // Order of the returned group names is unspecified because it comes from a HashSet.
        return resultSet.toArray(new String[resultSet.size()]);
    }

    /**
     * Updates the counter value by adding the specified delta.
     * 
     * @param counter - the counter to update
     * @param value - the delta value
     */
    public void updateCounter(IRangeCounter counter, double value) {
        // Null counters are ignored silently here and in the other update, increment, decrement
        // and reset methods.
        if (counter == null) {
            return;
        }

        // Only counters created by CounterManager can be passed; other IRangeCounter
        // implementations fail the cast.
        RangeCounterImpl impl = (RangeCounterImpl) counter;
        impl.update(value);
    }

    /**
     * Updates the counter value by adding the specified delta.
     * 
     * @param counter - the counter to update
     * @param value - the delta value
     */
    public void updateCounter(IIntegralRangeCounter counter, long value) {
        if (counter == null) {
            return;
        }

        IntegralRangeCounterImpl impl = (IntegralRangeCounterImpl) counter;
        impl.update(value);
    }

    /**
     * Increments the counter by the specified count.
     * 
     * @param counter - the counter to be incremented
     * @param count - the value to be added to the counter
     */
    public void incrementCounter(IScalarCounter counter, long count) {
        if (counter == null) {
            return;
        }

        ScalarCounterImpl impl = (ScalarCounterImpl) counter;
        impl.increment(count);
    }

    /**
     * Decrements the counter by the specified count.
     * 
     * @param counter - the counter to be decremented
     * @param count - the value to be subtracted from the counter
     */
    public void decrementCounter(IScalarCounter counter, long count) {
        if (counter == null) {
            return;
        }

        ScalarCounterImpl impl = (ScalarCounterImpl) counter;
        impl.decrement(count);
    }

    /**
     * Resets the specified counter to a well-known default state.
     * 
     * @param counter - the counter to reset
     */
    public void resetCounter(ICounter counter) {
        if (counter == null) {
            return;
        }

        AbstractCounterImpl impl = (AbstractCounterImpl) counter;
        impl.reset();
    }

    /**
     * Resets all counters to a well-known default state.
     */
    public void resetAllCounters() {
        // Iterates a weakly consistent view, so counters added or removed concurrently may or may
        // not be reset.
        for (AbstractCounterImpl counter : counters.values()) {
            counter.reset();
        }
    }

    /**
     * Deletes the specified counter.
     * 
     * @param counter - the counter to delete
     */
    public void deleteCounter(ICounter counter) {
        // Removes by key only, so a different counter object with the same group, name and facet
        // is also removed; a null counter throws NullPointerException.
        CounterKey key = new CounterKey(counter.getGroup(), counter.getName(), counter.getFacet());
        counters.remove(key);
    }
    
    public Object getCounterByKey(CounterKey counterKey) {
        return counters.get(counterKey);
    }
    
    /**
     * Returns the existing counter if the key was taken, or null if the given counter was stored.
     */
    public AbstractCounterImpl addCounterIfAbsent(CounterKey counterKey, AbstractCounterImpl counter) {
        return counters.putIfAbsent(counterKey, counter);
    }
    
}
