/*
 * Pools repository data mediators, all of which share the two transactional state caches built
 * once in the constructor. The inherited pool calls createEntry when it must grow, and getMediator
 * turns a null entry into a timeout error. Calling deactivate clears the active flag and flushes
 * the pool; after that no new mediators are created and released mediators are discarded instead
 * of returned.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.util.PerformanceDataCollector;

public class RdbMediatorPool extends AbstractPool {

	private static final String RDB_MEDIATOR_POOL_NAME = "RDB mediator pool"; //$NON-NLS-1$

    static final String TIME_OUT_MSG = Messages.getServerString("RdbMediatorPool.timeOutOccurred"); //$NON-NLS-1$

    static final String NOT_ACTIVE_MSG = Messages.getServerString("RdbMediatorPool.notActive"); //$NON-NLS-1$
    
	private TransactionalCurrentStateCache currentCache;

    private TransactionalStateCache stateCache;

	private PerformanceDataCollector pdc;

    private IComponentMetadataProviderManagerService cmpms;
    
    /**
     * Volatile so the unsynchronized reads in createEntry and releaseMediator see a deactivation
     * made on another thread.
     */
    private volatile boolean active = true;

	/**
	 * @param cmpms 
	 * @param maxEntires
	 * @param maxWaitMs
	 * @param counterService
	 */
	public RdbMediatorPool(IComponentMetadataProviderManagerService cmpms, int maxEntires, int maxWaitMs, ICounterService counterService) {
	    super(maxEntires, maxWaitMs, RDB_MEDIATOR_POOL_NAME);
	    this.cmpms = cmpms;
	    
	    // Both caches are shared by every mediator this pool creates, not one per mediator.
	    this.currentCache = new TransactionalCurrentStateCache(cmpms, counterService);
        this.stateCache = new TransactionalStateCache(cmpms, counterService);
	}

    void deactivate() {
        synchronized (this) {
            // The early return under the lock makes the flush run at most once, even when several
            // threads deactivate together.
            if (!active) return;
            active = false;
            super.flushAll();
        }
    }
    
	/**
	 * Creates a new entry. Called when necessary to expand the pool.
	 */
	@Override
	protected Object createEntry() throws TeamRepositoryException {

	    // Once deactivated, the pool refuses to grow and reports this class's canonical name in
	    // the error.
	    if (!active) {
	        String name =  RdbMediatorPool.class.getCanonicalName();
            String msg = NLS.bind(NOT_ACTIVE_MSG, name);
            throw new TeamRepositoryException(msg);
	    }
	    
	    IRdbRepositoryDataMediator m = new RdbRepositoryDataMediator(cmpms, currentCache, stateCache);

		// When a collector is present, callers receive its wrapper in place of the raw mediator.
		if (pdc != null) {
			m = (IRdbRepositoryDataMediator) pdc.wrapObject(m);
		}

		return m;
	}

	/**
	 * Get a mediator from the pool.
	 * 
	 * @return The current mediator.
	 * @throws TeamRepositoryException 
	 */
	public IRdbRepositoryDataMediator getMediator()
	throws TeamRepositoryException {
	    IRdbRepositoryDataMediator m = (IRdbRepositoryDataMediator) getEntry();
	    // A null entry is reported as a timeout error rather than returned to the caller.
	    if (m == null) {
	        throw new TeamRepositoryException(TIME_OUT_MSG);
	    }

		return m;
	}
    
	/**
	 * Release a mediator back to the pool. 
	 * @throws InternalRepositoryException 
	 */
	public void releaseMediator(IRdbRepositoryDataMediator mediator) throws InternalRepositoryException {
	    if (active) {
	        releaseEntry(mediator);
	    }
	    else {
	        // Don't release after pool has been deactivated
	        discardMediator(mediator);
	    }
	}
	
	/**
	 * Discard a mediator from the pool. 
	 * @throws InternalRepositoryException 
	 */
	public void discardMediator(IRdbRepositoryDataMediator mediator) throws InternalRepositoryException {
	    // clear the mediator's transaction connection
	    mediator.setTxConnection(null);
	    
		discardEntry(mediator);
	}
	

    public IComponentMetadataProviderManagerService getMetadataProviderManagerService() {
        return cmpms;
    }
}
