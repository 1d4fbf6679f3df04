package com.ibm.team.repository.common.internal.util;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A value that is computed once and can be waited for. Unlike a plain {@link Future}, waiting
 * fails only when interrupted; a cancelled value throws
 * {@link java.util.concurrent.CancellationException}.
 *
 * @param <V> the type of the value
 */
public interface IFutureValue<V> extends Future<V> {

    /**
     * Waits for the value.
     *
     * @return the value
     * @throws InterruptedException when interrupted while waiting
     */
    V get() throws InterruptedException;

    /**
     * Waits at most {@code timeout} for the value.
     *
     * @param timeout the longest time to wait
     * @param unit the unit of {@code timeout}
     * @return the value
     * @throws InterruptedException when interrupted while waiting
     * @throws TimeoutException when the value is not there in time
     */
    V get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException;

    /**
     * Returns the value without waiting.
     *
     * @return the value, or {@code null} when it is not set yet
     */
    V getIfSet();
}
