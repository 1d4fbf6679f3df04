package com.ibm.team.repository.service.internal.monitoring;

import java.lang.reflect.Method;

/**
 * The abstract super class for service execution monitors. There
 * are two main API operations for an execution monitor.
 * <ul>
 * <li>Before the service method is executed {@link #preInvoke(Object, Method, Object[])} will
 * be called allowing state to be conditionally accumulated.</li>
 * <li>After the method is executed {@link #postInvoke(Object, Object, Method, Object[], Throwable)} will be called to
 * allow the generation of an alert based on the accumulated state and information
 * retrieved from the service method.
 * </ul>
 * 
 * <p>
 * Subclasses must provide an implementation for each of those operations.
 * 
 * @param <S>
 *            the class to hold the state passed from {@link #preInvoke(Object, Method, Object[])} to
 *            {@link #postInvoke(Object, Object, Method, Object[], Throwable)}
 * 
 */
public abstract class AbstractServiceExecutionMonitor<S> {

    /**
     * Called before the service method is invoked. The object returned from this method is passed to
     * subsequent call to {@link #postInvoke(Object, Object, Method, Object[], Throwable)}. This allows the monitor to pass any required state
     * between the pre and post invoke method executions.
     * 
     * @param serviceImpl
     *            the service implementation instance about to be invoked
     * @param method
     *            the method to be invoked
     * @param args
     *            the arguments passed to the method invocation
     * @return the object containing state to be passed to the post-invoke method execution
     */
    public abstract S preInvoke(Object serviceImpl, Method method, Object[] args);

    /**
     * Called after the method is invoked either successfully providing the result or an
     * error is thrown because of the method invocation failed.
     * 
     * @param preInvokeState
     *            the state object produced from the {@link #preInvoke(Object, Method, Object[])} method.
     * @param serviceImpl
     *            the service implementation instance about to be invoked
     * @param method
     *            the method to be invoked
     * @param args
     *            the arguments passed to the method invocation
     * @param error
     *            the error produced from the method invocation or <code>null</code>
     */
    public abstract void postInvoke(S preInvokeState, Object serviceImpl, Method method, Object[] args, Throwable error);

    /**
     * Called when the post invoke method throws an exception. This is used to create an
     * error message that indicates the post invoke failure.
     * 
     * @return the message to be logged when the post invoke method fails with an
     *         exception or <code>null</code> to allow the registry to log a generic error message.
     */
    public String getPostInvokeFailureMessage() {
        // Default: no custom message, so the registry logs its generic post-invoke failure text.
        return null;
    }

}
