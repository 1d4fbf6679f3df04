package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.FutureValue;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.ITransactionStatus.MemoryAnchor;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A generic cache that supports transactional invalidation of its cached entries.
 * 
 * @param <K> The key
 * @param <I> The key converted into something that translates well into a {@link Map}
 * @param <V> The value
 * @param <C> The context
 * 
 * @param <E> The extra info that is computed for each cached entry, and is associated with that entry as long as that entry is completely globally valid
 */
public class TransactionalCache<K, I, V, C, E> implements ITransactionalCache<K, V, C> {
    static final String NEED_KEY_MSG = Messages.getServerString("TransactionalCache.needTheKey"); //$NON-NLS-1$
    static final String NEED_INTERNAL_KEY_MSG = Messages.getServerString("TransactionalCache.needInternalKey"); //$NON-NLS-1$
    static final String NEED_TX_STATUS_MSG = Messages.getServerString("TransactionalCache.needTxStatus"); //$NON-NLS-1$
    static final String MUST_BE_IN_TX_MSG = Messages.getServerString("TransactionalCache.mustBeInTx"); //$NON-NLS-1$
    static final String REPLACE_VALUE_IN_TX_MSG = Messages.getServerString("TransactionalCache.mustNotReplaceValue"); //$NON-NLS-1$
    static final String NEED_MATCHER_MSG = Messages.getServerString("TransactionalCache.needMatcher"); //$NON-NLS-1$
    static final String CLASS_TO_STRING = "CacheEntry[key='"; //$NON-NLS-1$
    static final String FUTURE_VALUE = "';futureValue="; //$NON-NLS-1$
    static final String EXTRA_INFO = ";extraInfo="; //$NON-NLS-1$
    static final String HEAD = ";head->"; //$NON-NLS-1$
    static final String OPEN_BRACKET = "["; //$NON-NLS-1$
    static final String CLOSE_ARROW = "]->";//$NON-NLS-1$
    static final String NULL = "null]";//$NON-NLS-1$
    
    /**
     * The status of a transaction that requested a value for a cache entry.
     */
    private enum EntryStatus {
        VALID(true), // The entry is fully valid
        VALID_BUT_DIRTY(true), // The entry is not correct (has failed transactions in it) but has something that is valid
        GLOBALLY_INVALID(false),  // The entry is not valid any longer (another, successful transaction invalidated it)
        LOCALLY_INVALID(false); // The entry has been invalidated by the current transaction, which has to use its own value
        
        private final boolean valid;
        
        EntryStatus(boolean valid) {
            this.valid = valid;
        }
        
        public boolean isValid() {
            return valid;
        }
        
    };
    
    /**
     * The policy that an instance of a {@link TransactionalCache} must follow
     */
    public interface Policy<K, I, V, C, E> {
        
        /**
         * Convert a Key into something that will translate into an internal {@link Map}
         * @param key the key.  Note that <code>null</code> will be handled by {@link TransactionalCache}
         * and should not be provided to {@link Policy#toInternalKey(java.lang.Object)}
         * @return the internal representation of that key.  Cannot be <code>null</code>
         * @remarks think about the case when K is a {@link String}
         */
        I toInternalKey(K key);
        
        /**
         * Compute the value for a specific key
         * @param key the key, will not be <code>null</code>
         * @param context the context, can be <code>null</code>
         * @return the computed value, cannot be <code>null</code>
         * @throws TeamRepositoryException
         */
        V computeValue(K key, C context) throws TeamRepositoryException;
        
        /**
         * Compute values for a series of keys.
         * @param keys The keys, will not be empty.  None of them will be <code>null</code>
         * @param context the context, can be <code>null</code>
         * @param callback the API that is used to provide the requested values
         * @throws TeamRepositoryException
         */
        void computeValues(Collection<K> keys, C context, ComputeCallback<K,V> callback) throws TeamRepositoryException;
        
        /**
         * Compute the extra info for a particular key-value pair once that pair has been computed.  This method is not
         * required to be a pure-function, and will be invoked once per key each time the cached value for that key is automatically
         * brought up to date.  But it is promised that it will not be invoked repeatedly or simultaneously with the same K & V
         * @param key
         * @param value
         * @return the extra info or <code>null</code>
         */
        E computeExtraInfo(K key, V value);
        
        // FIXME - do we need to provide the extra info computation with the TransactionalCache, so that it can collect multiple separate pieces of information?
        
        // Event APIs
        /** The specified key has been invalidated.  This method will <em>not</em> be invoked when a value
         * for a key has not been computed, only when a pre-existing value for that key has been invalidated. */
        void cacheInvalidated(K key);
        /** The specified key did not have a value in the cache, and one had to be computed */
        void cacheMiss(K key);
        /** A request for the specified key was satisfied by the cache */
        void cacheHit(K key);
        /** A request for a value has been stored into the cache.  In other words we had a cache miss, and we computed that value, and stored it. */
        void cacheAdded(K key);
        /** A value that was previously invalid was automatically brought up to date.  In other words
         * all outstanding transactions that were invalidating the old value have been committed.
         */
        void cacheAutoUpdated(K key);
        /** the extraInfo for a specific key has changed.  The old extra info is provided.
         * Note that the extra info can also change to <code>null</code> if the entry is invalidated.
         */
        void extraInfoChanged(K key, E oldExtraInfo, E newExtraInfo);
    }
    
    public interface ComputeCallback<K,V> {
        void put(K key, V value);
    }
    
    /**
     * An Invalidation Matcher is a helper class with two roles: to hold onto a weak reference
     * to the txn that requested that the invalidation occurred in case that txn is cancelled.
     * It is also used to hold onto a chain of invalidators
     * @param <K> the original key type
     */
    private static class InvalidationMatcher<K> {
        protected final ITransactionalCache.KeyMatcher<K> matcher;
        protected final ITransactionStatus status;
        protected final InvalidationMatcher<K> next;
        
        private final MemoryAnchor<InvalidationMatcher<K>> anchor;
        
        public InvalidationMatcher(KeyMatcher<K> matcher, ITransactionStatus status, InvalidationMatcher<K> next, ReferenceQueue<Object> queue) {
            this.matcher = matcher;
            this.status = status;
            this.next = next;
            // The anchor joins the global queue, so scrub() rebuilds the matcher list once an
            // anchored transaction is gone.
            this.anchor = status.createMemoryAnchor(this, queue);
        }
    }
    
    /**
     * An Invalidator holds onto the value that should be used for a transaction that has invalidated
     * the corresponding cache entry, and is a chain of all transactions that have invalidated that entry
     */
    private class Invalidator {
        static final String CLASS_TO_STRING = "Invalidator[txn="; //$NON-NLS-1$
        static final String VALUE = ";valueInTxn='"; //$NON-NLS-1$
        static final String CLOSE = "']";//$NON-NLS-1$
        
