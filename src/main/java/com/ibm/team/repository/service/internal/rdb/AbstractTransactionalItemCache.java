package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ObjectSizer;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;

import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <p>Abstract class that implements most of the common logic used to create a transactional item cache.
 * <p>An instance of this class is transactional;  its internal caches are transparently
 * kept consistent with the consistent item states for each transaction.  Clients
 * interact with this instance as they would with a non-transactional cache,
 * with the exception that if an old item state is provided to {@link #get(IItemHandle, Connection, ITransactionStatus, boolean)}
 * or {@link #get(Collection, Connection, ITransactionStatus, boolean)},
 * the returned item state for the same item id might have a different item version.
 * The only way a client would know that is to verify the version using
 * {@link IItem#sameStateId(com.ibm.team.repository.common.IItem)}.  In case
 * of doubt, a client can simply call get with the {@link IItemHandle}
 * instead of the old item state.
 * @param <H> The item handle type.
 * @param <I> the item type.
 */
public abstract class AbstractTransactionalItemCache<H extends IItemHandle, I extends Item> {
	final static String EXPECTED_STATE_MSG = Messages.getServerString("AbstractTransactionalItemCache.expectedSameState"); //$NON-NLS-1$
	
	final static String TOO_MANY_HANDLES_MSG = Messages.getServerString("AbstractTransactionalItemCache.tooManyHandles"); //$NON-NLS-1$
	
	final static String TOO_FEW_HANDELS_MSG = Messages.getServerString("AbstractTransactionalItemCache.tooFewHandles"); //$NON-NLS-1$
	
	final static String EXPECTED_SAME_ITEM_MSG = Messages.getServerString("AbstractTransactionalItemCache.expectedSameItemId"); //$NON-NLS-1$
	
	final static String UNABLE_TO_FIND_MSG = Messages.getServerString("AbstractTransactionalItemCache.unableToFindType"); //$NON-NLS-1$
	
	final static String UNABLE_TO_FIND_ECLASS_MSG = Messages.getServerString("AbstractTransactionalItemCache.uanbleToFindEClass"); //$NON-NLS-1$
	
	final static String UNABLE_TO_FIND_SERVICE_MSG = Messages.getServerString("AbstractTransactionalItemCache.unableToFindMediatorService"); //$NON-NLS-1$

	/**
	 * Abstract class that implements most of the common logic used to operate the cache.
	 * <p>One of the methods that need implementation is {@link #toInternalKey(IItemHandle)}.
	 * The other is a mediator providers, which depends on the type of handles being operated upon.
	 * See {@link AbstractTransactionalItemCache.AbstractCacheHelper#serviceFor(IItemHandle)}.
	 * @param <H> The handle type to be cached.
	 * @param <I> The item state type associated with the handles.
	 */
	@SuppressWarnings("nls")
	protected static abstract class AbstractCacheHelper<H extends IItemHandle, I extends Item>
		implements TransactionalCache.Policy<H, UUID, I, Connection, Long> {
		
		/**
		 * Counters group names; per type counters are looked up on each event by item type name
		 * under the cache specific details group.
		 */
		private static final String SUMMARY_GROUP = "Item Cache Summary";
		final static String DETAILS = " Details";
		final static String ADDED = "added";
		final static String AUTOUPDATED = "autoUpdated";
		final static String MISSES = "misses";
		final static String HITS = "hits";
		final static String INVALIDATED = "invalidated";
		final static String ESTIMATED_SIZE = "estimated size";
		
		private final IComponentMetadataProviderManagerService cmpms;
		private final ConcurrentMap<IItemType, IMediatorService> mediators =
				new ConcurrentHashMap<IItemType, IMediatorService>(256);
		private final ICounterService counterService;
		private final IScalarCounter cacheAddedCounter;
		private final IScalarCounter cacheAutoUpdatedCounter;
		private final IScalarCounter cacheHitCounter;
		private final IScalarCounter cacheInvalidatedCounter;
		private final IScalarCounter cacheMissCounter;
		private final String cacheName;
		private final String DETAILS_GROUP;
		
		public AbstractCacheHelper(IComponentMetadataProviderManagerService cmpms,
				ICounterService counterService, String cacheName) {
			this.cmpms = cmpms;
			this.cacheName = cacheName;
			DETAILS_GROUP = cacheName + DETAILS;
			this.counterService = counterService;
			this.cacheAddedCounter = createScalarCounter(ADDED);
			this.cacheAutoUpdatedCounter = createScalarCounter(AUTOUPDATED);
			this.cacheHitCounter = createScalarCounter(HITS);
			this.cacheInvalidatedCounter = createScalarCounter(INVALIDATED);
			this.cacheMissCounter = createScalarCounter(MISSES);
		}
		
		/**
		 * With no counter service every counter stays null and all counting becomes a no-op.
		 */
		private IScalarCounter createScalarCounter(String facetName) {
			if (counterService == null) {
				return null;
			}
			IScalarCounter counter = counterService.createScalarCounter(
					SUMMARY_GROUP, cacheName, facetName);
			return counter;
		}
		
		private IScalarCounter createScalarCounterForType(
				H key, String facetName) {
			if (counterService == null) {
				return null;
			}
			String name = key.getItemType().getName();
			IScalarCounter counter = counterService.createScalarCounter(
					DETAILS_GROUP, name, facetName);
			return counter;
		}
		
		private IRangeCounter createRangeCounterForType(H key) {
			if (counterService == null) {
				return null;
			}
			String name = key.getItemType().getName();
			IRangeCounter counter = counterService.createRangeCounter(
					DETAILS_GROUP, name, ESTIMATED_SIZE);
			return counter;
		}

		@Override
		public void cacheAdded(H key) {
			incrementCounter(this.cacheAddedCounter, 1);
		}

		@Override
		public void cacheAutoUpdated(H key) {
			incrementCounter(this.cacheAutoUpdatedCounter, 1);
		}

		@Override
		public void cacheHit(H key) {
			incrementCounter(this.cacheHitCounter, 1);
			// The per type counter is requested anew on every hit, keyed by the handle's item type
			// name.
			IScalarCounter cacheHitCounterForType = createScalarCounterForType(key, HITS);
			incrementCounter(cacheHitCounterForType, 1);
		}

		@Override
		public void cacheInvalidated(H key) {
			incrementCounter(this.cacheInvalidatedCounter, 1);
		}

		@Override
		public void cacheMiss(H key) {
			incrementCounter(this.cacheMissCounter, 1);
			IScalarCounter cacheMissCounterForType = createScalarCounterForType(key, MISSES);
			incrementCounter(cacheMissCounterForType, 1);
		}

		private void incrementCounter(IScalarCounter counter, int count) {
			if (counterService == null) {
				return;
			}
			if (counter == null) {
				return;
			}
			counterService.incrementCounter(counter, count);
		}
		
		@Override
		public Long computeExtraInfo(H key, I value) {
			if (value == null) {
				return null;
			}
			
			long size = ObjectSizer.getSize(value);
			Long result = Long.valueOf(size);
			return result;
		}

		@Override
		public void extraInfoChanged(H key, Long oldExtraInfo, Long newExtraInfo) {
			IRangeCounter cacheCounter = createRangeCounterForType(key);
			if (cacheCounter == null) {
				return;
			}
			if (oldExtraInfo != null) {
				long size = oldExtraInfo.longValue();
				counterService.updateCounter(cacheCounter, -size);
			}
			if (newExtraInfo != null) {
				long size = newExtraInfo.longValue();
				counterService.updateCounter(cacheCounter, size);
			}
		}

		@Override
		public void computeValues(Collection<H> handles, Connection conn,
				TransactionalCache.ComputeCallback<H, I> callback)
						throws TeamRepositoryException {
			/*
			 * Handles served by a generic mediator service are grouped per
			 * generic service and fetched together; the rest are grouped
			 * per mediator service and fetched by UUID.
			 */
			Map<IGenericMediatorService, List<H>> generic = new HashMap<IGenericMediatorService, List<H>>();
			Map<IMediatorService, List<UUID>> nonGeneric = new HashMap<IMediatorService, List<UUID>>();
			for (H handle : handles) {
				IMediatorService svc = serviceFor(handle);
				IGenericMediatorService gSvc = svc.getGenericMediatorService();
				if (gSvc == null) {
					List<UUID> keyIds = nonGeneric.get(svc);
					if (keyIds == null) {
						keyIds = new ArrayList<UUID>();
						nonGeneric.put(svc, keyIds);
					}
					UUID keyId = (UUID) toInternalKey(handle);
					keyIds.add(keyId);
					continue;
				}
				
				List<H> list = generic.get(gSvc);
				if (list == null) {
					list = new ArrayList<H>();
					generic.put(gSvc, list);
				}
				list.add(handle);
			}
			
			// Ids actually returned by any fetch; every requested handle not in this set gets an
			// explicit null below so the cache records it as missing.
			Set<UUID> fetched = new HashSet<UUID>(handles.size());

			for (Map.Entry<IGenericMediatorService, List<H> > entry : generic.entrySet()) {
				IGenericMediatorService gSvc = entry.getKey();
				List<H> list = entry.getValue();
				List<Item> itemStates = genericHandleFetch(gSvc, conn, list);
				for (Item  genericItem : itemStates) {
					@SuppressWarnings("unchecked")
					I item = (I)genericItem;
					// Fetchers may return null slots for items that were not found; these are
					// skipped here and handled by the final loop.
					if (item == null) {
						continue;
					}
					// Values are made immutable and protected before being handed to the cache, so
					// shared cached states cannot be altered by callers.
					makeImmutableAndProtect(item);
					// The handle is rebuilt from the fetched state, so the cache key reflects the
					// state actually read, not the one requested.
					H handle = convertToHandle(item);
					callback.put(handle, item);
					UUID keyId = (UUID) toInternalKey(handle);
					fetched.add(keyId);
				}
			}
			
			for (Map.Entry<IMediatorService, List<UUID> > entry : nonGeneric.entrySet()) {
				IMediatorService svc = entry.getKey();
				List<UUID> ids = entry.getValue();
				Item[] itemStates = fetchByUUIDs(svc, conn, ids);
				for (int i = 0; i < itemStates.length; ++i) {
					Item  genericItem = itemStates[i];
					@SuppressWarnings("unchecked")
					I item = (I)genericItem;
					if (item == null) {
						continue;
					}
					makeImmutableAndProtect(item);
					H handle = convertToHandle(item);
					callback.put(handle, item);
					UUID keyId = (UUID) toInternalKey(handle);
					fetched.add(keyId);
				}
			}
			
			// Each requested handle that produced no state is recorded as a null value, which the
			// cache stores as a missing item.
			for(H handle: handles) {
				UUID keyId = (UUID) toInternalKey(handle);
				if (fetched.contains(keyId)) {
					continue;
				}
				callback.put(handle, null);
			}
		}
		
		/**
		 * Fetch multiple item states corresponding to some item handles served by the same
		 * generic mediator service.
		 * @param mediator The generic mediator service serving the handles.
		 * @param conn The database connection.
		 * @param itemHandles The item handles to return the item states for.
		 * @return item states corresponding to the handles; null entries are skipped.
		 * @throws TeamRepositoryException Method will throw standard exception upon error.
		 */
		protected abstract List<Item> genericHandleFetch(
				IGenericMediatorService mediator,
				Connection conn,
				List<H> itemHandles)
			throws TeamRepositoryException;
		
		/**
		 * Fetch multiple item states corresponding to some item UUIDs served by the same
		 * mediator service.
		 * @param mediator The item type custom mediator.
		 * @param conn The database connection.
		 * @param itemIds The UUIDs to return the item states for.
		 * @return item states corresponding to the UUIDs; null entries are skipped.
		 * @throws TeamRepositoryException Method will throw standard exception upon error.
		 */
		protected abstract Item[] fetchByUUIDs(
				IMediatorService mediator,
				Connection conn,
				List<UUID> itemIds)
			throws TeamRepositoryException;
		
		/**
		 * Convert an item state to an item handle.
		 * @param item The item state;  must not be null.
		 * @return The item handle, not null.
		 */
		protected abstract H convertToHandle(I item);
		
		/**
		 * Return the mediator service used to operate on this item type.
		 * @param handle The handle to be operated upon.
		 * @return The mediator service, not null.
		 * @throws InternalRepositoryException thrown if the mediator service cannot be found.
		 */
		protected IMediatorService serviceFor(IItemHandle handle)
			throws InternalRepositoryException {
			IItemType type = handle.getItemType();
			if (type == null) {
				throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_MSG, handle));
			}
			
			// Mediator services are memoised per item type; concurrent first lookups may each
			// resolve and store the same service.
			IMediatorService svc = mediators.get(type);
			if (svc != null) {
				return svc;
			}
			
			EClass cls = (EClass)type.getAdapter(EClass.class);
			if (cls == null) {
				throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_ECLASS_MSG, handle));
			}
			
			svc = cmpms.getMediatorService(cls);
			if (svc == null) {
				throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_SERVICE_MSG, handle));
			}
			
			mediators.put(type, svc);
			return svc;
		}
		
		/**
		 * Make the given item immutable and protected.
		 * @param item The item to make immutable and protected; null is ignored.
		 */
		protected void makeImmutableAndProtect(IItem item) {
			if (item == null) {
				return;
			}
			item.makeImmutable();
			item.protect();
		}
	}
	
	protected final ITransactionalCache<H, I, Connection> cache;
	
	protected final AbstractCacheHelper<H, I> helper;
	
	protected AbstractTransactionalItemCache(AbstractCacheHelper<H, I> helper) {
		this.helper = helper;
		this.cache = new TransactionalCache<H, UUID, I, Connection, Long>(helper);
	}
	
	/**
	 * Retrieve an item state from the cache.
	 * @param handle The item handle whose item state is to be looked up.
	 * @param conn Opaque connection handle to be used to fetch underlying data from the database.
	 * @param curTxnStatus The current transaction status if the caller is operating
	 *   inside a transaction;  null if outside a transaction.
	 * @param makeCopy <code>true</code> indicates the item state returned
	 * to the client should be a mutable deep copy.
	 * @return The correct immutable/protected item state stored in the cache.
	 * If <code>makeCopy</code> is <code>true</code> then the item state
	 * is a mutable deep copy of the item in the cache.
	 * @exception TeamRepositoryException The parent class of all other repository exceptions.
	 */
	public I get(H handle, Connection conn, ITransactionStatus curTxnStatus, boolean makeCopy)
			throws TeamRepositoryException {
		// A handle carrying a full state is replaced by a handle derived from that state, so the
		// lookup uses the cache's own view of the item.
		if (handle.hasFullState()) {
			@SuppressWarnings("unchecked")
			I item = (I)handle.getFullState();
			handle = helper.convertToHandle(item);
		}
		I value;
		// A cancelled cached computation is retried with a fresh lookup until a value or a
		// different exception results.
		do {
			Future<I> fV = cache.get(handle, conn, curTxnStatus);
			try {
				value = getValue(fV);
			} catch (CancellationException e) {
				// The cached computation was cancelled; look it up again
				continue;
			}
			if (makeCopy) {
				value = makeCopy(value);
			}
			return value;
		} while (true);
	}
	
	/**
	 * Retrieve an item state from the cache if present.
	 * <p>
	 * Note:  If the method returns null, that can either mean the associated item state
	 * was not present in the cache or the cached item state was not found.
	 * Clients of this method can take advantage if they wish;  otherwise they
	 * should just use the {@link #get(IItemHandle, Connection, ITransactionStatus, boolean)}
	 * method. 
	 * @param handle The item handle whose item state is to be looked up.
	 * @param curTxnStatus The current transaction status if the caller is operating
	 *   inside a transaction;  null if outside a transaction.
	 * @param makeCopy <code>true</code> indicates the item state returned
	 * to the client should be a mutable deep copy.
	 * @return The correct immutable/protected item state stored in the cache
	 * if the entry is present.  null if the entry is not present or if the
	 * entry is present but represents a missing item.
	 * If <code>makeCopy</code> is <code>true</code> then the item state
	 * is a mutable deep copy of the item in the cache.
	 * @exception TeamRepositoryException The parent class of all other repository exceptions.
	 */
	public I getIfPresent(H handle, ITransactionStatus curTxnStatus, boolean makeCopy)
			throws TeamRepositoryException {
		if (handle.hasFullState()) {
			@SuppressWarnings("unchecked")
			I item = (I)handle.getFullState();
			handle = helper.convertToHandle(item);
		}
		Future<I> fV = cache.getIfPresent(handle, curTxnStatus);
		// Only completed, uncancelled results are returned, so this call never blocks on a pending
		// fetch.
		if (fV == null || (! fV.isDone()) || fV.isCancelled()) {
			return null;
		}
		I value;
		try {
			value = getValue(fV);
		} catch (CancellationException e) {
			// Treat a cancelled entry as not present
			return null;
		}
		if (makeCopy) {
			value = makeCopy(value);
		}
		return value;
	}
	
	/**
	 * Retrieve item states from the cache.
	 * <p>
	 * If only a single handle is passed in, then {@link #get(IItemHandle, Connection, ITransactionStatus, boolean)}
	 * will be called.
	 * 
	 * @param handles The collection of item handles whose item states are to be looked up.
	 * @param conn Opaque connection handle to be used to fetch underlying data from the database.
	 * @param curTxnStatus The current transaction status if the caller is operating
	 *   inside a transaction;  null if outside a transaction.
	 * @param makeCopy <code>true</code> indicates the item states returned
	 * to the client should be a mutable deep copy.
	 * @return A collection of item states, where and i<sup>th</sup> state
	 * corresponds to the i<sup>th</sup> item handle.
	 * If <code>makeCopy</code> is <code>true</code> then the item states
	 * are mutable deep copy of the items in the cache.
	 * @exception TeamRepositoryException The parent class of all other repository exceptions.
	 */
	public ArrayList<I> get(Collection<? extends H> handles, Connection conn,
			ITransactionStatus curTxnStatus, boolean makeCopy)
			throws TeamRepositoryException {
		ArrayList<I> results = new ArrayList<I>();
		if (handles == null || handles.isEmpty()) {
			return results;
		}
		results.ensureCapacity(handles.size());
		// A single handle goes through the single item path, which retries cancelled lookups
		// itself.
		if (handles.size() == 1) {
			H handle = handles.iterator().next();
			I item = get(handle, conn, curTxnStatus, makeCopy);
			results.add(item);
			return results;
		}
		
		List<H> stillNeeded = new ArrayList<H>(handles.size());
		for (H handle : handles) {
			if (handle.hasFullState()) {
				@SuppressWarnings("unchecked")
				I item = (I)handle.getFullState();
				handle = helper.convertToHandle(item);
			}
			stillNeeded.add(handle);
		}
		Map<UUID, I> items = new HashMap<UUID, I>();
		// Each pass fetches only handles whose futures were missing or cancelled; states from
		// earlier passes stay in the map and are checked for agreement.
		do {
			stillNeeded = innerGet(stillNeeded, conn, curTxnStatus, items, makeCopy);
		} while (stillNeeded != null && !stillNeeded.isEmpty());
		
		// Results follow the original handle order, and duplicate handles share one fetched state.
		for (H handle : handles) {
			UUID keyId = helper.toInternalKey(handle);
			I item = items.get(keyId);
			results.add(item);
		}
		
		return results;
	}
	
	protected List<H> innerGet(Collection<? extends H> handles, Connection conn,
			ITransactionStatus curTxnStatus,
			Map<UUID, I> itemStates,
			boolean makeCopy)
			throws TeamRepositoryException {
		List<H> stillNeeded = null;
		List<? extends Future<I>> futureValues = cache.get(handles, conn, curTxnStatus);
		Iterator<? extends H> handleItr = handles.iterator();
		Iterator<? extends Future<I>> futureItr = futureValues.iterator();
		// Handles and futures are paired by position; the cache must return exactly one future per
		// handle, which is checked after the loop.
		while (handleItr.hasNext() && futureItr.hasNext()) {
			H handle = handleItr.next();
			Future<I> future = futureItr.next();
			if (future != null) {
				try {
					I itemState = getValue(future);
					UUID keyId = helper.toInternalKey(handle);
					I previouslyFetched = itemStates.get(keyId);
					boolean mismatch = false;
					if (itemState == null) {
						if (previouslyFetched != null) {
							mismatch = true;
						}
					} else {
						validateFetchedState(handle, itemState);
						if (previouslyFetched != null) {
							// A repeat of the same id with the same state is skipped; the same id
							// with a different state, or a state and a null, is an error.
							if (previouslyFetched.sameStateId(itemState)) {
								continue;
							}
							mismatch = true;
						}
					}
					if (mismatch) {
						throw new InternalRepositoryException(
								NLS.bind(EXPECTED_STATE_MSG, handle,
									new Object[] {previouslyFetched, itemState}));
					}
					if (makeCopy) {
						itemState = makeCopy(itemState);
					}
					itemStates.put(keyId, itemState);
					continue;
				} catch (CancellationException e) {
					// Cancelled entry; the handle is fetched again on the next pass
					future = null;
				}
			}
			if (stillNeeded == null) {
				stillNeeded = new ArrayList<H>();
			}
			stillNeeded.add(handle);
		}
		if (handleItr.hasNext()) {
			throw new InternalRepositoryException(
					TOO_MANY_HANDLES_MSG);
		}
		// More futures than handles means the positional pairing was broken.
		if (futureItr.hasNext()) {
			throw new InternalRepositoryException(
					TOO_FEW_HANDELS_MSG);
		}
		return stillNeeded;
	}
	
	protected void validateFetchedState(H handle, I itemState)
			throws InternalRepositoryException {
		if (handle.getItemType() != itemState.getItemType()) {
			throw new InternalRepositoryException("Item types don't match " + handle.getItemType() //$NON-NLS-1$
					+ " and " + itemState.getItemType());  //$NON-NLS-1$
		}
		if (! itemState.sameItemId(handle)) {
			throw new InternalRepositoryException(
					NLS.bind(EXPECTED_SAME_ITEM_MSG, handle,
						new Object[] {itemState}));
		}
	}
	
	/**
	 * The cause of a failed computation is rethrown as is when it is unchecked or a repository
	 * exception; any other checked cause is wrapped.
	 */
	protected I getValue(Future<I> fv) throws TeamRepositoryException {
		try {
			I value = fv.get();
			return value;
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			try {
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
		} catch (InterruptedException e) {
			// An interrupted wait becomes a repository exception; the thread's interrupt flag is
			// not restored.
			throw new InternalRepositoryException(e);
		}

	}
	
	/**
	 * Make a copy of the item state
	 * @param value The item state;  may be null
	 * @return a mutable deep copy of the item state, or null if the item state is null.
	 */
	@SuppressWarnings("unchecked")
	protected I makeCopy(I value) {
		if (value == null) {
			return null;
		}
		
		// The copy is a persistent deep copy, so the result is mutable and independent of the
		// cached state.
		EObject eObject = (EObject)value;
		eObject = ItemEmfUtils.copyPersistent(eObject);
		value = (I) eObject;
		return value;
	}
}
