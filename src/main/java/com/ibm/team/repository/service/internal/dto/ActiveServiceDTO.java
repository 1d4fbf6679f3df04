/*
 * Describes one running service call by service and method names, a start time as a long, a stack
 * trace and a user id, each with get, set, unset and isSet accessors.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ActiveServiceDTO {
	String getService();
	void setService(String service);
	void unsetService();
	boolean isSetService();
	String getMethod();
	void setMethod(String method);
	void unsetMethod();
	boolean isSetMethod();
	long getStartTime();
	void setStartTime(long startTime);
	void unsetStartTime();
	boolean isSetStartTime();
	String getStacktrace();
	void setStacktrace(String stacktrace);
	void unsetStacktrace();
	boolean isSetStacktrace();
	String getUserId();
	void setUserId(String userId);
	void unsetUserId();
	boolean isSetUserId();
}