        public final ITransactionStatus txn;
        public final ValueHolder valueInTxn;
        public final Invalidator next;
        
        public final MemoryAnchor<K> txnMemoryAnchor;
        
        public Invalidator(K key, ValueHolder valueInTxn, ITransactionStatus txn, Invalidator next) {
            this.txn = txn;
            this.valueInTxn = valueInTxn;
            this.next = next;
            // The anchor's context is the key, which lets scrub() find and clean this entry when
            // the transaction is collected.
            this.txnMemoryAnchor = this.txn.createMemoryAnchor(key, referenceQueue);
        }
        
        public Invalidator(Invalidator cloneThis, Invalidator newNext) {
            this.txn = cloneThis.txn;
            this.valueInTxn = cloneThis.valueInTxn;
            this.next = newNext;
            this.txnMemoryAnchor = cloneThis.txnMemoryAnchor;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(CLASS_TO_STRING).append(txn).append(VALUE).append(valueInTxn).append(CLOSE);
            return sb.toString();
        }
        
        public Invalidator clean(boolean keepSuccessful) throws InterruptedException {
            Invalidator newNext = null;
            if(next != null) {
                newNext = next.clean(keepSuccessful);
            }
            if(txn.isDone()) {
                if(!keepSuccessful) {
                    // Already processed, only keep failed or still-potentially active txns
                    return newNext;
                }
                // This will return immediately, because isDone() returned true
                Boolean txnSucceeded = txn.get();
                if(txnSucceeded == Boolean.FALSE)
                    return newNext; // already processed, this one has failed, remove it
            }
            
            // The list is shared and immutable, so an unchanged tail lets this node be reused
            // instead of copied.
            if(next == newNext) {
                // As an optimization, if the next hasn't changed
                // then return ourselves instead of creating another copy
                // of ourself
                return this;
            }
            Invalidator inv = new Invalidator(this, newNext);
            return inv;
        }
        
        public Invalidator copyExcept(ITransactionStatus exceptThis) {
            Invalidator newNext = null;
            if(next != null) {
                newNext = next.copyExcept(exceptThis);
            }
            // Identity match: the transaction's older invalidator is removed so that the new one
            // put at the head replaces it instead of adding a duplicate.
            if(txn == exceptThis) {
                return newNext;
            }
            if(next == newNext) {
                // As an optimization, if the next hasn't changed
                // then return ourselves instead of creating another copy
                // of ourself
                return this;
            }
            Invalidator inv = new Invalidator(this, newNext);
            return inv;
        }
    }
    
    /**
     * The rule is that, if the referent of the present SoftReference is non-null and not enqueued,
     * then it is the current FV representing that cached entry.  If an FV is replaced, the corresponding
     * entry should also be replaced (if anyone else is racing, and replaces the entry, those racers will
     * have to deal with sorting that out).  If the referent is non null and enqueued we know that we
     * should no longer do anything with any linked FV
     */
    private class FVReference extends SoftReference<IFutureValue<V>> {
        static final String CLASS_TO_STRING = "FVReference[key="; //$NON-NLS-1$
        static final String MAY_HAVE_FUTURE = ";mayHaveAFuture="; //$NON-NLS-1$
        static final String IN_QUEUE = ";isEnqueued="; //$NON-NLS-1$
        static final String REF = ";ref="; //$NON-NLS-1$
        static final String CLOSE = "]";//$NON-NLS-1$
        
        public final K key;
        
        
        // This field needs to be volatile, because it may be read, but not written, outside a lock
        // However, making it volatile means that writes to it (while locked) will force writes all the way to main memory,
        // So references are cached lock free if possible
        private volatile boolean mayHaveAFuture;
        
        public FVReference(K key, IFutureValue<V> future) {
            // A null future is stood in for by an always-cancelled holder, because a soft
            // reference to null could not tell "no value" apart from "value collected".
            super(future == null ? new UnknownValueHolder() : future, referenceQueue);
            this.key = key;
            this.mayHaveAFuture = (future != null);
        }
        
        public boolean hasAFuture() {
            if(mayHaveAFuture) {
                // Once the reference is enqueued or cleared, the flag is turned off for good, so
                // later checks skip the reference entirely.
                if(isEnqueued()) {
                    mayHaveAFuture = false;
                    return false;
                }
                
                if(get() == null) {
                    mayHaveAFuture = false;
                    return false;
                }
                
                return true;
            }
            return false;
        }
        
        @Override
        public void clear() {
            super.clear();
            this.mayHaveAFuture = false;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(CLASS_TO_STRING).append(key).append(MAY_HAVE_FUTURE).append(mayHaveAFuture).append(IN_QUEUE).append(isEnqueued()).append(REF).append(get()).append(CLOSE);
            return sb.toString();
        }
    }
    
    /**
     * A CacheEntry represents, with no synchronization, the finest grained
     * state of the <code>Cache</code>.  Everything within a CacheEntry is immutable,
     * and the internals of a CacheEntry can not be changed, only
     * that CacheEntry can go away.  New CacheEntry instances
     * are created when necessary, as described below
     */
    protected class CacheEntry {
        /**
         * The key for this CacheEntry, which must be the key in the underlying Map
         * that points to this CacheEntry.  Immutable
         */
        protected final K key;

        /**
         * The (possibly null) future value for this cache entry, corresponding to
         * this cache entry's key.  Immutable, except (possibly) for the state of the corresponding {@link IFutureValue}
         */
        protected final FVReference futureValue;
        
        /**
         * The linked list of Invalidators that have `gotten' this cache entry.
         * The list is immutable, and a new list is created when necessary to add/remove
         * a transaction.  Note: the list itself
         * can be shared between multiple instances of CacheEntry
         */
        protected final Invalidator head;
        
        protected final E extraInfo;
        
        /**
         * Represents a new CacheEntry with no invalidations
         * @param key The corresponding key in the Map containing this CacheEntry.  Must not be <code>null</code>
         * @param futureValue The future value, can be <code>null</code>
         * @param extraInfo the extra info computed for this key/future pair
         */
        public CacheEntry(K key, IFutureValue<V> futureValue, E extraInfo) {
            this.key = key;
            this.futureValue = new FVReference(key, futureValue);
            this.head = null;
            this.extraInfo = extraInfo;
        }
        
