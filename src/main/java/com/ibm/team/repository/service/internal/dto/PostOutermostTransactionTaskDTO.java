/*
 * Reports one task by id, its TaskStates value and a stack trace string, each with get, set, unset
 * and isSet.
 */
package com.ibm.team.repository.service.internal.dto;

public interface PostOutermostTransactionTaskDTO {
	String getTaskId();
	void setTaskId(String taskId);
	void unsetTaskId();
	boolean isSetTaskId();
	TaskStates getState();
	void setState(TaskStates state);
	void unsetState();
	boolean isSetState();
	String getStackTrace();
	void setStackTrace(String stackTrace);
	void unsetStackTrace();
	boolean isSetStackTrace();

}
