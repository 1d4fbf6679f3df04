/*
 * Keeps a transaction-aware cache of the current state of managed items, keyed by item handle but
 * stored internally by item ID. On a miss, the base cache calls back into the nested helper, which
 * loads items through the mediator service for the handle's type in one of three ways: one at a
 * time, in batches by ID, or generically by handle. The helper can also turn a loaded item back
 * into its handle. The public replace, delete and invalidate methods all go through the inherited
 * cache field and pass along the caller's transaction status.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;

import java.sql.Connection;
import java.util.List;

public class TransactionalCurrentStateCache extends AbstractTransactionalItemCache<IManagedItemHandle,ManagedItem> {

	//--------------------------------------------------------------------------
	// Local types
	//--------------------------------------------------------------------------

	private static class CurrentCacheHelper extends AbstractCacheHelper<IManagedItemHandle,ManagedItem> {

		public CurrentCacheHelper(IComponentMetadataProviderManagerService cmpms, ICounterService counterService) {
            super(cmpms, counterService, CURRENT_STATE_CACHE);
        }

        /**
         * Loads one item's current state with the COMPLETE fetch option, looked up by item ID
         * rather than state ID, and calls makeImmutableAndProtect on it before returning it for
         * caching.
         */
        public ManagedItem computeValue(IManagedItemHandle handle, Connection conn) throws TeamRepositoryException {
        	IMediatorService mediatorService = serviceFor(handle);
            UUID itemId = handle.getItemId();
            Item item = mediatorService.fetchCurrent(conn, itemId, IMediatorService.COMPLETE);
            makeImmutableAndProtect(item);
            return (ManagedItem) item;
		}

        @Override
        protected IManagedItemHandle convertToHandle(ManagedItem item) {
            IItemHandle h = item.getItemHandle();
            return (IManagedItemHandle) h;
        }

        @Override
        protected Item[] fetchByUUIDs(IMediatorService svc, Connection conn, List<UUID> ids) throws TeamRepositoryException {
            // The mediator's batch call takes an array, so the ID list is copied into one of the
            // same size; an empty list gives a zero-length array.
            UUID[] itemIds = ids.toArray(new UUID[ids.size()]);
            Item[] items = svc.fetchMultipleCurrents(conn, itemIds, IMediatorService.COMPLETE);
            return items;
        }

        @Override
        protected List<Item> genericHandleFetch(IGenericMediatorService gSvc, Connection conn, List<IManagedItemHandle> handles) throws TeamRepositoryException {
            List<Item> items = gSvc.fetchItems(conn, handles);
            return items;
        }

        /**
         * The internal key is the item ID alone, so two handles for the same item but different
         * state IDs map to the same cache entry.
         */
        public UUID toInternalKey(IManagedItemHandle key) {
            return key.getItemId();
        }

    }

    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------

    final static String CURRENT_STATE_CACHE = "Current State Cache"; //$NON-NLS-1$

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    public TransactionalCurrentStateCache(IComponentMetadataProviderManagerService cmpms, ICounterService counterService) {
        super(new CurrentCacheHelper(cmpms, counterService));
    }

    //--------------------------------------------------------------------------
    // Public instance methods
    //--------------------------------------------------------------------------

    public void replace(ManagedItem item, ITransactionStatus curTxnStatus) {
        IManagedItemHandle handle = (IManagedItemHandle) item.getItemHandle();
        // Stores the given item under its own handle for this transaction, overwriting any entry
        // already held for that item ID.
        cache.replaceInTxn(handle, item, curTxnStatus);
    }

    public void delete(IManagedItemHandle handle, ITransactionStatus curTxnStatus) {
        // Deletion stores null as the value instead of removing the key, unlike invalidate below,
        // which goes through invalidateInTxn.
        cache.replaceInTxn(handle, null, curTxnStatus);
    }

    public void invalidate(final IManagedItemHandle handle, ITransactionStatus curTxnStatus) {
	    // Drops only the entry for this handle's item ID within the current transaction.
	    cache.invalidateInTxn(handle, curTxnStatus);
    }

}