        /**
         * Copies the given entry with a new, not yet done, future value and no extra info
         */
        public CacheEntry(CacheEntry ce, IFutureValue<V> futureValue) throws InterruptedException {
            // A done future here would skip the computation path that fills in extra info, so only
            // pending futures are accepted.
            if(futureValue != null && futureValue.isDone())
                throw new IllegalArgumentException();
            this.key = ce.key;
            this.futureValue = new FVReference(key, futureValue);
            this.head = ce.copyInvalidators(false); // drop invalidators from finished transactions
            this.extraInfo = null;
        }
        
        public CacheEntry(CacheEntry ce) throws InterruptedException {
            this.key = ce.key;
            this.head = ce.copyInvalidators(true); // keep invalidators from successful transactions
            this.futureValue = ce.futureValue;
            this.extraInfo = ce.extraInfo;
        }

        /**
         * Represents a new CacheEntry with an invalidation from a transaction
         * @param key The corresponding key in the Map containing this CacheEntry.  Must not be <code>null</code>
         * @param curTxnStatus The status of the transaction that will be used
         * as the cover-your-tail invalidator
         * @param futureInTxn The future that the txn will use in place of the normal value
         */
        public CacheEntry(K key, ITransactionStatus curTxnStatus, ValueHolder futureInTxn) {
            this.key = key;
            this.futureValue = new FVReference(key, null);
            this.head = new Invalidator(key, futureInTxn, curTxnStatus, null);
            this.extraInfo = null;
        }

        /**
         * Copies the given entry, putting an invalidator for the transaction in front of
         * the other transactions' invalidators
         */
        public CacheEntry(CacheEntry ce, ITransactionStatus curTxnStatus, ValueHolder futureInTxn) {
            Invalidator rest = ce.head == null ? null : ce.head.copyExcept(curTxnStatus);
            this.key = ce.key;
            this.futureValue = ce.futureValue;
            this.head = new Invalidator(key, futureInTxn, curTxnStatus, rest);
            this.extraInfo = ce.extraInfo;
        }
        
        /**
         * Utility for building a CacheEntry from its parts
         */
        private CacheEntry(K key, FVReference futureValue, Invalidator head, E extraInfo) {
            this.key = key;
            this.futureValue = futureValue;
            this.head = head;
            this.extraInfo = extraInfo;
        }
        
        public CacheEntry(CacheEntry ce, E extraInfo) {
            this.key = ce.key;
            this.futureValue = ce.futureValue;
            this.head = ce.head;
            this.extraInfo = extraInfo;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(CLASS_TO_STRING).append(key.toString()).append(FUTURE_VALUE).append(futureValue.toString()).append(EXTRA_INFO).append(extraInfo);
            sb.append(HEAD);
            for(Invalidator inv = this.head;inv!= null;inv=inv.next) {
                sb.append(OPEN_BRACKET).append(inv.toString()).append(CLOSE_ARROW);
            }
            sb.append(NULL);
            return sb.toString();
        }
        
        // Internally used APIs
        
        /**
         * INTERNAL - Copy the Invalidators from this entry, minus the failed transactions and possibly the successful transactions
         * @param keepSuccessful If <code>false</code>, the invalidators of all finished transactions are removed from the copy.  Note that this is
         * something of a dangerous idea, but is something that TransactionalCache will control, to make sure that the appropriate
         * matching goes on 
         * @return the head of the linked list of Invalidators
         * @throws InterruptedException
         */
        private Invalidator copyInvalidators(boolean keepSuccessful) throws InterruptedException {
            if(head == null)
                return null;
            return head.clean(keepSuccessful);
        }
        
        // Public APIs
        public IFutureValue<V> getFuture() {
            if(futureValue == null)
                return null;
            IFutureValue<V> result = futureValue.get();
            return result;
        }
        
        public E getExtraInfo() {
            return extraInfo;
        }
        
        /**
         * API that the TransactionalCache uses to get back the future for a particular CacheEntry, when the corresponding
         * status is EntryStatus.LOCALLY_INVALID
         * @param curTxnStatus
         * @return
         */
        public IFutureValue<V> getLocalFuture(ComputeTask task, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
            // Only a live transaction that appears in this entry's invalidator list may ask for
            // its local value; anything else is a caller error.
            if(curTxnStatus == null || curTxnStatus.isDone())
                throw new IllegalArgumentException();
            
            Invalidator inv = head;
            for(;inv != null;inv = inv.next) {
                if(inv.txn == curTxnStatus) {
                    break;
                }
            }
            if(inv == null)
                throw new IllegalArgumentException();
            
            // A null held value means the transaction invalidated the entry without supplying a
            // replacement, so it must compute its own.
            IFutureValue<V> fV = inv.valueInTxn;
            if(fV != null) {
                policy.cacheHit(key);
                return fV;
            }
            
            policy.cacheMiss(key);
            if(task != null) {
                // The task is returned but never stored in the map, so the transaction's local
                // value is recomputed on every lookup.
                task.compute(key, context);
                return task;
            }
            
            return null;
        }
        
        public EntryStatus getEntryStatus(ITransactionStatus curTxnStatus) throws InterruptedException {
            // NOTE: curTxnStatus can be null, and this code gives reasonable results in that case, leaving that test up to the caller

            // We don't need to synchronize here because we know that
            // no-one else can possibly mutate this list.  The only thing
            // that can happen is that someone else who has a reference to
            // a much newer version of this list can remove something from
            // an older version of the list
            
            if(head == null)
                return EntryStatus.VALID;

            boolean hasFailedTxns = false; // Do we have any failed txns that completely invalidate this cache entry?
            boolean globallyInvalid = false; // Do we have any committed txns?
            
            Invalidator inv = head;
            for(;inv != null;inv = inv.next) {
                ITransactionStatus status = inv.txn;
                
                // This transaction's own invalidation outranks every other state, so the scan
                // stops at the first match.
                if(status == curTxnStatus) {
                    // TODO - do we need to check the txn valueInTxn?
                    return EntryStatus.LOCALLY_INVALID;
                }
                
                // A done transaction that is neither cancelled nor failed counts as committed,
                // including a null result, so ambiguous outcomes err toward invalidating.
                if(status.isDone(true)) { // Look at all done transactions, so we don't have to worry about racing with doom
                    if(status.isCancelled()) {
                        hasFailedTxns = true;
                    } else {
                        Boolean txnSucceeded = status.get();
                        if(txnSucceeded == Boolean.TRUE)
                            globallyInvalid = true;
                        else if(txnSucceeded == Boolean.FALSE)
                            hasFailedTxns = true;
                        else
                            globallyInvalid = true;
                    }
                }
            }
            // Any committed invalidator makes the shared value stale, even if other invalidators
            // failed.
            if(globallyInvalid)
                return EntryStatus.GLOBALLY_INVALID;
            if(hasFailedTxns)
                return EntryStatus.VALID_BUT_DIRTY;
            return EntryStatus.VALID;
        }
        
