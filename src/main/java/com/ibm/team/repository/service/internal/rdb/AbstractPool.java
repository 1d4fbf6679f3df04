package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.counters.CounterManager;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;

import java.util.ArrayList;

@SuppressWarnings("nls")
public abstract class AbstractPool {

	final static String RESOURCE_USAGE = "resource usage";
	final static String USAGE = "usage (pct)";

	// Counting semaphore that favours waiting threads and keeps usage statistics.
	static private class PoolSemaphore {

	    // Guarded by this
	    private int availableCount;
	    // Guarded by this
	    private int waiterCount = 0;
	    
	    /**
	     * Statistics counters, written only while holding this monitor and read under it in
	     * getStatsReport.
	     */
	    private int attempts = 0;
	    private int immediateSuccess = 0;
	    private int waitCalls = 0;
	    private int timeOuts = 0;
	    private int falseAlarms = 0;
	    private int interruptedWaits = 0;
	    
	    public PoolSemaphore(int poolSize) {
	        this.availableCount = poolSize;
	    }
	    
	    public boolean attempt(long untilTime) {
	        // An already interrupted caller fails at once, without counting an attempt, and the
	        // interrupt flag is cleared by this check.
	        if (Thread.interrupted()) {
	            return false;
	        }
	        
	        synchronized(this) {
                ++attempts;
                // A permit is taken immediately only when it leaves one for every thread already
                // waiting, so newcomers cannot jump ahead of waiters. With 2 available and 2
                // waiters the caller must wait.
                if (this.availableCount > this.waiterCount) {
                    --this.availableCount;
                    ++immediateSuccess;
                    return true;
                }
                long waitTime = untilTime - System.currentTimeMillis();
                if (waitTime <= 0) {
                    // Already expired
                    return false;
                }
                ++this.waiterCount;
                try {
                    for (;;) {
                        ++waitCalls;
                        wait(waitTime);
                        // After waking, a waiter takes any free permit; it no longer needs to
                        // outnumber the other waiters because it is one of them.
                        if (this.availableCount > 0) {
                            --this.waiterCount;
                            --this.availableCount;
                            return true;
                        }
                        waitTime = untilTime - System.currentTimeMillis();
                        if (waitTime <= 0) {
                            --this.waiterCount;
                            ++timeOuts;
                            return false;
                        }
                        // Woken with no permit left and time remaining, which can happen when
                        // another thread took the permit first or the wait ended on its own; wait
                        // again for the remaining time.
                        ++falseAlarms;
                        // False alarm! ... Go back and wait again
                    }
                } catch (InterruptedException e) {
                    --this.waiterCount;
                    ++interruptedWaits;
                    Thread.currentThread().interrupt();
                    // The notify this thread may have received is passed on, so a permit released
                    // during the interrupt is not left with no one woken to take it.
                    notify();   // Don't let this call swallow another
                    return false;
                }
	        }
	    }
	    
	    public synchronized void release() {
	        ++this.availableCount;
	        notify();
	    }
	    
	    public String getStatsReport() {
	        StringBuffer b = new StringBuffer(128);
            synchronized (this) {
                b.append(ATTEMPT);
                b.append(attempts);
                b.append(IMMEDIATE);
                b.append(immediateSuccess);
                b.append(WAIT);
                b.append(waitCalls);
                b.append(EXPIRE);
                b.append(timeOuts);
                b.append(OOPS);
                b.append(falseAlarms);
                b.append(INTERRUPT);
                b.append(interruptedWaits);
            }
            return b.toString();
	    }
	}
	
	final static String ATTEMPT = "Attempt = ";
	final static String IMMEDIATE = "; Immediate = ";
	final static String WAIT = "; Wait = ";
	final static String EXPIRE = "; Expire = ";
	final static String OOPS = "; Oops = ";
	final static String INTERRUPT = "; Interrupt = ";

	private final ArrayList pool = new ArrayList();
	private final PoolSemaphore semaphore; 
	private int fMaxWait = 30000; // 30 seconds
	private int fMaxEntries = 128;
	private int allocatedEntries = 0;
	private String poolName;
	private boolean initializedCounters = false;
	private IRangeCounter poolUsageCounter;
	
	public AbstractPool() {
		// The permit count is fixed here from the maximum size; the default constructor keeps 128
		// entries.
		this.semaphore = new PoolSemaphore(getMaxPoolSize());
	}

	/**
	 * Non-positive sizes or waits are ignored, so the defaults of 128 entries and 30 seconds
	 * remain.
	 */
	public AbstractPool(int maxEntries, int maxWaitMs, String poolName) {
		setMaxSize(maxEntries);
		setMaxWaitMs(maxWaitMs);
		setPoolName(poolName);
		this.semaphore = new PoolSemaphore(getMaxPoolSize());
	}

