/*
 * Keeps an in-memory registry of asynchronous tasks and turns it into a DTO for administration
 * views. Tasks are keyed by "componentId.taskId" and hold their latest state and error message;
 * scheduled tasks also hold a fixed delay and a run-as user. Callers register tasks with the add
 * methods, report transitions through the update methods and setError, and read a snapshot through
 * getTaskAdministrationDTO. Every map access runs inside synchronized(lock), and the maps and lock
 * exist only between activate and deactivate. activate also registers this object as an admin
 * listener on the scheduler admin service.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PostOutermostTransactionTaskDTO;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;
import com.ibm.team.repository.service.internal.dto.TaskStates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TaskAdministrationService extends AbstractService implements ITaskAdministrationService, ISchedulerAdminListener {

	/**
	 * Latest state of each post-outermost-transaction task, keyed by the qualified id built in
	 * getQualifiedTaskId.
	 */
	private Map<String, STATES>postTransactionTasks;
	private Map<String, STATES>scheduledTasksState;
	private Map<String, Long>scheduledTasksFixedDelay;
	private Map<String, String>scheduledTasksRunAsUser;
	/**
	 * Error messages for both kinds of task share this one map, so a scheduled task and a
	 * post-transaction task with the same qualified id read the same message.
	 */
	private Map<String,String> errors;
	/**
	 * Guards every map. It is created in activate and nulled in deactivate, so any call outside
	 * that window throws NullPointerException at synchronized(lock).
	 */
	private Object lock;

	@Override
	protected void activate() {
		// The lock must exist before the block below can synchronize on it.
		lock=new Object();
		synchronized(lock)
		{
			postTransactionTasks=new HashMap<String, STATES>(19);
			scheduledTasksState=new HashMap<String, STATES>(19);
			scheduledTasksFixedDelay=new HashMap<String, Long>(19);
			scheduledTasksRunAsUser=new HashMap<String, String>(19);
			errors=new HashMap<String, String>(39);
			// Registration comes after all maps are created, so a listener callback never finds a
			// null map.
			getAdminService().addAdminListener(this);
		}
	}

	@Override
	protected void deactivate() {
		synchronized(lock)
		{
			// The listener is removed before the maps are nulled, so no callback routed through
			// the admin service reaches a cleared field.
			getAdminService().removeAdminListener(this);
			errors=null;
			scheduledTasksState=null;
			postTransactionTasks=null;
			scheduledTasksFixedDelay=null;
			scheduledTasksRunAsUser=null;
			lock=null;
		}
	}

	private IAsynchronousTaskSchedulerAdminService getAdminService() {
		return (IAsynchronousTaskSchedulerAdminService)getService(IAsynchronousTaskSchedulerAdminService.class);
	}



	public void addPostOutermostTransactionTask(String componentId, String taskId) {
		String fullyQualifiedTaskId=getQualifiedTaskId(componentId, taskId);
		synchronized(lock)
		{
			// A newly added task starts as NOT_SCHEDULED, and adding an existing id again resets
			// its state.
			postTransactionTasks.put(fullyQualifiedTaskId, STATES.NOT_SCHEDULED);
		}
		
	}

	public void addScheduledTask(String componentId, String taskId, String runAsUser, long fixedDelay) {
		String fullyQualifiedTaskId=getQualifiedTaskId(componentId, taskId);
		synchronized(lock)
		{
			// The three scheduled-task maps are written under one lock, so a reader never sees the
			// state without the delay and user.
			scheduledTasksState.put(fullyQualifiedTaskId, STATES.NOT_SCHEDULED);
			scheduledTasksFixedDelay.put(fullyQualifiedTaskId, fixedDelay);
			scheduledTasksRunAsUser.put(fullyQualifiedTaskId, runAsUser);
		}
	}

	public void postOutermostTransactionTaskUpdate(String componentId, String taskId, STATES state) {
		String fullyQualifiedTaskId=getQualifiedTaskId(componentId, taskId);
		synchronized(lock)
		{
			// put also inserts an id that was never added, so an update alone makes the task
			// appear in the snapshot.
			postTransactionTasks.put(fullyQualifiedTaskId, state);
		}
		
	}

	public void removePostOutermostTransactionTask(String componentId, String taskId) {
		String fullyQualifiedTaskId=getQualifiedTaskId(componentId, taskId);
		synchronized(lock)
		{
			postTransactionTasks.remove(fullyQualifiedTaskId);
		}
		
	}

	public void removeScheduledTask(String componentId, String taskId) {
		String fullyQualifiedTaskId=getQualifiedTaskId(componentId, taskId);
		synchronized(lock)
		{
			// Only the state entry is removed. The snapshot iterates state keys, so the task no
			// longer appears there.
			scheduledTasksState.remove(fullyQualifiedTaskId);
		}
		
	}

	public void scheduledTaskUpdate(String componentId, String taskId, STATES state) {
		String fullyQualifiedTaskId=getQualifiedTaskId(componentId, taskId);
		synchronized(lock)
		{
			scheduledTasksState.put(fullyQualifiedTaskId, state);
		}
		
	}

	public void setError(String componentId, String taskId, String errorMessage) {
		String fullyQualifiedTaskId=getQualifiedTaskId(componentId, taskId);
		synchronized(lock)
		{
			// A later message for the same id replaces the earlier one.
			errors.put(fullyQualifiedTaskId, errorMessage);
		}
		
	}

	/**
	 * For ("repo", "cleanup") this yields "repo.cleanup"; a null part becomes the text "null"
	 * rather than failing.
	 */
	private String getQualifiedTaskId(String componentId, String taskId) {
		return new StringBuilder(String.valueOf(componentId)).append('.').append(taskId).toString();
	}

	/**
	 * Each fetch takes the lock separately, so the two lists can reflect slightly different
	 * moments.
	 */
	public TaskAdministrationDTO getTaskAdministrationDTO() throws TeamRepositoryException {
		TaskAdministrationDTO taskAdministrationDTO=DtoFactory.eINSTANCE.createTaskAdministrationDTO();
		Collection<ScheduledTaskDTO> scheduledTaskDTOs=fetchAllScheduledTaskDTOs();
		taskAdministrationDTO.getScheduledTaskDTOs().addAll(scheduledTaskDTOs);
		Collection<PostOutermostTransactionTaskDTO> postOutermostTransactionTaskDTOs=fetchAllPostOutermostTransactionTaskDTOs();
		taskAdministrationDTO.getPostOutermostTransactionTaskDTOs().addAll(postOutermostTransactionTaskDTOs);
		return taskAdministrationDTO;
	}

	@SuppressWarnings("unchecked")
	private Collection<ScheduledTaskDTO> fetchAllScheduledTaskDTOs() throws TeamRepositoryException {
		synchronized(lock)
		{
			int size=scheduledTasksState.size();
			Collection<ScheduledTaskDTO> scheduledTasks=new ArrayList<ScheduledTaskDTO>(size);
			for(String taskId:scheduledTasksState.keySet())
			{
				ScheduledTaskDTO dto=DtoFactory.eINSTANCE.createScheduledTaskDTO();
				// Maps the internal enum to the TaskStates literals; NOT_SCHEDULED is reported as
				// CREATED.
				switch(scheduledTasksState.get(taskId))
				{
					case SCHEDULED:
						dto.setState(TaskStates.SCHEDULED_LITERAL);
						break;
					case WAITING:
						dto.setState(TaskStates.WAITING_TO_RUN_LITERAL);
						break;
					case RUNNING:
						dto.setState(TaskStates.RUNNING_LITERAL);
						break;
					case NOT_SCHEDULED:
						dto.setState(TaskStates.CREATED_LITERAL);
						break;
					case CANCELLED:
						dto.setState(TaskStates.CANCELLED_LITERAL);
						break;
					case ERROR:
						dto.setState(TaskStates.ERROR_LITERAL);
						break;
				}
				dto.setTaskId(taskId);
				// The error is looked up with the same qualified id, and a task with no message
				// keeps the DTO's default stack trace.
				String errorMessage=errors.get(taskId);
				if (errorMessage!=null)
				{
					dto.setStackTrace(errorMessage);
				}
				dto.setFixedDelay(scheduledTasksFixedDelay.get(taskId));
				dto.setRunAsUserId(scheduledTasksRunAsUser.get(taskId));
				scheduledTasks.add(dto);
			}
			return scheduledTasks;
		}
		
	}

	@SuppressWarnings("unchecked")
	private Collection<PostOutermostTransactionTaskDTO> fetchAllPostOutermostTransactionTaskDTOs() throws TeamRepositoryException {
		synchronized(lock)
		{
			int size=postTransactionTasks.size();
			Collection<PostOutermostTransactionTaskDTO> postTasks=new ArrayList<PostOutermostTransactionTaskDTO>(size);
			// Post-transaction tasks carry only state, id and error; they have no delay or run-as
			// user.
			for(String taskId:postTransactionTasks.keySet())
			{
				PostOutermostTransactionTaskDTO dto=DtoFactory.eINSTANCE.createPostOutermostTransactionTaskDTO();
				switch(postTransactionTasks.get(taskId))
				{
					case SCHEDULED:
						dto.setState(TaskStates.SCHEDULED_LITERAL);
						break;
					case WAITING:
						dto.setState(TaskStates.WAITING_TO_RUN_LITERAL);
						break;
					case RUNNING:
						dto.setState(TaskStates.RUNNING_LITERAL);
						break;
					case NOT_SCHEDULED:
						dto.setState(TaskStates.CREATED_LITERAL);
						break;
					case CANCELLED:
						dto.setState(TaskStates.CANCELLED_LITERAL);
						break;
					case ERROR:
						dto.setState(TaskStates.ERROR_LITERAL);
						break;
				}
				dto.setTaskId(taskId);
				String errorMessage=errors.get(taskId);
				if (errorMessage!=null)
				{
					dto.setStackTrace(errorMessage);
				}
				postTasks.add(dto);
			}
			return postTasks;
		}
	}

}
