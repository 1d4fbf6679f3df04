/*
 * Carries one status result: message, StatusCode, interface name, stack trace and a numeric id.
 * Each field has a getter, a setter, an unset call and an is-set check.
 */
package com.ibm.team.repository.service.internal.dto;

public interface StatusDTO {
	String getMessage();

	void setMessage(String value);

	void unsetMessage();

	boolean isSetMessage();

	StatusCode getCode();

	void setCode(StatusCode value);

	void unsetCode();

	boolean isSetCode();

	String getInterfaceName();

	void setInterfaceName(String value);

	void unsetInterfaceName();

	boolean isSetInterfaceName();

	String getStacktrace();

	void setStacktrace(String value);

	void unsetStacktrace();

	boolean isSetStacktrace();

	long getId();

	void setId(long value);

	void unsetId();

	boolean isSetId();

	/**
	 * Takes a Throwable and has no matching getter, unset call or is-set check.
	 */
	void setErrorStatus(Throwable value);
}
