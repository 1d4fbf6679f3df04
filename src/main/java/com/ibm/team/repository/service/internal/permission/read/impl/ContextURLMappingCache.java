/*
 * Caches the mapping from a context URL string to its context UUID, scoped to the current
 * transaction. A lookup that misses calls the helper policy, which fetches the id from the
 * database through IItemContextMediator in its own transaction. Adding a mapping first checks that
 * the current transaction is valid, then records the pair in the cache. Removing a mapping by URL
 * invalidates that key, while removing it by UUID drops every entry holding that value.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;

import java.util.Collection;

public class ContextURLMappingCache {

	private ContextManagerService contextService;
	/**
	 * Key and internal key are both the URL string, since toInternalKey returns it unchanged.
	 */
	private TransactionalCache<String, String, UUID, ContextManagerService, Object> contextURLMap;

	private class ContextURLMappingCacheHelper
			implements
			TransactionalCache.Policy<String, String, UUID, ContextManagerService, Object> {

		public ContextURLMappingCacheHelper() {
		}

		public void cacheAdded(String key) {
		}

		public void cacheAutoUpdated(String key) {

		}

		public void cacheHit(String key) {
		}

		public void cacheInvalidated(String key) {
		}

		public void cacheMiss(String key) {
		}

		public Object computeExtraInfo(String key, UUID value) {
			return null;
		}

		/**
		 * Called on a cache miss; the value is whatever fetchContextId returns for the URL.
		 */
		public UUID computeValue(final String contextURL,
				ContextManagerService contextService)
				throws TeamRepositoryException {
			final UUID contextId = retrieveContextId(contextURL);
			return contextId;
		}
        public void computeValues(Collection<String> keys,
                ContextManagerService context,
                TransactionalCache.ComputeCallback<String, UUID> callback)
                throws TeamRepositoryException {
            // Only single-key loads are supported; any batch compute through this cache throws.
            throw new UnsupportedOperationException();
        }

		public void extraInfoChanged(String key, Object oldExtraInfo, Object newExtraInfo) {
		}

		public String toInternalKey(String key) {
			return key;
		}

	}

	public ContextURLMappingCache(ContextManagerService contextManagerService) {
		this.contextService = contextManagerService;
		ContextURLMappingCacheHelper helper = new ContextURLMappingCacheHelper();
		contextURLMap = new TransactionalCache<String, String, UUID, ContextManagerService, Object>(
				helper);
	}

	public UUID getContextId(String contextURL) throws TeamRepositoryException {
		ITransactionStatus txStatus = getTransactionStatus();
		IFutureValue<UUID> futureValue = contextURLMap.get(contextURL,
				contextService, txStatus);
		try {
			return futureValue.get();
		} catch (InterruptedException e) {
			throw new InternalRepositoryException(e);
		}
	}

	public void addContextURLMapping(String contextURL, UUID contextId)
			throws IllegalStateException {
		// The transaction check runs before the cache edit, so a failed check leaves the cache
		// untouched.
		validateTransaction(4);
		ITransactionStatus currentStatus = getTransactionStatus();
		// The new pair is stored within the current transaction only; nothing is written to the
		// database here.
		contextURLMap.replaceInTxn(contextURL, contextId, currentStatus);
	}

	public void removeContextURLMapping(String contextURL)
			throws TeamRepositoryException {
		ITransactionStatus txStatus = getTransactionStatus();
		// After invalidation, the next getContextId for this URL reloads it from the database.
		contextURLMap.invalidateInTxn(contextURL, txStatus);
	}

	public void removeContextURLMapping(UUID contextId)
			throws TeamRepositoryException {
		ITransactionStatus txStatus = getTransactionStatus();
		// Removes by value, so any URL cached as mapping to contextId is dropped within this
		// transaction.
		contextURLMap.removeElement(contextId, txStatus);

	}

	private ITransactionStatus getTransactionStatus() {
		return contextService.getInternalTransactionService()
				.getCurrentTransactionStatus();
	}

	private void validateTransaction(int transactionCode) {
		IInternalTransactionService txnSvc = contextService
				.getInternalTransactionService();
		txnSvc.checkValidTransaction(transactionCode);
	}

	private UUID retrieveContextId(final String contextURL)
			throws TeamRepositoryException {
		IInternalTransactionService transactionService = this.contextService
				.getInternalTransactionService();
		// The runnable casts the mediator it is given to IItemContextMediator to reach
		// fetchContextId.
		UUID finalResult = (UUID) transactionService.runInTransaction(true,
				new IRepositoryRunnable<UUID>() {
					public UUID run(IRepositoryDataMediator txMediator)
							throws TeamRepositoryException {
						IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
						UUID contextId = itemContextMediator.fetchContextId(contextURL);
						return contextId;
					}
				});
		return finalResult;
	}

}
