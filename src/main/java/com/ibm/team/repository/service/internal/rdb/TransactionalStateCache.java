/*
 * Keeps a transaction-aware cache of specific item states, keyed by state handle and stored
 * internally by state ID, so each state of an item is a separate entry. The nested helper supplies
 * the loading that the base cache calls on a miss: a single fetch by state ID, a batched fetch by
 * state IDs, or a generic fetch of states by handle. The helper also rebuilds keys from fetched
 * states. add writes one state. delete and invalidate drop every cached state of the same item
 * through a key matcher, while invalidateState drops just one state. Fetched states are also
 * checked to have the state ID that was requested.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;

import java.sql.Connection;
import java.util.List;

public class TransactionalStateCache extends AbstractTransactionalItemCache<IItemHandle, Item> {

    //--------------------------------------------------------------------------
    // Local types
    //--------------------------------------------------------------------------

    private static class StateCacheHelper extends AbstractCacheHelper<IItemHandle, Item> {

        public StateCacheHelper(IComponentMetadataProviderManagerService cmpms, ICounterService counterService) {
            super(cmpms, counterService, STATE_CACHE);
        }

        /**
         * Fetches by the handle's state ID, not its item ID, so the result is that exact state
         * even if newer states exist.
         */
        public Item computeValue(IItemHandle stateHandle, Connection conn) throws TeamRepositoryException {
        	IMediatorService mediatorService = serviceFor(stateHandle);
            UUID stateId = stateHandle.getStateId();
        	Item itemState = mediatorService.fetchState(conn, stateId, IMediatorService.COMPLETE);
            makeImmutableAndProtect(itemState);
            return itemState;
        }

        @Override
        protected IItemHandle convertToHandle(Item item) {
            // Keys the state by its state handle, matching toInternalKey, which reads the state ID
            // from the same handle.
            IItemHandle h = item.getStateHandle();
            return h;
        }

        @Override
        protected Item[] fetchByUUIDs(IMediatorService svc, Connection conn, List<UUID> ids) throws TeamRepositoryException {
            // Copies the ID list into a same-sized array for the mediator's batch state fetch; an
            // empty list gives an empty array.
            UUID[] stateIds = ids.toArray(new UUID[ids.size()]);
            Item[] items = svc.fetchMultipleStates(conn, stateIds, IMediatorService.COMPLETE);
            return items;
        }

        @Override
        protected List<Item> genericHandleFetch(IGenericMediatorService gSvc, Connection conn, List<IItemHandle> handles) throws TeamRepositoryException {
            List<Item> items = gSvc.fetchStates(conn, handles);
            return items;
        }

        public UUID toInternalKey(IItemHandle key) {
            // Because the key is the state ID, states of one item are not grouped under one key,
            // which is why invalidate has to scan with a matcher.
            return key.getStateId();
        }
    }

    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------

    final static String ITEM_MUST_BE_CONCRETE_MSG = Messages.getServerString("TransactionalStateCache.itemTypeMustBeConcrete");  //$NLS-TransactionalStateCache.itemTypeMustBeConcrete$
    final static String EXPECTED_SAME_STATE_ID_MSG = Messages.getServerString("TransactionalStateCache.expectedStateId");  //$NLS-TransactionalStateCache.expectedStateId$
    final static String EXPECTED_SAME_ITEM_ID_MSG = Messages.getServerString("TransactionalStateCache.expectedItemId");  //$NLS-TransactionalStateCache.expectedItemId$
    final static String STATE_CACHE = "State Cache";

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    public TransactionalStateCache(IComponentMetadataProviderManagerService cmpms, ICounterService counterService) {
        super(new StateCacheHelper(cmpms, counterService));
    }

    //--------------------------------------------------------------------------
    // Public instance methods
    //--------------------------------------------------------------------------

    public void add(Item item, ITransactionStatus curTxnStatus) {
        IItemHandle stateHandle = item.getStateHandle();
        // Goes through replaceInTxn, so adding a state whose state ID is already cached overwrites
        // that entry in this transaction.
        cache.replaceInTxn(stateHandle, item, curTxnStatus);
    }

    public void delete(IItemHandle handle, ITransactionStatus curTxnStatus) {
        // Removes all cached states of the handle's item, not only the state the handle names; use
        // invalidateState for a single state.
        invalidate(handle, curTxnStatus);
    }

    // Invalidates every cached state of the item the handle refers to
    public void invalidate(final IItemHandle handle, ITransactionStatus curTxnStatus) {
    	ITransactionalCache.KeyMatcher<IItemHandle> matcher = new ITransactionalCache.KeyMatcher<IItemHandle>() {
			public boolean matches(IItemHandle key) {
				if (handle.getItemType() == key.getItemType() && handle.sameItemId(key)) {
					return true;
				} else {
					return false;
				}
			}};

		// Applies the matcher to the cached keys within the current transaction.
		cache.invalidateInTxnIfMatching(matcher, curTxnStatus);
    }

    @Override
    protected void validateFetchedState(IItemHandle handle, Item itemState) throws InternalRepositoryException {
        // The inherited checks run first; this override only adds the state ID comparison.
        super.validateFetchedState(handle, itemState);
        // If state S1 is requested but the mediator returns S2, an InternalRepositoryException is
        // thrown, with the handle and the fetched state bound into the message.
        if (!handle.getStateId().equals(itemState.getStateId())) {
            throw new InternalRepositoryException(NLS.bind(EXPECTED_SAME_STATE_ID_MSG, handle, new Object[] { itemState }));
        }
    }

    public void invalidateState(IItemHandle handle, ITransactionStatus curTxnStatus) {
    	// Drops only the entry for this exact state ID, leaving other cached states of the same
    	// item in place.
    	cache.invalidateInTxn(handle, curTxnStatus);
    }
}
