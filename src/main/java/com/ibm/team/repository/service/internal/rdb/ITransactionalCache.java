package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.service.internal.ITransactionStatus;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Cache keyed by K with values of type V, loaded using a context C. Reads and invalidations are
 * scoped to the transaction given by the status.
 */
public interface ITransactionalCache<K, V, C> {
	
	/**
	 * Fetches item from cache or from backend in context.
	 * If in active transaction, fetch will be cached in the transaction
	 * Fetch will join a concurrent fetch or be queued for fetching in via the task listener.
	 * 
	 * @param key
	 * @param context
	 * @param txnStatus
	 * @return future to get value
	 * @throws TeamRepositoryException
	 */
	Future<V> get(K key, C context, ITransactionStatus txnStatus) throws TeamRepositoryException;
	
	/**
	 * Fetch multiple.  See {@link #get(Object, Object, ITransactionStatus)}.
	 * 
	 * @param keys
	 * @param context
	 * @param txnStatus
	 * @return list of futures to get each value
	 */
	List<Future<V>> get(Collection<? extends K> keys, C context, ITransactionStatus txnStatus) throws TeamRepositoryException;

	/**
	 * Get it only if it's in the cache, otherwise null.
	 * 
	 * @param key
	 * @param txnStatus
	 * @return non-null value, or null
	 */
	IFutureValue<V> getIfPresent(K key, ITransactionStatus txnStatus) throws TeamRepositoryException;

	
	/**
	 * invalidate mapping for key after transaction commit or rollback
	 * @param key
	 * @param txnStatus
	 */
	void invalidateInTxn(K key, ITransactionStatus txnStatus);
	
	/**
	 * replace mapping for key after transaction commit
	 * @param key
	 * @param txnStatus
	 */
	void replaceInTxn(K key, V value, ITransactionStatus txnStatus);
	
	/**
	 * Predicate used to select the keys to invalidate in bulk.
	 */
	interface KeyMatcher<K> {
		boolean matches(K key);
	}

	/**
	 * Remove all mappings for all keys that match matcher.
	 * 
	 * @param matcher
	 * @param txnStatus
	 */
	void invalidateInTxnIfMatching(KeyMatcher<K> matcher, ITransactionStatus txnStatus);

	/**
	 * Invalidate in the transaction the first mapping whose value equals element.
	 * 
	 * @param element
	 * @param status
	 */
	void removeElement(V element, ITransactionStatus status) throws TeamRepositoryException;
}
