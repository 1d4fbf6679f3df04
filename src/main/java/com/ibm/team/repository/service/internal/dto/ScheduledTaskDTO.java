/*
 * Describes one scheduled task through five fields: id, state, stack trace, fixed delay and run-as
 * user. Each field has a getter, a setter, an unset call and an is-set check.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ScheduledTaskDTO {
	String getTaskId();

	void setTaskId(String value);

	void unsetTaskId();

	boolean isSetTaskId();

	/**
	 * The state is one of the TaskStates constants.
	 */
	TaskStates getState();

	void setState(TaskStates value);

	void unsetState();

	boolean isSetState();

	String getStackTrace();

	void setStackTrace(String value);

	void unsetStackTrace();

	boolean isSetStackTrace();

	long getFixedDelay();

	void setFixedDelay(long value);

	void unsetFixedDelay();

	boolean isSetFixedDelay();

	String getRunAsUserId();

	void setRunAsUserId(String value);

	void unsetRunAsUserId();

	boolean isSetRunAsUserId();
}
