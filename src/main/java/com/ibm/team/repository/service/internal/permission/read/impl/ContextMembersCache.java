/*
 * Keeps a per-transaction cache that maps each contributor's UUID string to the collection of
 * context UUID strings that contributor belongs to, backed by TransactionalCollectionCache. On a
 * miss, the inner Policy loads the collection from the database through an IItemContextMediator in
 * a separate transaction. Writes never go to the database here: they patch an entry only when it
 * is already cached, and rely on the next load to read current rows otherwise. Two extra keys
 * share the map: PUBLIC_CONTEXT_ID, whose collection lists public contexts, and VALID_CONTEXT_ID,
 * whose collection lists every known context.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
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
import com.ibm.team.repository.service.internal.rdb.TransactionalCollection;
import com.ibm.team.repository.service.internal.rdb.TransactionalCollectionCache;

import java.util.Collection;
import java.util.List;

public class ContextMembersCache {
    
	/**
	 * Used as a contributor-side key: the collection stored under it holds the ids of public
	 * contexts, so public membership is tested like any other membership.
	 */
	private static final String PUBLIC_CONTEXT_ID = IContext.PUBLIC.getUuidValue();
	/**
	 * Sentinel key for the collection of all known context ids; Policy loads it with
	 * fetchAllContexts instead of treating it as a contributor.
	 */
	private static final String VALID_CONTEXT_ID = "_uWfHUAG4Ed62rKcEt-iJOA"; 
	private ContextManagerService contextService;
	/**
	 * One map serves contributor ids, the public key and the valid-context key; all keys and
	 * elements are UUID strings.
	 */
	private TransactionalCollectionCache<String, String, String, ContextManagerService, Object> userContextsMap;

	/**
	 * Policy is an inner class, so its loads call retrieveContexts and retrieveAllContexts on this
	 * instance and reach contextService through it.
	 */
	ContextMembersCache(ContextManagerService service) {
		this.contextService = service;
		TransactionalCache.Policy<String, String, TransactionalCollection<String>, ContextManagerService, Object> userContextsCache = new Policy();
		this.userContextsMap = new TransactionalCollectionCache(userContextsCache);
	}

	/**
	 * Members are added one by one in array order; the context is marked valid even when the array
	 * is empty.
	 */
	public void addContextMembers(UUID contextId, IContributorHandle[] contributors)
            throws TeamRepositoryException {
        for (IContributorHandle contributor : contributors) {
            addContextMember(contextId, contributor.getItemId());
        }
		setValidContext(contextId);
	}

	/**
	 * Each call also marks the context valid, so a later isValidContext sees it within this
	 * transaction.
	 */
	public void addContextMember(UUID contextId, UUID contributorId)
			throws TeamRepositoryException {
		String contributorIdValue = contributorId.getUuidValue();
		String contextValue = contextId.getUuidValue();
		addContextMember(contributorIdValue, contextValue);
		setValidContext(contextId);
	}

	/*
	 * Strategy: update the existing list from
	 * this.userContextsMap.getIfPresent(id); if absent: nothing to do; if
	 * present: it already matches the DB, so adding to it is safe
	 */
	private void addContextMember(String contributorId, String contextId)
			throws TeamRepositoryException {
		// The status ties the read and the replacement to the caller's current transaction.
		ITransactionStatus status = getTransactionStatus();
		IFutureValue<TransactionalCollection<String>> listFuture = this.userContextsMap
				.getIfPresent(contributorId, status);
				// No cached entry means nothing to patch; the next get loads from the database,
				// which already holds the new membership.
				if (listFuture != null) {
					try {
						TransactionalCollection<String> list = listFuture.get();
						if (list != null) {
							// add returns a new collection, so the cached value only changes once
							// replaceInTxn stores it under this transaction.
							TransactionalCollection<String> newList = list.add(contextId);
							this.userContextsMap.replaceInTxn(contributorId, newList,
									status);
						}
					} catch (InterruptedException e) {
						// An interrupted read drops the entry so the next get reloads it, rather
						// than leaving a list that lacks the new context.
						this.userContextsMap.invalidateInTxn(contributorId, status);
					}
				}
	}

	/**
	 * Unlike addContextMembers, this never touches the valid-context set: a context stays valid
	 * after its members are removed.
	 */
	public void removeContextMembers(UUID contextId, IContributorHandle[] contributors)
            throws TeamRepositoryException {
        for (IContributorHandle contributor : contributors) {
            removeContextMember(contextId, contributor.getItemId());
        }
	}

	public void removeContextMember(UUID contextId, UUID contributorId)
			throws TeamRepositoryException {
		String contributorIdValue = contributorId.getUuidValue();
		String contextValue = contextId.getUuidValue();
		removeContext(contributorIdValue, contextValue);
	}

	/*
	 * If a copy of the list is in the cache, we can safely update it. See
	 * addContextMember().
	 */
	private void removeContext(String contributorId, String contextId)
			throws TeamRepositoryException {
		// Same patch-only-if-cached rule as the add path; an absent entry is loaded fresh on the
		// next read.
		ITransactionStatus status = getTransactionStatus();
		IFutureValue<TransactionalCollection<String>> listFuture = this.userContextsMap
				.getIfPresent(contributorId, status);
		if (listFuture != null) {
			try {
				TransactionalCollection<String> list = listFuture.get();
				if (list != null) {
					TransactionalCollection<String> newList = list
							.remove(contextId);
					this.userContextsMap.replaceInTxn(contributorId, newList,
							status);
				}
			} catch (InterruptedException e) {
				this.userContextsMap.invalidateInTxn(contributorId, status);
			}
		}
	}

	/**
	 * Every cache call in this class passes this status, so reads and edits are scoped to the
	 * caller's current transaction.
	 */
	ITransactionStatus getTransactionStatus() {
		return this.contextService.getInternalTransactionService()
				.getCurrentTransactionStatus();
	}

	/**
	 * Loads the contributor's collection on a miss and returns its elements.
	 */
	public Collection<String> getUserContexts(UUID contributorId)
			throws TeamRepositoryException {
		String contributorIdValue = contributorId.getUuidValue();
		Collection<String> contexts = getContexts(contributorIdValue);
		return contexts;
	}

	/**
	 * On a miss the cache calls Policy.computeValue with contextService, which fetches this
	 * contributor's contexts from the database.
	 */
	public boolean isUserInContext(UUID contributorId, UUID contextId)
			throws TeamRepositoryException {
		String contributorIdValue = contributorId.getUuidValue();
		String contextIdValue = contextId.getUuidValue();
		ITransactionStatus status = getTransactionStatus();
		IFutureValue<TransactionalCollection<String>> futureList = this.userContextsMap
				.get(contributorIdValue, this.contextService, status);
		try {
			TransactionalCollection<String> contexts = futureList.get();
			return contexts.contains(contextIdValue);
		} catch (InterruptedException e) {
			throw new InternalRepositoryException(e);
		}
	}

	/**
	 * Uses the public key as if it were a contributor: a context is public exactly when it is in
	 * the collection stored under PUBLIC_CONTEXT_ID.
	 */
	public boolean isPublic(UUID contextId) throws TeamRepositoryException {
		return isUserInContext(IContext.PUBLIC, contextId);
	}

	private Collection<String> getContexts(String contributorId)
			throws TeamRepositoryException {
		ITransactionStatus status = getTransactionStatus();
		IFutureValue<TransactionalCollection<String>> futureList = this.userContextsMap
				.get(contributorId, this.contextService, status);
		try {
			return futureList.get().elements();
		} catch (InterruptedException e) {
			throw new InternalRepositoryException(e);
		}
	}

	/**
	 * Runs the query through runInTransaction and casts the mediator it is given to
	 * IItemContextMediator to reach fetchUserContexts.
	 */
	private List<String> retrieveContexts(final UUID contributorId)
			throws TeamRepositoryException {
		IInternalTransactionService transactionService = this.contextService
				.getInternalTransactionService();
		List<String> finalResult = (List) transactionService
				.runInTransaction(true,
						new IRepositoryRunnable<List<String>>() {
							public List<String> run(
									IRepositoryDataMediator txMediator)
									throws TeamRepositoryException {
								IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
								List<String> contexts = itemContextMediator
										.fetchUserContexts(contributorId);
								return contexts;
							}
						});
		return finalResult;
	}

	/**
	 * For a context C not yet public, setPublic(C, true) removes C from every cached collection,
	 * then adds C to the public entry if that entry is cached; setPublic(C, false) removes C from
	 * the public entry only. Both paths then mark C valid.
	 */
	public void setPublic(UUID contextId, boolean isPublic) throws TeamRepositoryException{
		if (isPublic) {
			// Already public: return early, with no cache edits and no setValidContext.
			if (isPublic(contextId)) {
				return;
			}
			ITransactionStatus status = getTransactionStatus();
			// This strips C from every cached collection in this transaction, not just the public
			// entry.
			this.userContextsMap.removeElementFromAllCollections(
					contextId.getUuidValue(), status);
			addContextMember(PUBLIC_CONTEXT_ID, contextId.getUuidValue());
		} else {
			removeContext(PUBLIC_CONTEXT_ID, contextId.getUuidValue());
		}
		setValidContext(contextId);
	}
	
	/**
	 * The first call in a transaction loads every context id through fetchAllContexts; later calls
	 * test the cached set.
	 */
	public boolean isValidContext(UUID contextId) throws TeamRepositoryException {
		ITransactionStatus status = getTransactionStatus();
		IFutureValue<TransactionalCollection<String>> futureList = this.userContextsMap
				.get(VALID_CONTEXT_ID, this.contextService, status);
		try {
			return futureList.get().contains(contextId.getUuidValue());
		} catch (InterruptedException e) {
			throw new InternalRepositoryException(e);
		}
	}
	
	/**
	 * Unlike the member paths, this loads the valid set when it is missing (using get, not
	 * getIfPresent), so the new id is always added on top of the full list.
	 */
	private void setValidContext(UUID contextId) throws TeamRepositoryException {
		ITransactionStatus status = getTransactionStatus();
		IFutureValue<TransactionalCollection<String>> futureList = this.userContextsMap
				.get(VALID_CONTEXT_ID, this.contextService, status);
		try {
			TransactionalCollection<String> validContexts = futureList.get();
			TransactionalCollection<String> newList = validContexts.add(contextId.getUuidValue());
			this.userContextsMap.replaceInTxn(VALID_CONTEXT_ID, newList,
					status);
		} catch (InterruptedException e) {
			this.userContextsMap.invalidateInTxn(VALID_CONTEXT_ID, status);
		}
	}
	
	/**
	 * Returns every context id for the VALID_CONTEXT_ID entry, loaded the same way as
	 * retrieveContexts.
	 */
	private List<String> retrieveAllContexts()
			throws TeamRepositoryException {
		IInternalTransactionService transactionService = this.contextService
				.getInternalTransactionService();
		List<String> finalResult = (List) transactionService
				.runInTransaction(true,
						new IRepositoryRunnable<List<String>>() {
							public List<String> run(
									IRepositoryDataMediator txMediator)
									throws TeamRepositoryException {
								IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
								List<String> contexts = itemContextMediator
										.fetchAllContexts();
								return contexts;
							}
						});
		return finalResult;
	}

	/**
	 * The cache callbacks do nothing and extra info is always null, so this policy only matters
	 * for how values are computed.
	 */
	class Policy
			implements
			TransactionalCache.Policy<String, String, TransactionalCollection<String>, ContextManagerService, Object> {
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

		public Object computeExtraInfo(String key,
				TransactionalCollection<String> value) {
			return null;
		}

		private TransactionalCollection<String> internalComputeValue(String key) throws TeamRepositoryException {
			// The sentinel key must be checked before UUID.valueOf, which would otherwise parse it
			// as a contributor id.
			if(key.equals(VALID_CONTEXT_ID)) { // the first call for isValidContext returns all.
				return TransactionalCollection.newCollection(retrieveAllContexts());
			} else {
				return TransactionalCollection.newCollection(retrieveContexts(UUID.valueOf(key)));
			}
			
		}
		
		public TransactionalCollection<String> computeValue(String key, ContextManagerService context) throws TeamRepositoryException {
			return internalComputeValue(key);
		}

		/**
		 * Batch loads make one database round trip per key, passing each result to the callback in
		 * the order of keys.
		 */
		public void computeValues(Collection<String> keys, ContextManagerService context,
				TransactionalCache.ComputeCallback<String, TransactionalCollection<String>> callback) throws TeamRepositoryException {
			for (String key : keys)
				callback.put(key, internalComputeValue(key));
		}

		public void extraInfoChanged(String key, Object oldExtraInfo,
				Object newExtraInfo) {
		}

		public String toInternalKey(String key) {
			return key;
		}
	}
}
