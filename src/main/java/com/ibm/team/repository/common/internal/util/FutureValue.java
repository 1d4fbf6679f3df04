package com.ibm.team.repository.common.internal.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An {@link IFutureValue} that is completed by {@link #set(Object)} or {@link #cancel(boolean)};
 * the first of them wins and {@link #done()} runs once after it.
 *
 * @param <V> the type of the value
 */
public class FutureValue<V> implements IFutureValue<V> {

    private static final int PENDING = 0;

    private static final int SET = 1;

    private static final int CANCELLED = 2;

    /**
     * The id of the thread that created this future.
     */
    private final long creatorThreadId = Thread.currentThread().getId();

    /**
     * Read and written only while holding this object's monitor.
     */
    private int state = PENDING;

    /**
     * Meaningful only in state SET. null is a valid value, so getIfSet returning null does not
     * tell pending from set to null.
     */
    private V value;

    /**
     * Returns whether the current thread created this future.
     *
     * @return {@code true} on the creating thread
     */
    public boolean isCreatorThread() {
        return Thread.currentThread().getId() == creatorThreadId;
    }

    /**
     * Sets the value and wakes the waiting threads; does nothing once the future is done.
     *
     * @param newValue the value
     */
    protected void set(V newValue) {
        synchronized (this) {
            // Once the future is set or cancelled, later calls are ignored. Only one call ever
            // gets past this check, so done() runs exactly once.
            if (state != PENDING) {
                return;
            }
            value = newValue;
            state = SET;
            // Wakes the threads blocked in get.
            notifyAll();
        }
        // done() runs outside the lock, on the thread that completed the future, so an override
        // can block or call back into this future without holding the monitor.
        done();
    }

    /**
     * Cancels the future unless it is done; waiting threads then get a
     * {@link CancellationException}.
     *
     * @param mayInterruptIfRunning ignored: nothing runs inside the future
     * @return {@code true} when this call cancelled the future
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (state != PENDING) {
                return false;
            }
            state = CANCELLED;
            notifyAll();
        }
        done();
        return true;
    }

    /**
     * Called once, after the future was set or cancelled.
     */
    protected void done() {
        // nothing by default
    }

    public synchronized boolean isCancelled() {
        return state == CANCELLED;
    }

    public synchronized boolean isDone() {
        return state != PENDING;
    }

    public synchronized V get() throws InterruptedException {
        // The loop rechecks the state after every wakeup, including spurious ones.
        while (state == PENDING) {
            wait();
        }
        return result();
    }

    public synchronized V get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        // The deadline is fixed once, so wakeups do not extend the wait. For example, with a 2 s
        // timeout and a wakeup after 0.5 s, the next wait is 1.5 s. Comparing by subtraction stays
        // correct if nanoTime wraps.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (state == PENDING) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            // timedWait releases the monitor while waiting.
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    public synchronized V getIfSet() {
        // On a cancelled future this throws CancellationException rather than returning null.
        return state == PENDING ? null : result();
    }

    private V result() {
        // A cancelled future never hands out its value.
        if (state == CANCELLED) {
            throw new CancellationException();
        }
        return value;
    }
}
