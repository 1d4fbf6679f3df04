package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Caches the mapping between UserId & contributor item id and whether the contributor is archived or not.
 */
public class ContributorCache {
	
	/**
	 * Entries are computed only one key at a time; the batch computeValues is unsupported. All
	 * listener callbacks do nothing.
	 */
	private class ContributorCacheHelper implements TransactionalCache.Policy<String,String,UserCacheInfo,IQueryService,Object> {

		public ContributorCacheHelper() {
			super();
		}
		
		public UserCacheInfo computeValue(String key, IQueryService context)
				throws TeamRepositoryException  {
			UserCacheInfo cacheInfo = executeQuery(context, key);
			return cacheInfo;
		}

		public void computeValues(Collection<String> keys, IQueryService context,
				TransactionalCache.ComputeCallback<String,UserCacheInfo> callback)
				throws TeamRepositoryException  {
			throw new UnsupportedOperationException();
		}

		public String toInternalKey(String key) {
			return key;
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

		public Object computeExtraInfo(String key, UserCacheInfo value) {
			return null;
		}

		public void extraInfoChanged(String key, Object oldExtraInfo, Object newExtraInfo) {
		}
		
	}
	
	private final ITransactionalCache<String,UserCacheInfo,IQueryService> cache = new TransactionalCache<String,String,UserCacheInfo,IQueryService,Object>(new ContributorCacheHelper());
	private IDataQuery contributorByUserIdQuery;
	/**
	 * Fixed at construction; the cache key and the query built in the constructor both depend on
	 * it.
	 */
	boolean caseInsensitive;
	
	public ContributorCache(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
		contributorByUserIdQuery = createContributorByUserIdQuery(caseInsensitive);
	}

	/**
	 * Returns a canonicalized userId.
	 * When caseInsensitive is true, the user ID is converted to upper case and then to lower case,
	 * so the cache key does not depend on the case of the input.
	 *
	 * @param userId - the userId.  May be null
	 * @return the canonical version of userId.  If caseInsensitive is false, the input userId is simply returned.
	 */
	private String convertToCacheKey(String userId) {
		if (userId == null) {
			return userId;
		}
		if (caseInsensitive) {
			// handles UPPER -> lower case mappings in both directions
			return userId.toUpperCase().toLowerCase();
		} else {
			return userId;
		}
	}

	/**
	 * Returns the contributor for the userId from the cache or fetches the contributor from the DB if not available.
	 * @param userId
	 * @param txnSvc
	 * @param queryService
	 * @throws InterruptedException
	 * @throws TeamRepositoryException 
	 */
	public UserCacheInfo get(String userId, IInternalTransactionService txnSvc, IQueryService queryService) throws InterruptedException, TeamRepositoryException {
		ITransactionStatus currentStatus = txnSvc.getCurrentTransactionStatus();
		Future<UserCacheInfo> future;
		// A cancelled future means the entry was replaced or removed while loading, so the lookup
		// is repeated until a future that was not cancelled is returned.
		do {
			future = cache.get(convertToCacheKey(userId), queryService, currentStatus);
		} while (future.isCancelled()); // if we are invalidated with replace or remove, need to retry
			
		UserCacheInfo info = getCacheInfo(future);
		return info;
	}
	
	/**
	 * Invalidates the cache entry for userId after the current txn succesfully completes.
	 * @param userId
	 * @param txnSvc
	 * @param queryService
	 * @throws IllegalStateException if the current transaction is not in a valid state
	 */
	public void invalidateAfterTxn(String userId, IInternalTransactionService txnSvc, IQueryService queryService) throws IllegalStateException {
		// The transaction is checked to be valid before the invalidation is registered against it,
		// so it takes effect only when the transaction commits.
		txnSvc.checkValidTransaction(6);
		ITransactionStatus currentStatus = txnSvc.getCurrentTransactionStatus();		
		cache.invalidateInTxn(convertToCacheKey(userId), currentStatus);
	}
	
	/**
	 * Replaces the cache entry for userId after the current txn successfully completes.
	 */
	public void replace(String userId, UUID itemId, boolean isArchived, IInternalTransactionService txnSvc)
			throws IllegalStateException {
		txnSvc.checkValidTransaction(4);
		ITransactionStatus currentStatus = txnSvc.getCurrentTransactionStatus();
		
		UserCacheInfo info=new UserCacheInfo(itemId, isArchived);
		cache.replaceInTxn(convertToCacheKey(userId), info, currentStatus);
	}

	static protected UserCacheInfo getCacheInfo(Future<UserCacheInfo> f) throws InterruptedException, TeamRepositoryException {
		try {
			UserCacheInfo result = f.get();
			return result;
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			try {
				// Rethrows the computation's original exception unwrapped; checked exceptions
				// other than TeamRepositoryException are wrapped, because this method cannot
				// declare them.
				throw cause;
			} catch (TeamRepositoryException ex) {
				throw ex;
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Error ex) {
				throw ex;
			} catch (Throwable ex) {
				throw new UndeclaredThrowableException(ex);
			}
		}
	}

	public static class UserCacheInfo {
		private UUID itemId;
		private boolean isArchived;
		
		public UserCacheInfo(UUID itemId, boolean isArchived) {
			this.itemId = itemId;
			this.isArchived = isArchived;
		}
		
		public UUID getItemId() {
			return itemId;
		}
		
		public boolean isArchived() {
			return isArchived;
		}
	}
	
	private static IDataQuery createContributorByUserIdQuery(boolean caseInsensitive) {
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
	    IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(contributorQueryModel);
	    query.select(contributorQueryModel.itemId(), contributorQueryModel.archived());
	    IPredicate matchUserIdPredicate;
	    if (caseInsensitive) {
	    	// '!' is the LIKE escape character, and executeQuery escapes '_' and '%' with it to
	    	// match.
	    	matchUserIdPredicate = contributorQueryModel.userId()._ignoreCaseLike(query.newStringArg(), '!');
	    } else {
	    	matchUserIdPredicate = contributorQueryModel.userId()._eq(query.newStringArg());
	    }
	    query.filter(matchUserIdPredicate);
	    return query;
	}

	protected UserCacheInfo executeQuery(IQueryService queryService, String userId) throws TeamRepositoryException {
		IDataQueryPage page;
		try {
			if (caseInsensitive) {// Escape "_" and "%" for the ignore case LIKE query
				// Escaping makes a user id containing '_' or '%' match only those literal
				// characters rather than act as wildcards. The escaped id is also what appears in
				// the error messages below.
				userId = userId.replaceAll("_", "!_");
				userId = userId.replaceAll("%", "!%");
			}
			
	        page = queryService.queryData(contributorByUserIdQuery, new Object[] { userId }, 10);
		} catch (TeamRepositoryException e) {
			String message = NLS.bind("Error querying for contributor: {0}", userId);
			throw new TeamRepositoryException(message, e);
		}
        // No match is cached as a null value. More than one match, possible with the
        // case-insensitive query, is an error.
        if (page.getResultSize() == 0) {
        	return null;
        }
        if (page.getResultSize() == 1) {
        	IDataRow row = page.getRow(0);
        	UUID itemId = row.getUUID(0);
        	boolean archived = row.getBoolean(1);        	
        	return new UserCacheInfo(itemId, archived);
        }
        String message = NLS.bind("Found more than one contributor with userId ''{0}''", userId);
        throw new TeamRepositoryException(message);
	}
}
