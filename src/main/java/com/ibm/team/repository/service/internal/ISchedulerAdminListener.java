package com.ibm.team.repository.service.internal;

/**
 * Receives status changes for post-transaction tasks and scheduled tasks, each identified by
 * serviceId and key.
 */
public interface ISchedulerAdminListener {
	
	// states reported for the tasks
	public enum STATES {SCHEDULED, WAITING, RUNNING, NOT_SCHEDULED, CANCELLED, ERROR};

	// operations on the task runnable
	public void addPostOutermostTransactionTask(String serviceId, String key);
	
	/**
	 * Removes the post-transaction task with this service id and key.
	 */
	public void removePostOutermostTransactionTask(String serviceId, String key);
	
	public void postOutermostTransactionTaskUpdate(String serviceId, String key, STATES state);
	
	// operations on the scheduled task runnable
	public void addScheduledTask(String serviceId, String key, String moduleName, long delay);
	
	/**
	 * Removes the scheduled task with this service id and key.
	 */
	public void removeScheduledTask(String serviceId, String key);
	
	public void scheduledTaskUpdate(String serviceId, String key, STATES state);
	
	// operations on the two tasks runnables
	public void setError(String serviceId, String key, String errorMessage);

}