        public InvalidatorsReport analyzeInvalidators() throws InterruptedException {
            InvalidatorsReport report = new InvalidatorsReport();
            boolean sawNullValue = false; // saw a transaction that didn't change the underlying shared value
            List<ValueHolder> successfulValues = new LinkedList<ValueHolder>();
            
            Invalidator inv = head;
            for(;inv != null;inv = inv.next) {
                ITransactionStatus status = inv.txn;
                // Never get anything that's not done
                if(status.isDone()) {
                    // This will return immediately, because isDone() returned true
                    Boolean txnSucceeded = status.get();
                    if(txnSucceeded == Boolean.TRUE) {
                        report.numSuccessful++;
                        ValueHolder futureValue = inv.valueInTxn;
                        if(futureValue != null) {
                            successfulValues.add(futureValue);
                        } else {
                            sawNullValue = true;
                        }
                    } else if(txnSucceeded == Boolean.FALSE) {
                        // Already processed, this one has failed
                        report.numFailed++;
                    } else {
                        // this was treated like a successful transaction elsewhere, so let's do that here too
                        report.numSuccessful++;
                        sawNullValue = true;
                    }
                } else {
                    report.numActive++;
                }
            }
            
            // Once any successful transaction left no value, the shared value cannot be rebuilt
            // from the invalidators, so no merge is tried.
            if(!sawNullValue) {
                // If we saw a null transaction, then there's no point computing
                // the corresponding value
                IFutureValue<V> future = getFuture();
                if(future != null) {
                    report.fV = mergeValues(future, successfulValues);
                }
            }
            return report;
        }

        /**
         * INTERNAL - this should only be invoked on the owner CacheEntry, it returns new CacheEntry instances
         * but does not change itself
         * @return the CE represented by `this` excluding the dead or still-valid transactions,
         *         or <code>null</code> if no valid entry can be formed
         * @throws InterruptedException 
         */
        public CacheEntry clean() throws InterruptedException {
            InvalidatorsReport report = analyzeInvalidators();
    
            // We should create a newEntry (or null)
            // under the following circumstances.
            // 1. If there were any successful transactions
            //    since this is absolutely the best chance we'll get
            //    to clean up and finalize all of the
            //    successful transaction values
            // 2. If something else should tell us to do so
            //    Specifically this would be if, as the cache
            //    creates and updates cache entries, that separately
            //    it also keeps a list of CE who've had all their
            //    transactions end.  There could have been a CAS loop
            //    that noticed that everything was finished across
            //    another array element, and also marking that this
            //    CacheEntry should be cleaned, because if this didn't
            //    happen it would never happen, except if someone else
            //    does an update on the array
            
            if(report.numSuccessful > 0) {
                // All invalidators are finished, so the merged value, if any, becomes a clean
                // entry with no invalidators.
                if(report.numActive == 0) {
                    // Easy case, we have a finished value to set into a new CacheEntry
                    // TODO - we could have a marker put in the cache, so that as another
                    //        key is queried from the map, we could force that to clean
                    //        as we query.  Something that will scrub the colls-cache
                    //        from time to time
                    
                    if(report.fV == null) { // This can happen if all of our successful transactions only provided null values, or multiple differing values that couldn't be merged
                        return null;
                    }
                    
                    // the future value is not null, so we need to compute the extra info after filtering through all of the pending invalidations
                    V v = report.fV.get();
                    E extraInfo = policy.computeExtraInfo(key, v);
                    
                    CacheEntry newEntry = new CacheEntry(key, report.fV, extraInfo);
                    return newEntry;
                } else {
                    // Keep the Invalidators of the successful and still active transactions,
                    // dropping only the failed ones
                    FVReference fV = new FVReference(key, null); // drop the futureValue, since it's been invalidated
                    Invalidator newHead = copyInvalidators(true);
                    E newExtraInfo = null;
                    CacheEntry newEntry = new CacheEntry(key, fV, newHead, newExtraInfo);
                    return newEntry;
                }
            }
            
            // The trick is to create a newEntry if and only if
            // te following two conditions are satisfied:
            // 1. We can't create a newEntry if there are any
            //    currently-valid values stored in the futureValue
            //    which must continue to live on, so the futureValue
            //    must be nulled out if the corresponding object is
            //    still reachable
            // 2. We can't create a newEntry with the same contents
            
            // First see what changes we might want to make
            boolean mustKeepEntry = false;
            Invalidator newHead = null;
            if(report.numActive > 0) {
                mustKeepEntry = true;
                if(report.numFailed > 0)
                    newHead = copyInvalidators(true);
                else
                    newHead = head;
            }
            
            FVReference fVRef = this.futureValue;
            E newExtraInfo = this.extraInfo;
            // A live future must be kept, so the entry stays even when every transaction is
            // finished.
            if(fVRef.hasAFuture()) {
                mustKeepEntry = true;
            } else if(mustKeepEntry && fVRef.isEnqueued()) {
                // Drop the futureValue, since that entry is now gone
                fVRef = new FVReference(key, null);
                newExtraInfo = null; // this must follow the future value
            }
            
            if(!mustKeepEntry) {
                // Don't need a newEntry, this cache entry is useless
                // All of the transactions are dead, and the object
                // no longer exists
                return null;
            }
            
            // An entry that is unchanged is returned as it is, so the caller skips the map write
            // and sends no event.
            if(fVRef == this.futureValue && newHead == this.head) {
                // As an optimization, we don't want to create an extraneous newEntry
                // since there's no harm in leaving the old one around
                return this;
            }
            
            CacheEntry newEntry = new CacheEntry(key, fVRef, newHead, newExtraInfo);
            return newEntry;
        }
    }
    
    /**
     * A Class used to hold onto the mutable fields of a CacheEntry during a cleaning operation
     */
    protected class InvalidatorsReport {
        int numActive = 0;
        int numFailed = 0;
        int numSuccessful = 0;
        ValueHolder fV = null;
    }
    
    /**
     * A Callable that will always return <code>true</code>, so as not to throw exceptions.  This is run by
     * the compute multiple task once all of the needed values have been provided, and must not do anything else.
     */
    protected final Callable<Boolean> COMPUTE_TRUE = new Callable<Boolean>() {
        public Boolean call() throws Exception {
            return Boolean.TRUE;
        }
    };
    
    private abstract class ComputeTask extends FutureValue<V> {  
        static final String CANCELLED = "cancelled]"; //$NON-NLS-1$
        static final String VALUE = "value='";  //$NON-NLS-1$
        static final String CLOSE = "']";  //$NON-NLS-1$
        static final String EX = "ex='";  //$NON-NLS-1$
        static final String ACTIVE = "active]";  //$NON-NLS-1$

