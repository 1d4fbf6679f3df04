package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Lets administrative listeners follow scheduler task activity.
 */
public interface IAsynchronousTaskSchedulerAdminService {

	/**
	 * Add a listener to be notified by the scheduler service
	 * @param schedulerAdminListener
	 */
	public void addAdminListener(ISchedulerAdminListener schedulerAdminListener);

	/**
	 * Remove a listener that is notified by the scheduler service
	 * @param schedulerAdminListener
	 */

	public void removeAdminListener(ISchedulerAdminListener schedulerAdminListener);
	
	/**
	 * Enumeration of task type 
	 *
	 */
	public enum TaskType {
		/**
		 * SCHEDULED tasks run on a cron trigger; POST_TRANSACTION tasks are queued to run after a
		 * transaction.
		 */
		SCHEDULED, POST_TRANSACTION 
	}

	/**
	 * Notify the listener that the state of a task has changed
	 * @param client
	 * @param taskSummary
	 * @param throwable
	 * @param state
	 * @param type
	 * @throws TeamRepositoryException
	 */
	public void notifyListenerOfStateChange(String client, String taskSummary, Throwable throwable,
			ISchedulerAdminListener.STATES state, TaskType type) throws TeamRepositoryException;
	
	/**
	 * notify listener that a task has been scheduled 
	 * @param client
	 * @param taskCategory
	 * @param triggerCronString
	 * @param nextScheduleTime
	 */
	public void notifyListenerOfScheduledTaskAdded(String client, String taskCategory, String triggerCronString, long nextScheduleTime);
	
	/**
	 * notify listener that a scheduled task has been removed
	 * @param client
	 * @param taskCategory
	 */
	public void notifyListenerOfScheduledTaskRemoved(String client, String taskCategory);
}
