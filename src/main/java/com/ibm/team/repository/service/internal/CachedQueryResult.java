/*
 * Holds a query with its whole result array and hands it out in pages, tracking the furthest index
 * served so callers can ask how many results remain unserved. Its memory size is computed once at
 * construction.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.internal.util.ObjectSizer;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IQuery;

/**
 * A holding object to hold on the result of a query.
 */
public class CachedQueryResult implements ObjectSizer.Sizeable {
    private IQuery query;
    private Object[] fullResult;
    private long objectSize;
    private int highWaterMark;
    
    public CachedQueryResult(IQuery query, Object[] result) {
        this.query = query;
        this.fullResult = result;
        // Sizing runs after query and result are assigned so getObjectSize(ObjectSizer) sees both;
        // the value is cached for getObjectSize().
        this.objectSize = ObjectSizer.getSize(this);
        this.highWaterMark = 0;
    }
    
    public Object[] getFullResult() {
        return fullResult;
    }
    
    public int getFullResultLength() {
        return fullResult.length;
    }
    
    public int getUnfetchedCount() {
        synchronized(fullResult) {
            return getFullResultLength() - highWaterMark;
        }
    }
    
    public IQuery getQuery() {
        return query;
    }

    /**
     * Copies up to a capped page from startIndex and raises the high-water mark, which never moves
     * backwards; with 1200 results, start 1000 and page 600, the page is capped to 512, 200
     * results are copied and the mark becomes 1200.
     */
    public Object[] getSubset(int startIndex, int pageSize) {
        // cap the page size before copying the subset
        pageSize = checkPageSize(pageSize);
        int length = Math.min(pageSize, getFullResultLength()-startIndex);
        Object[] subset = new Object[length];
        System.arraycopy(fullResult, startIndex, subset, 0, length);
        
        // Locking on the result array keeps the mark update consistent with getUnfetchedCount.
        synchronized(fullResult) {
            if (highWaterMark >= startIndex+length) return subset;
            highWaterMark = startIndex+length;
        }
        return subset;
    }
    /**
	 * @param pageSize the requested page size
	 * @return the page size, capped at 512
	 */
	private int checkPageSize(int pageSize) {
		if( getQuery() == null ) {
            if( pageSize > 512 ) {
            	pageSize = 512;
            }
		} 
		else if(getQuery() instanceof IItemQuery) {
			if( pageSize > 512 ) {
	         	pageSize = 512;
	         }
		}
		else if (getQuery() instanceof IDataQuery) {
        	if( pageSize > 512 ) {
	         	pageSize = 512;
	         }	
		}
		return pageSize;
	}

	public long getObjectSize() {
        return objectSize;
    }

    public long getObjectSize(ObjectSizer objectSizer) {
        long size = 7 * 4; // object header and ivar space
        size = size + objectSizer.getSize(query, 0);
        size = size + objectSizer.getSize(fullResult, 0);
        return size;
    }
}
