/*
 * Holds one cached item with its key, extra data and last-get clock, and measures the item's size
 * only once, on first request.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.internal.util.ObjectSizer;

public class LRUCacheEntry<K,O,D> {

    public O hardRef;

    public long lastGetClock = 0;

    public K fKey = null;

    public D fData = null;

    private int objectSize = -1;

    public int getObjectSize () {
    	// A negative size means not yet measured; after the first call the stored size is reused
    	// even if hardRef changes.
    	if (objectSize < 0) { // then it hasn't been calculated yet, so determine it
    		objectSize = (int) ObjectSizer.getSize(hardRef);
    	}
    	return objectSize;
    }
    
    public LRUCacheEntry(K key, O item, D data) {
        hardRef = item;
        fKey = key;
        fData = data;
    }
}
