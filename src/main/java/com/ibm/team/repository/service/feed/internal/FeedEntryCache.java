package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.feed.IFeedEntry;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Simple LRU cache of feed entry objects, keyed by UUID.
 */
class FeedEntryCache 
{
	/**
	 * Used when resetCache is given a negative size.
	 */
	private static final int DEFAULT_CACHE_SIZE = 4096;
	private Hashtable<UUID, IFeedEntry> cache = null;
	private Vector<UUID> lru = null;
	private final Object lock = new Object();
	
	/**
	 * Do nothing constructor
	 */
	public FeedEntryCache() {}
	
	/**
	 * Set/reset the size of the cache. If cacheSize is 0, then the call effectively disables caching.
	 * Setting the cache size to a negative value sets the size of the cache to DEFAULT_CACHE_SIZE
	 * @param cacheSize the new size of the cache
	 */
	public void resetCache(int cacheSize) {
		// A negative size selects the default, and zero disables caching. Either way, all existing
		// entries are discarded.
		synchronized (lock) {
			try {
				if (cacheSize < 0)
					initializeCache(DEFAULT_CACHE_SIZE);
				else
					initializeCache(cacheSize);
			} 
			catch (NumberFormatException e) {
				initializeCache(DEFAULT_CACHE_SIZE);
			}
		}
	}		
	
	/**
	 * Check to see if a query result with the given key is cached
	 * 
	 * @param cacheKey Key to use when checking the cache
	 * @return true if an entry for the given key is cached
	 */
	public boolean isResultCached(UUID cacheKey) {
		// A disabled cache reports every key as absent.
		if (isCacheDisabled())
			return false;
		
		synchronized(lock) {
			Object result = null;
			
			result = cache.get(cacheKey);
			if (result == null) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Get a query result with the given key from the cache
	 * 
	 * @param cacheKey Key to use when checking the cache
	 * @return The cached query result associated with cacheKey
	 */
	public IFeedEntry getResultsFromCache(UUID cacheKey) {
		if (isCacheDisabled())
			return null;
		
		synchronized(lock) {
			IFeedEntry result = null;
			
			result = cache.get(cacheKey);
			if (result == null) {
				return null;
			} else {
				// update the lru list so that the cached item is at the end
				lru.remove(cacheKey);
				// Index 0 holds the least recently used key and the last index the most recent.
				// Removing the key first avoids listing it twice.
				lru.add(lru.size(), cacheKey);
				return result;
			}
		}
	}

	/**
	 * Cache a query result under the given key
	 * 
	 * @param cacheKey Key to use when checking the cache
	 * @param data Data to cache under cacheKey
	 */
	public void cacheResult(UUID cacheKey, IFeedEntry data) {
		if (isCacheDisabled())
			return;

		synchronized(lock) {
			// If the key is already cached, replace the data without
			// changing its position in the LRU list.
			Object cached = cache.get(cacheKey);
			// Replacing data does not count as a use, so the key keeps its LRU position.
			if (cached != null) {
				cache.put(cacheKey, data);
			} else {
				// new entry: first make sure we have room
				if (cache.size() == lru.capacity()) {
					// has to make room, delete from hashtable the key at position 0 of
					// the LRU
					UUID toBeRemoved = lru.get(0);
					// Evicting before adding keeps the size within the requested limit.
					// lru.capacity() equals that limit because the vector never grows past it.
					lru.remove(toBeRemoved);
					cache.remove(toBeRemoved);
				}
				
				// Add to the end of the LRU, as this is added most recently
				lru.add(lru.size(), cacheKey);
				cache.put(cacheKey, data);
			}
		}
	}

	// Set up internal cache object(s) with the given cache size
	private void initializeCache(int newCacheSize) {
		if (newCacheSize == 0) {
			cache = null;
			lru = null;
		} else {
			// initialize the cache and the lru to hold newCacheSize elements
			// make sure cache's capacity does not exceed its load factor (.75)
			// Hashtable has a constructor for hashtableCacheSize+1 to be passed
			// to Hashtable constructor (this val * (default)load factor)+1 = capacity
			// solving for hashtableCacheSize.

			int hashtableCacheSize = (newCacheSize * 4 / 3) + 1; 
			// For example, 4096 gives 4096*4/3+1 = 5462, and 5462 * 0.75 = 4096.5, so 4096 entries
			// fit without a rehash.
			cache = new Hashtable<UUID, IFeedEntry>(hashtableCacheSize);
			// cacheResult uses this capacity as the eviction bound, so it must equal newCacheSize.
			lru = new Vector<UUID>(newCacheSize);
		}
	}

	// Is the cache disabled?
	private boolean isCacheDisabled() {
		// A new cache starts disabled until resetCache is called with a nonzero size.
		if (cache == null || lru == null)
			return true;
		else
			return false;
	}
}
