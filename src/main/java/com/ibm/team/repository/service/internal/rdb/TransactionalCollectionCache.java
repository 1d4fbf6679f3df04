/*
 * Specializes the transactional cache for TransactionalCollection values. A merge waits for the
 * existing value and combines it with the new ones through TransactionalCollection.mergeValues.
 * removeElementFromAllCollections walks every cache entry and, within the given transaction,
 * replaces each collection holding the element with one that removes it.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.service.internal.ITransactionStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

public class TransactionalCollectionCache<K, I, V, C, E>
		extends
		TransactionalCache<K, I, TransactionalCollection<V>, C, E> {

	public TransactionalCollectionCache(
			Policy<K, I, TransactionalCollection<V>, C, E> policy) {
		super(policy);
	}

	@Override
	protected ValueHolder mergeValues(IFutureValue<TransactionalCollection<V>> existingValueFuture, List<ValueHolder> newValues) {
		TransactionalCollection<V> existingValue;
		try {
			// An interrupted or cancelled wait counts as a missing value, so the merge then
			// succeeds only with exactly one new value and otherwise returns null.
			existingValue = existingValueFuture.get();
		} catch (InterruptedException | CancellationException e) {
			existingValue = null;
		}
		List<TransactionalCollection<V>> collections = new ArrayList<TransactionalCollection<V>>(newValues.size());
		for (ValueHolder holder: newValues) {
			collections.add(holder.get());
		}
		TransactionalCollection<V> mergeValue = TransactionalCollection.mergeValues(existingValue, collections);
		if (mergeValue == null) {
			return null;
		}
		return new ValueHolder(mergeValue);
	}

	public void removeElementFromAllCollections(V element, ITransactionStatus status) throws TeamRepositoryException {
		Iterator<Map.Entry<I, CacheEntry>> cacheIterator = getCacheIterator();
		while (cacheIterator.hasNext()) {
			Map.Entry<I, CacheEntry> next = cacheIterator.next();
			CacheEntry ce = next.getValue();
			if (ce == null) {
				continue;
			}
			K key = ce.key;
			IFutureValue<TransactionalCollection<V>> fv = getIfPresent(key, status);
			try {
				TransactionalCollection<V> transactionalCollection = fv.get();
				if (transactionalCollection.contains(element)) {
					transactionalCollection = transactionalCollection.remove(element);
					replaceInTxn(key, transactionalCollection, status);
				}
			} catch (InterruptedException e) {
				// An interrupted read invalidates the key within the transaction instead of
				// leaving the collection unchanged.
				this.invalidateInTxn(key, status);
			}

		}
		
	}
}
