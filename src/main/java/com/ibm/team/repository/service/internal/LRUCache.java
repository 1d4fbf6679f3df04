package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.rdb.LRUCacheEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds query results under their paging token, up to a fixed number of results; when full, the
 * least recently used result makes room for a new one. A size of zero or less disables the cache.
 */
public class LRUCache {

    /** Number of results kept when no size is configured. */
    public static final int DEFAULT_SIZE = 100;

    private final int maxEntries;
    private final Map<String, LRUCacheEntry<String, CachedQueryResult, Object>> entries;
    /**
     * A logical clock, advanced on every put and get, orders entries by their last use. A higher
     * value means more recent.
     */
    private long clock = 0;

    /**
     * Creates a cache for the given number of results.
     *
     * @param size the number of results to keep; null means {@link #DEFAULT_SIZE}, zero or less
     *            disables the cache
     */
    public LRUCache(Integer size) {
        // Only null takes the default; an explicit 0 or a negative size keeps nothing.
        this.maxEntries = size == null ? DEFAULT_SIZE : size.intValue();
        this.entries = new HashMap<String, LRUCacheEntry<String, CachedQueryResult, Object>>();
    }

    /**
     * @return true when the cache keeps nothing
     */
    public boolean isCacheDisabled() {
        return maxEntries <= 0;
    }

    /**
     * Caches a result under its key.
     *
     * @param key the paging token
     * @param result the result to keep
     * @return the result that left the cache to make room (or that was kept under the same key
     *         before), or null
     */
    public synchronized CachedQueryResult cacheResult(String key, CachedQueryResult result) {
        if (isCacheDisabled()) {
            return null;
        }
        LRUCacheEntry<String, CachedQueryResult, Object> entry = new LRUCacheEntry<String, CachedQueryResult, Object>(key, result, null);
        entry.lastGetClock = ++clock;
        LRUCacheEntry<String, CachedQueryResult, Object> previous = entries.put(key, entry);
        // Replacing an existing key leaves the size unchanged, so nothing is evicted. The result
        // that was replaced is returned.
        if (previous != null) {
            return previous.hardRef;
        }
        if (entries.size() <= maxEntries) {
            return null;
        }
        // A linear scan for the smallest clock. Example with size 2: put a (1), put b (2), get a
        // (3), put c (4) evicts b.
        LRUCacheEntry<String, CachedQueryResult, Object> oldest = null;
        for (Iterator<LRUCacheEntry<String, CachedQueryResult, Object>> i = entries.values().iterator(); i.hasNext();) {
            LRUCacheEntry<String, CachedQueryResult, Object> candidate = i.next();
            if (oldest == null || candidate.lastGetClock < oldest.lastGetClock) {
                oldest = candidate;
            }
        }
        // At most one eviction per put, which keeps the cache at maxEntries.
        entries.remove(oldest.fKey);
        return oldest.hardRef;
    }

    /**
     * Returns the result kept under a key and marks it as recently used.
     *
     * @param key the paging token
     * @return the result, or null when it was never cached or has left the cache
     */
    public synchronized CachedQueryResult getResultsFromCache(String key) {
        LRUCacheEntry<String, CachedQueryResult, Object> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        // A read counts as use, so results that are being paged through stay in the cache.
        entry.lastGetClock = ++clock;
        return entry.hardRef;
    }
}
