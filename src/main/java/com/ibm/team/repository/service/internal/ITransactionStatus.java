package com.ibm.team.repository.service.internal;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Provides APIs to monitor the status of a specific
 * Transaction that was submitted to the Transaction queue.
 *
 */
public interface ITransactionStatus extends Future<Boolean>{


	/**
	 * Waits if necessary for the transaction to complete execution, and then retrieves its result
	 * @return "true" if successful, "false" if failed
	 * @throws InterruptedException if the current thread was interrupted while waiting
	 */
	public Boolean get() throws InterruptedException;

	/**
	 * Waits if necessary for at most the given time for the transaction to complete,
	 * and then retrieves its result, if available.
	 * @return "true" if successful, "false" if failed
	 * @throws InterruptedException if the current thread was interrupted while waiting
	 * @throws TimeoutException if the wait timed out
	 */
	public Boolean get(long timeout, TimeUnit unit) throws TimeoutException ,InterruptedException;


	/**
	 * Get the transaction type
	 * @return the transaction type
	 */
	public byte transactionType();

	/**
	 * Tell whether the task for this transaction has been executed
	 * @param wait block current thread until the transaction completion
	 * @return "true" if done, "false" if canceled, still running or waiting for execution
	 */
	public boolean isDone(boolean wait) throws InterruptedException;


	/**
	 * Create a memory anchor that allows monitoring of a context object to
	 * determine when the transaction result is not referenced and can be cleaned up
	 * @param context arbitrary context object
	 * @param queue reference queue to be used
	 * @return weak reference object to anchor the context
	 */
	public <T> MemoryAnchor<T> createMemoryAnchor(T context, ReferenceQueue<Object> queue);

	/**
	 * Weak reference whose referent is the anchor object rather than the context. Once the anchor
	 * becomes unreachable the reference is enqueued on the given queue, and the context, held
	 * strongly here, stays available for cleanup.
	 */
	public static class MemoryAnchor<T> extends WeakReference<Object>{

		/**
		 * Volatile so that a clearContext call on one thread is seen by a thread polling the
		 * queue.
		 */
		private volatile T context;

		public MemoryAnchor(T context, Object anchor, ReferenceQueue<Object> q) {
			super(anchor, q);
			this.context = context;
		}

		/**
		 * Always throws, so the anchor object can never be made strongly reachable again through
		 * this reference.
		 */
		public Object get(){
			throw new UnsupportedOperationException();
		}

		public T getContext(){
			return context;
		}

		/**
		 * Drops the strong link to the context so it can be collected even while this reference
		 * object itself is still held.
		 */
		public void clearContext(){
			this.context = null;
		}
	}

}
