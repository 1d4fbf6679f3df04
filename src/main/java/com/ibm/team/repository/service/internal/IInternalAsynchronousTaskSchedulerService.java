package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.emf.ecore.EObject;

/**
 * Internal access to the asynchronous task scheduler.
 */

public interface IInternalAsynchronousTaskSchedulerService {

	/**
	 * executes the given task.
	 * @throws TeamRepositoryException 
	 */
	public void executeTaskNow(String taskSummary, String taskClassName, 
			EObject[] args, boolean canRecover, boolean waitForExecution, String taskDescription,
			UUID contributorUUID) throws TeamRepositoryException;
	

	/**
	 * suspends the scheduled task execution
	 * 
	 */
	public void suspendScheduledTaskExecution();
	
	/**
	 * resumes the scheduled task execution
	 * 
	 */
	public void resumeScheduledTaskExecution();

}
