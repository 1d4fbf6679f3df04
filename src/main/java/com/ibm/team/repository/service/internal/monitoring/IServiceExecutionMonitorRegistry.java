package com.ibm.team.repository.service.internal.monitoring;

import java.lang.reflect.Method;

/**
 * T is the aggregate state carried from sendPreInvoke to the matching sendPostInvoke for one
 * service call.
 */
public interface IServiceExecutionMonitorRegistry<T> {

    /**
     * Invoke the pre-invoke operation on each of the registered service execution monitors.
     * 
     * @param serviceImpl
     *            the invoked service implementation instance
     * @param method
     *            the invoked method on the service instance
     * @param args
     *            the arguments passed to the service method
     * @return the state to be passed to the post-invoke method
     */
    T sendPreInvoke(Object serviceImpl, Method method, Object[] args);

    /**
     * Invoke the post-invoke operation on each of the registered service executions monitors.
     * 
     * @param preInvokeState
     *            the state returned by the pre-invoke operation
     * @param serviceImpl
     *            the invoked service implementation instance
     * @param method
     *            the invoked method on the service instance
     * @param args
     *            the arguments passed to the service method
     * @param error
     *            the error produced from the method invocation or <code>null</code>
     */
    void sendPostInvoke(T preInvokeState, Object serviceImpl, Method method, Object[] args, Throwable error);

}
