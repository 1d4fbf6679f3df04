/*
 * Holds what ExecutingServiceMonitor records about one root service call: the service object, the
 * invoked method, the start time taken from System.currentTimeMillis, the caller's user id and the
 * executing thread. The values are set once in the constructor and there are no setters.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import java.lang.reflect.Method;

/**
 * No equals or hashCode is declared, so instances compare by identity and the monitor's set
 * removes exactly the instance it added.
 */
public class RootServiceData
{
	private Object service;
	private Method method;
	private long startTime;
	private Thread thread;
	private String userId;
	   
	public RootServiceData(Object service, Method method, long startTime, String userId, Thread thread)
	{
		this.service = service;
		this.method = method;
		this.startTime = startTime;
		this.thread = thread;
		this.userId = userId;
	}

	public Method getMethod()
	{
		return method;
	}

	/**
	 * Returns the service's class name rather than the service object itself.
	 */
	public String getService()
	{
		return service.getClass().getName();
	}

	public long getStartTime()
	{
		return startTime;
	}
	
	public Thread getThread()
	{
		return thread;
	}
	
	public String getUserId()
	{
		return userId;
	}
}