        public abstract void compute(K key, C context) throws TeamRepositoryException;
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(this.getClass().getSimpleName());
            sb.append("["); //$NON-NLS-1$
            if(this.isDone()) {
                if(this.isCancelled()) {
                    sb.append(CANCELLED);
                } else {
                    try {
                        V value = get();
                        sb.append(VALUE).append(value).append(CLOSE);
                    } catch(InterruptedException ex) {
                        sb.append(EX).append(ex.getMessage()).append(CLOSE);
                    }
                }
            } else {
                sb.append(ACTIVE);
            }
            return sb.toString();
        }
    }
    
    private class Compute1AndCache extends ComputeTask {
        public Compute1AndCache() {}
        
        @Override
        public void compute(K key, C context) throws TeamRepositoryException {
            try {
                V v = policy.computeValue(key, context);
                super.set(v);
                E extraInfo = policy.computeExtraInfo(key, v);
                recordExtraInfo(key, extraInfo, this);
            } finally {
                // Runs on success as well; after set() the cancel has no effect, but on an
                // exception it leaves the future terminated instead of pending forever.
                super.cancel(false); // if we have not succeeded, cancel ourself so that we don't have a valid, but unterminating future
            }
        }
        
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // TODO May need to notify transaction that this has been cancelled
            return false;
        }
    }
    
    private class ComputeMultipleAndCache extends FutureTask<Boolean> implements ComputeCallback<K, V> {
        private List<K> needed = new ArrayList<K>();
        private Map<I, ComputeLaterAndSet> destinations = new HashMap<I, ComputeLaterAndSet>();
        
        public ComputeMultipleAndCache() {
            super(COMPUTE_TRUE);
        }
        
        public void addNeeded(K key, ComputeLaterAndSet fV) {
            needed.add(key);
            I iKey = policy.toInternalKey(key);
            destinations.put(iKey, fV);
        }
        
        public void compute(C context) throws TeamRepositoryException {
            try {
                policy.computeValues(needed, context, this);
                // Runs the callable that returns TRUE, which marks the whole batch done after
                // every put has been delivered.
                super.run();
            } finally {
                // Cancel also cancels every per-key task, so any key the policy never delivered
                // ends up cancelled instead of blocking its waiters.
                cancel(false); // if we have not succeeded, cancel ourself so that we don't have a valid, but unterminating future
            }
        }
        
        public void put(K key, V value) {
            I iKey = policy.toInternalKey(key);
            ComputeLaterAndSet task = destinations.get(iKey);
            // A key the policy did not ask for has no destination, so task is null and this call
            // throws.
            task.recordResult(value);
            E extraInfo = policy.computeExtraInfo(key, value);
            recordExtraInfo(key, extraInfo, task);
        }
        
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // TODO May need to notify transaction that this has been cancelled
            boolean result = super.cancel(mayInterruptIfRunning);
            for(ComputeLaterAndSet task : destinations.values()) {
                task.cancel(mayInterruptIfRunning);
            }
            // Dropping the collections after cancel releases the per-key tasks; calls to put after
            // that point would throw.
            needed = null;
            destinations = null;
            return result;
        }
    }
    
    private class ComputeLaterAndSet extends ComputeTask {
        private ComputeMultipleAndCache owner;
        
        public ComputeLaterAndSet(ComputeMultipleAndCache owner) {
            this.owner = owner;
        }
        
        @Override
        public void compute(K key, C context) throws TeamRepositoryException {
            // Defers the work: the key is only gathered here, and one batched computeValues call
            // later fills in every gathered task.
            owner.addNeeded(key, this);
        }
        
        public void recordResult(V value) {
            super.set(value);
            owner = null;
        }
    }
    
    protected class ValueHolder implements IFutureValue<V> {
        private final V value;

        ValueHolder(V value) {
            this.value = value;
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        public V get() {
            return value;
        }

        public V get(long timeout, TimeUnit unit) {
            return value;
        }

        public V getIfSet() {
            return value;
        }

        public boolean isCancelled() {
            return false;
        }

        public boolean isDone() {
            return true;
        }
    }

    private class UnknownValueHolder implements IFutureValue<V> {
        UnknownValueHolder() {
            // noop
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        public V get() {
            throw new CancellationException();
        }

        public V get(long timeout, TimeUnit unit) {
            throw new CancellationException();
        }

        public V getIfSet() {
            throw new CancellationException();
        }

        public boolean isCancelled() {
            return true;
        }

        public boolean isDone() {
            return true;
        }
    }
    
    /**
     * The set of `in progress' cache entries
     */
    private final ConcurrentMap<I, CacheEntry> cache = new ConcurrentHashMap<I, CacheEntry>();
    
    protected final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<Object>();
    
    /**
     * A reference queue that tells us if any of the globalInvalidators have completed, so that we can
     * update the references on those invalidators
     */
    protected final ReferenceQueue<Object> globalIVRefQueue = new ReferenceQueue<Object>();
    
    /**
     * Users of this cache must provide a policy object
     */
    protected final Policy<K, I, V, C, E> policy;
    
    /**
     * This is the list of all of the invalidations that are associated with global
     * tests.  If a match is found out who came first, that has precedence.  This is an
     * immutable List.  Whenever a global invalidation is requested it is added to the
     * list
     */
    protected final AtomicReference<InvalidationMatcher<K>> globalInvalidators = new AtomicReference<InvalidationMatcher<K>>();
    
    /**
     * Create a new cache using the given policy as to how keys should be converted into
     * something that a Map can deal with
     * @param policy the policy
     */
    public TransactionalCache(Policy<K,I,V,C,E> policy) {
        this.policy = policy;
    }
    
    // Public API
    public IFutureValue<V> get(K key, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        ComputeTask task = new Compute1AndCache();
        return getWithTask(key, context, curTxnStatus, task);
    }
    
    public IFutureValue<V> getIfPresent(K key, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        return getWithTask(key, null, curTxnStatus, null);
    }

    private IFutureValue<V> getWithTask(K key, C context, ITransactionStatus curTxnStatus, ComputeTask task) throws TeamRepositoryException, InternalRepositoryException {
        if(curTxnStatus != null)
            validateCurTxnStatus(curTxnStatus);

        // Dangerous
        scrub();
        
        try {
            IFutureValue<V> fV = internalGet(key, task, context, curTxnStatus);
            return fV;
        } catch(InterruptedException e) {
            throw new InternalRepositoryException(e);
        }
    }
    
    public List<Future<V>> get(Collection<? extends K> keys, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        if(curTxnStatus != null)
            validateCurTxnStatus(curTxnStatus);
        
        if(keys == null)
            throw new IllegalArgumentException(NEED_KEY_MSG);
        
        List<Future<V>> results = new ArrayList<Future<V>>(keys.size());
        if(keys.isEmpty()) {
            return results;
        }
        
        // Dangerous
        scrub();
        
        ComputeMultipleAndCache multiTask = new ComputeMultipleAndCache();
        
        try {
            boolean doCompute = false;
            for(K key : keys) {
                try {
                    ComputeLaterAndSet task = new ComputeLaterAndSet(multiTask);
                    IFutureValue<V> fV = internalGet(key, task, context, curTxnStatus);
                    // Identity with the supplied task means this key missed and joined the batch;
                    // hits return some other future.
                    if(fV == task) {
                        doCompute = true;
                    }
                    results.add(fV);
                } catch(InterruptedException e) {
                    throw new InternalRepositoryException(e);
                }
            }
            
            // Only compute if at least one key needs a newly computed value
            if(doCompute) {
                multiTask.compute(context);
            } else {
                multiTask.cancel(false);
            }
            
        } finally {
            if(!multiTask.isDone()) {
                multiTask.cancel(false);
            }
        }
        
        return results;
    }
    
    private IFutureValue<V> internalGet(K key, ComputeTask task, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException, InterruptedException {
        final I iKey = keyToInternalKey(key);
        
        // Retry loop: each pass reads the current entry and either answers from it or swaps in a
        // new one by compare-and-set; a failed swap means another thread changed the entry, so the
        // lookup starts over.
        while(true) {
            CacheEntry ce = cache.get(iKey);
            if(ce == null) {
                policy.cacheMiss(key);
                if(task == null) {
                    return null;
                }
                // Transaction type 8 never stores anything: the task is computed and handed back
                // while the map is left as it was.
                if(curTxnStatus != null && curTxnStatus.transactionType() == 8) {
                    // Values for this transaction type are computed but not cached
                    task.compute(key, context);
                    return task;
                }
                
                // The new entry carries the not-yet-computed task as its future, so racing readers
                // find and wait on the same task instead of starting a second computation.
                ce = new CacheEntry(key, task, null);
                final CacheEntry other = putIfAbsent(iKey, ce);
                if(other == null) {
                    // Compute only after the put wins; computing first would waste work when
                    // another thread's entry is kept.
                    task.compute(key, context);
                    policy.cacheAdded(key);
                    return task;
                }
                // We raced, let's try again by looking up the new cache entry
                ce = other;
            }
            
            // The status has to be taken before the future is read, because a transaction that
            // invalidated this entry must see its own value and not the shared one.
            EntryStatus es = ce.getEntryStatus(curTxnStatus);
            if(es == EntryStatus.LOCALLY_INVALID) {
                IFutureValue<V> result = ce.getLocalFuture(task, context, curTxnStatus);
                return result;
            }

            if(es.isValid()) {
                IFutureValue<V> result = ce.getFuture();
                if(result != null)
                {
                    // A cancelled future means the computation failed or the reference was
                    // dropped, so it falls through and is recomputed rather than returned.
                    if(!result.isCancelled())
                    {
                        // The value is still good, but the failed invalidators are pruned so that
                        // later status checks have fewer entries to walk; if the replace loses a
                        // race nothing is lost.
                        if(es == EntryStatus.VALID_BUT_DIRTY) {
                            // Try to clean
                            CacheEntry newEntry = new CacheEntry(ce);
                            replace(iKey,ce,newEntry);
                        }
                        policy.cacheHit(key);
                        return result;
                    }
                }
            } else {
                
                // Globally invalid: when every successful invalidator agreed on one value, that
                // value can be used without recomputing it.
                InvalidatorsReport report = ce.analyzeInvalidators();
                ValueHolder next = report.fV;
                if(next != null) {
                    V v = next.get();
                    // TODO - this is kinda gross, past a certain point we give up
                    // If we fail to update the extra info, that's just a bummer, not a disaster
                    if(report.numActive == 0) {
                        E extraInfo = policy.computeExtraInfo(key, v);
                        CacheEntry newEntry = new CacheEntry(key, next, extraInfo);
                        if(replace(iKey, ce, newEntry)) {
                            policy.cacheAutoUpdated(key);
                        }
                    }
                    
                    policy.cacheHit(key);
                    return next;
                }
            }
            
            // TODO - potential loop, except the analysis is a time consuming thing
            //        it seems that we should fail pretty fast.
            
            if(task == null) {
                return null;
            }
            if(curTxnStatus != null && curTxnStatus.transactionType() == 8) {
                // Values for this transaction type are computed but not cached
                task.compute(key, context);
                return task;
            }
            
            // This constructor rejects a future that is already done, and here the task has not
            // run yet, so the check passes; invalidators of finished transactions are dropped
            // because their effect is now folded into the fresh computation.
            final CacheEntry newEntry = new CacheEntry(ce, task);
            // The task is computed only by the thread whose replace succeeded; a loser goes round
            // the loop and will normally find this task in the entry.
            if(replace(iKey, ce, newEntry)) {
                task.compute(key, context);
                policy.cacheInvalidated(key);
                return task;
            }
            
            // Start over again to try to find the correct value
        }
    }

    private I keyToInternalKey(K key) throws IllegalArgumentException {
        if(key == null)
            throw new IllegalArgumentException(NEED_KEY_MSG);
        final I iKey = policy.toInternalKey(key);
        if(iKey == null)
            throw new IllegalArgumentException(NEED_INTERNAL_KEY_MSG);
        return iKey;
    }

    private void validateCurTxnStatus(ITransactionStatus curTxnStatus) throws IllegalArgumentException {
        if(curTxnStatus == null)
            throw new IllegalArgumentException(NEED_TX_STATUS_MSG);
        if(curTxnStatus.isDone())
            throw new IllegalArgumentException(MUST_BE_IN_TX_MSG);
    }
    
    @Override
    public void invalidateInTxn(K key, ITransactionStatus curTxnStatus) {
        // curTxnStatus can be whatever the caller has available
        // it may not be registered as in-flight, in which case that means
        // we don't have to do anything, there's no current transaction
        validateCurTxnStatus(curTxnStatus);

        // There's no value
        ValueHolder fV = null;
        internalReplaceInTxnNoInterrupt(key, fV, curTxnStatus);
    }
    
    @Override
    public void removeElement(V element, ITransactionStatus status)
			throws TeamRepositoryException {
    	K keyToRemove = null;
    	for(Iterator<Entry<I, CacheEntry>> cacheIterator = getCacheIterator(); cacheIterator.hasNext(); ) {
    		Entry<I, CacheEntry> next = cacheIterator.next();
			CacheEntry ce = next.getValue();
			if(ce == null) {
				continue;
			}
			K key = ce.key;
			IFutureValue<V> fv = getIfPresent(key, status);
			if(fv == null) {
				continue;
			}
			try {
				V value = fv.get();
				// The first entry whose value equals the element is invalidated, and only that
				// one.
				if(value.equals(element)) {
					keyToRemove = key;
					break;
				}
			} catch(InterruptedException e) {
				// invalidate this entry if its value can't be read
				invalidateInTxn(key, status);
			}
    	}
    	if(keyToRemove != null) {
    		invalidateInTxn(keyToRemove, status);
    	}
	}

    /** Experimental - assumes a transaction, and replaces the computed value with the one provided */
    @Override
    public void replaceInTxn(K key, V value, ITransactionStatus curTxnStatus) {
        // There's no current transaction, or we won't keep up?
        // this is kinda bad
        validateCurTxnStatus(curTxnStatus);
        ValueHolder fV = new ValueHolder(value);
        internalReplaceInTxnNoInterrupt(key, fV, curTxnStatus);
    }
    
    private void internalReplaceInTxnNoInterrupt(K key, ValueHolder futureInTxn, ITransactionStatus curTxnStatus) {
        boolean interrupted = false;
        try {
            // Retries until the update is applied, remembering any interrupt and restoring it at
            // the end so the caller still sees the interrupted flag.
            while(true) {
                try {
                    internalReplaceInTxn(key, futureInTxn, curTxnStatus);
                    return;
                }
                catch(InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        finally {
            if(interrupted)
                Thread.currentThread().interrupt();
        }
    }

    private void internalReplaceInTxn(K key, ValueHolder futureInTxn, ITransactionStatus curTxnStatus) throws InterruptedException {
        final I iKey = keyToInternalKey(key);
        // A replacement value is only meaningful inside a transaction; without one only plain
        // invalidation is allowed.
        if(curTxnStatus == null && futureInTxn != null)
            throw new IllegalArgumentException(REPLACE_VALUE_IN_TX_MSG);
        
        // Dangerous
        scrub();

        while(true) {
            CacheEntry ce = cache.get(iKey);
            if(ce == null) {
                // With no transaction and no entry there is nothing to invalidate.
                if(curTxnStatus == null)
                    return;
                // A fresh entry with no shared future: only this transaction has a view of the
                // value, so other readers will compute their own.
                ce = new CacheEntry(key, curTxnStatus, futureInTxn);
                final CacheEntry other = putIfAbsent(iKey, ce);
                if(other == null) {
                    return;
                }
                // We raced, let's try again
                continue;
            }
            
            final CacheEntry newEntry;
            if(curTxnStatus == null) {
                final IFutureValue<V> fV = null;
            
                // There's no value
                newEntry = new CacheEntry(ce, fV);
            } else {
                // Add an invalidator for the transaction with the given value, if any
                newEntry = new CacheEntry(ce, curTxnStatus, futureInTxn);
            }
        
            if(replace(iKey, ce, newEntry)) {
                return;
            }
        }
    }
    
    @Override
    public void invalidateInTxnIfMatching(KeyMatcher<K> matcher, ITransactionStatus curTxnStatus) {
        // curTxnStatus can be whatever the caller has available
        // it may not be registered as in-flight, in which case that means
        // we don't have to do anything, there's no current transaction
        if(matcher == null)
            throw new IllegalArgumentException(NEED_MATCHER_MSG);
        
        // A done transaction is treated like having no transaction at all, so matching entries
        // lose their shared value immediately instead of gaining an invalidator.
        if(curTxnStatus != null) {
            if(curTxnStatus.isDone()) {
                curTxnStatus = null;
            } else {
                // The matcher is registered before the scan so that entries added during or after
                // the scan are also invalidated, through putIfAbsent.
                addGlobalInvalidator(matcher, curTxnStatus);
            }
        }
        Iterator<Entry<I, CacheEntry>> itr = getCacheIterator();
        while(itr.hasNext()) {
            Map.Entry<I, CacheEntry> mapEntry = itr.next();
            final CacheEntry ce = mapEntry.getValue();
            final I iKey = mapEntry.getKey();
            if(iKey == null || ce == null)
                continue;

            K key = ce.key;
            if(matcher.matches(key)) {
                // There's no value that should be associated with the
                // indicated transaction, because we really do not know it.  It's just changed
                final ValueHolder fV = null;

                internalReplaceInTxnNoInterrupt(key, fV, curTxnStatus);
            }
        }
    }
    
    protected Iterator<Entry<I, CacheEntry>> getCacheIterator() {
        return cache.entrySet().iterator();
    }
    
    private void addGlobalInvalidator(KeyMatcher<K> matcher, ITransactionStatus curTxnStatus) {
        InvalidationMatcher<K> old;
        InvalidationMatcher<K> update;
        
        // Pushes onto an immutable linked list using compare-and-set; if another thread pushed
        // first, the node is rebuilt on top of the new head.
        do {
            old = globalInvalidators.get();
            update = new InvalidationMatcher<K>(matcher, curTxnStatus, old, globalIVRefQueue);
            
        } while(!globalInvalidators.compareAndSet(old, update));
    }

    /**
     * Set the extra info for a specific key/fv pair.  This op is NOP if the key/fv pair has changed or been evicted from the cache 
     * @param key
     * @param extraInfo
     * @param fV
     */
    protected void recordExtraInfo(K key, E extraInfo, IFutureValue<V> fV) {
        final I iKey = policy.toInternalKey(key);
        while(true) {
            CacheEntry ce = cache.get(iKey);
            if(ce == null)
                return;
            
            IFutureValue<V> curFV = ce.getFuture();
            // This only applies if the entry still holds the same future the extra info was
            // computed from; a newer or evicted value makes the call do nothing.
            if(curFV != fV)
                return;
            
            final CacheEntry newEntry = new CacheEntry(ce, extraInfo);
        
            if(replace(iKey, ce, newEntry)) {
                return;
            }
        }
    }
    
    /**
     * Given that we think the cache entry for this key is dirty, try to make it less so
     * @param key the key
     */
    private void clean(K key) {
        final I iKey = keyToInternalKey(key);
        boolean interrupted = false;
        try {
            while(true) {
                try {
                    internalClean(iKey);
                    return;
                }
                catch(InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        finally {
            if(interrupted)
                Thread.currentThread().interrupt();
        }
    }
    
    private void internalClean(I iKey) throws InterruptedException {
        CacheEntry ce = cache.get(iKey);
        if(ce == null) {
            return;
        }
        
        final CacheEntry newEntry = ce.clean();
        // Same instance means nothing changed, so no map write and no event are needed.
        if(newEntry == ce) {
            // Nothing new to compute
            return;
        }
        if(newEntry == null) {
            // A null result means no valid entry remains; if the remove loses a race, the winner's
            // entry stands and no event is fired.
            boolean succeeded = remove(iKey, ce);
            if(!succeeded) {
                return;
            }
            policy.cacheInvalidated(ce.key);
            return;
        }
        if(!replace(iKey, ce, newEntry)) {
            return;
        }
        policy.cacheAutoUpdated(ce.key);
    }
    
    /**
     * This method represents a CAS loop, which means that we should not
     * access any elements on which we're synchronized, since the only
     * real locking will happen within the initial scrub() or
     * because of updates to the cache that aren't in a loop elsewhere
     * in the class.
     */
    private void scrub() {
        Reference ref = null;
        while((ref = referenceQueue.poll()) != null) {
            
            K key = null;
            // FVReferences and transaction memory anchors share this queue; both lead back to a
            // key whose entry may need cleaning.
            if(ref instanceof TransactionalCache.FVReference) {
                FVReference fvRef = (FVReference)ref;
                key = fvRef.key;
                // Clear out the fvRef now that we know it's dealt with.
                // It's OK if key is cleared before clean() uses it,
                // because we hold on to it in a local variable
                fvRef.clear();
            } else if(ref instanceof MemoryAnchor) {
                MemoryAnchor anchor = (MemoryAnchor)ref;
                // This one always refers to a key
                // if the memory anchor has been GC'd then the key might
                // still be stored elsewhere, so we need to clear the anchor
                // reference so that we know the anchor is no longer used
                key = (K)anchor.getContext();
                anchor.clearContext();
            } else {
                // some other kind of reference, there is nothing to clean up for it
                continue;
            }
            if(key == null) {
                // Some ref that probably got cleared, this one needs no clean-up, and we don't need
                // any not-yet-GC'd elements left behind, at least no harm no foul, so let's keep going
                continue;
            }
            
            clean(key);
        }
        
        // These don't really require a scan of the whole cache, so we'll do them as part of the scrub
        
        if(globalIVRefQueue.poll() != null) {
            while(true) {
                // Within this loop, we don't care if the contents of the GlobalIV loop changes behind us
                // because those transactions can't finish
                while((ref = globalIVRefQueue.poll()) != null) {
                    // Purely to empty the queue
                }
                
                // When we handle this, well, we certainly want to remove completed global ivs
                InvalidationMatcher<K> global = globalInvalidators.get();
                InvalidationMatcher<K> newValue = null;
                for(InvalidationMatcher<K> matcher = global;matcher != null; matcher = matcher.next) {
                    if(!matcher.status.isDone()) {
                        // Rebuilding prepends each node, so the surviving matchers come out in
                        // reverse order, and each gets a new anchor.
                        newValue = new InvalidationMatcher<K>(matcher.matcher, matcher.status, newValue, globalIVRefQueue);
                    }
                }
                // If another thread pushed a matcher meanwhile, the CAS fails and the whole
                // rebuild is repeated from the new head.
                if(globalInvalidators.compareAndSet(global, newValue)) {
                    return;
                }
            }
        }
    }
    
    // Subclasses may override this to merge multiple values
    protected ValueHolder mergeValues(IFutureValue<V> existingValue, List<ValueHolder> newValues) {
        // The default merge accepts exactly one successful value; zero or several give null, and
        // then the caller recomputes.
        if(newValues.size() == 1) // TODO - something that actually test equivalence
            return newValues.get(0);
        return null;
    }
    
    /**
     * A wrapper around ConcurrentMap putIfAbsent that updates the policy if something changes,
     * either here or with another operation
     * @param iKey
     * @param newEntry
     * @return null if the put was successful, or the previous value if not
     */
    private CacheEntry putIfAbsent(I iKey, CacheEntry newEntry) {
        CacheEntry conflictingEntry = cache.putIfAbsent(iKey, newEntry);
        if(conflictingEntry == null) {
            K key = newEntry.key;
            // A newly added entry could have missed a global invalidation issued before it
            // existed, so every live matcher is applied to its key right away.
            processGlobalInvalidators(key);
                
            E oldExtraInfo = null; // is definitely null at this point
            E newExtraInfo = newEntry.getExtraInfo();
            // The old extra info is always null here, so the event fires only when the new entry
            // carries non-null extra info.
            if(oldExtraInfo == newExtraInfo) {
                return null;
            } else {
                policy.extraInfoChanged(key, oldExtraInfo, newExtraInfo);
            }
            return null;
        }
        return conflictingEntry;
    }

    private void processGlobalInvalidators(K key) {
        for(InvalidationMatcher<K> matcher = globalInvalidators.get(); matcher != null;matcher=matcher.next) {
            if(matcher.matcher.matches(key)) {
                // There's no value that should be associated with the
                // indicated transaction, because we really do not know it.  It's just changed
                final ValueHolder fV = null;
                internalReplaceInTxnNoInterrupt(key, fV, matcher.status);
            }
        }
    }
    
    /**
     * A wrapper around ConcurrentMap replace that updates the policy if something changes,
     * either here or with another operation
     * @param iKey
     * @param oldEntry
     * @param newEntry
     * @return <code>true</code> if the replacement was successful, <code>false</code> otherwise
     */
    private boolean replace(I iKey, CacheEntry oldEntry, CacheEntry newEntry) {
        // Policy events fire only after a successful CAS, so a losing racer never reports a change
        // that did not happen.
        boolean didReplace = cache.replace(iKey, oldEntry, newEntry);
        if(!didReplace)
            return false;
        
        E oldExtraInfo = oldEntry.getExtraInfo();
        E newExtraInfo = newEntry.getExtraInfo();
        if(oldExtraInfo == newExtraInfo) {
            return true;
        } else {
            K key = oldEntry.key;
            policy.extraInfoChanged(key, oldExtraInfo, newExtraInfo);
        }
        return true;
    }

    /**
     * A wrapper around ConcurrentMap remove that updates the policy if something changes,
     * either here or with another operation
     * @param iKey
     * @param oldEntry
     * @return <code>true</code> if the removal was successful, <code>false</code> otherwise
     */
    private boolean remove(I iKey, CacheEntry oldEntry) {
        // Removing an entry counts as its extra info changing to null.
        boolean didRemove = cache.remove(iKey, oldEntry);
        if(!didRemove)
            return false;
        
        E oldExtraInfo = oldEntry.getExtraInfo();
        E newExtraInfo = null;
        if(oldExtraInfo == newExtraInfo) {
            return true;
        } else {
            K key = oldEntry.key;
            policy.extraInfoChanged(key, oldExtraInfo, newExtraInfo);
        }
        return true;
    }

}
