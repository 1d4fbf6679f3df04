package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.monitoring.AbstractServiceExecutionMonitor;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Monitor that records all currently executing services each root service is in a thread local.
 * The getCurrentlyExecutionServices() can be called to obtain all the root services that are
 * currently executing. 
 */
public class ExecutingServiceMonitor extends AbstractServiceExecutionMonitor<RootServiceData>
{
	/**
	 * List of root services that are currently executing. If a service has
	 * reentrant or recursive invocations on the same thread we only keep track of the
	 * root of that recursion. 
	 */
	private ThreadLocal<RootServiceData> rootService = new ThreadLocal<RootServiceData>();
	/**
	 * This set is static, so it is shared by every monitor instance and thread. All access
	 * synchronizes on the set itself.
	 */
	private static Set<RootServiceData>	activeRootServices = new HashSet<RootServiceData>();
	
	/**
	 * Returns data only for the outermost call on a thread. Nested calls return null, so
	 * postInvoke ignores them.
	 */
	@Override
	public RootServiceData preInvoke(Object service, Method method, Object[] arguments)
	{
		// If the thread local service data is null, this is a root service and we track it.
		// If it is not null this is a reentrant service and we do not track it.
		if (rootService.get() == null)
		{
			String userId = TeamServiceContext.getCurrent().getUserid();
			RootServiceData data = new RootServiceData(service, method, System.currentTimeMillis(), userId, Thread.currentThread());
			rootService.set(data);
			synchronized (activeRootServices)
			{
				activeRootServices.add(data);
			}
			return data;
		}
		return null;
	}

	/**
	 * Clears the thread local only when the root call ends, so the next call on this thread is
	 * tracked as a new root.
	 */
	@Override
	public void postInvoke(RootServiceData state, Object service, Method method, Object[] arguments, Throwable error)
	{
		if (state != null)
		{
			rootService.set(null);
			synchronized (activeRootServices)
			{
				activeRootServices.remove(state);
			}
		}
	}
	
	/**
	 * Return a list of the root services that are currently executing. 
	 * 
	 * @return list of root services that are currently executing.
	 */
	public static RootServiceData[] getCurrentlyExecutionServices() 
	{
		// Returns a copy made under the lock, so callers can iterate without holding it.
		synchronized (activeRootServices)
		{
			RootServiceData[] result = new RootServiceData[activeRootServices.size()];
			activeRootServices.toArray(result);
			return result;
		}
	}
}