	/**
	 * Counters are created lazily on first use, not in the constructor, and only once per pool.
	 */
	private synchronized void initCounters() {
		if (initializedCounters) {
			return;
		}
		
		poolUsageCounter = CounterManager.INSTANCE.createRangeCounter(
			RESOURCE_USAGE, poolName, USAGE);
		initializedCounters = true;
	}
	
	private void countUsage(int allocated) {
		initCounters();
		if (poolUsageCounter != null) {
			// Percentage of the maximum in use, rounded down. With 128 entries and 32 allocated
			// this is 25.
			int pct = (100 * allocated) / fMaxEntries;
			CounterManager.INSTANCE.updateCounter(poolUsageCounter, pct);
		}
	}
	
	private void setMaxSize(int maxEntries) {
		if (maxEntries > 0) {
		    fMaxEntries = maxEntries;
		}
	}

	private void setMaxWaitMs(int maxWaitMs) {
		if (maxWaitMs > 0) {
		    fMaxWait = maxWaitMs;
		}
	}

	public int getMaxWaitMilliseconds() {
		return fMaxWait;
	}

	public int getMaxPoolSize() {
		return fMaxEntries;
	}

	public int getAllocatedCount() {
		synchronized (this.pool) {
			return allocatedEntries;
		}
	}

	public int getCurrentPoolSize() {
		synchronized (this.pool) {
			return pool.size();
		}
	}

	/**
	 * Subclasses override this method to return the appropriate type

	 * @return new pool object, never null.
	 * @throws TeamRepositoryException if the object could not be created.
	 */
	protected abstract Object createEntry() throws TeamRepositoryException;
	
	/**
	 * Fetch an existing Object from the pool, or create a new entry if there are none available.
	 * 
	 * @return a pool Object, or null if none became available within the maximum wait time.
	 * @throws TeamRepositoryException if an error occurs when creating a new Object.
	 */
	protected final Object getEntry() throws TeamRepositoryException {
		long startTime = System.currentTimeMillis();
		// The deadline is absolute, so the time spent on falsely woken waits does not extend the
		// total wait.
		long untilTime = startTime + this.fMaxWait;
		if (! semaphore.attempt(untilTime)) {
			return null;
		}

		Object entry = null;
		boolean success = false;
		try {
			int allocated;
			synchronized(this.pool) {
				// The allocated count is raised before an entry exists, so any failure below must
				// undo it together with the permit.
				allocated = ++this.allocatedEntries;
				if (pool.size() > 0) {
				    // This pool is organized as a stack
					entry = pool.remove(pool.size()-1);
				}
			}
			if (entry == null) {
			    entry = createEntry();
			}
			if (entry != null) {
				countUsage(allocated);
			}
			success = true;
			return entry;
		} finally {
		    // If an entry was obtained, releaseEntry returns it to the pool, lowers the count and
		    // frees the permit; otherwise the count and permit are undone directly.
		    if (!success) {
		        if (entry != null) {
		            releaseEntry(entry);
		            entry = null;
		        } else {
		            synchronized(this.pool) {
		                --this.allocatedEntries;
		            }
                    this.semaphore.release();
		        }
		    }
		}
	}

	/**
	 * Return an Object to the pool for reuse.
	 * 
	 * @param entry the object to release.  The caller should not reuse this reference
	 * after calling this method.  A null reference is ignored.
	 * 
	 */
	protected final void releaseEntry(Object entry) {
		if (entry == null) {
			return;
		}
		
		synchronized(this.pool) {
			pool.add(entry);
		    --this.allocatedEntries;
		}
        this.semaphore.release();
	}
	
	protected final void discardEntry(Object entry) {
		if (entry == null) {
			return;
		}
		
		boolean wasAllocated;
		synchronized(this.pool) {
		    // An entry found in the free list was idle and held no permit; only an entry absent
		    // from it is treated as checked out and gives back its permit.
		    wasAllocated = ! pool.remove(entry);
		    if (wasAllocated) {
		        --this.allocatedEntries;
		    }
		}
		
		if (wasAllocated) {
            this.semaphore.release();
		}
	}
	
	/**
	 * Clear all entries from the pool.
	 * 
	 * @return the number of entries removed.
	 */
	public final int flushAll() {
		Object[] entries = null;
		
		// Entries are copied out under the lock and flushed after it is released, so flushEntry
		// never runs while holding the pool lock.
		synchronized(this.pool) {
			entries = this.pool.toArray();
			this.pool.clear();
			this.pool.trimToSize();
		}
		
		for (int i = 0; i < entries.length; ++i) {
			Object entry = entries[i];
			flushEntry(entry);
		}

		return entries.length;
	}
	
	/**
	 * Called from {@link #flushAll()} for each object in the pool.
	 * By default, this method does nothing.
	 * 
	 * @param entry the pool Object to flush.  Will never be null.
	 */
	protected void flushEntry(Object entry) {
		// default implementation   
	}
	
	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	
	public String getSemaphoreStatsReport() {
		return this.semaphore.getStatsReport();
	}
}
