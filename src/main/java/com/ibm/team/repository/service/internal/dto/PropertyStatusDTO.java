/*
 * Reports the status of one named property through a message, a StatusCode, an implementation
 * class name and a long id. The id is a primitive long, so isSetId, not a zero check, tells
 * whether it was assigned.
 */
package com.ibm.team.repository.service.internal.dto;

public interface PropertyStatusDTO {
	String getMessage();

	void setMessage(String value);

	void unsetMessage();

	boolean isSetMessage();

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

    StatusCode getCode();

    void setCode(StatusCode value);

    void unsetCode();

    boolean isSetCode();

    String getImplementationClassName();

    void setImplementationClassName(String value);

    void unsetImplementationClassName();

    boolean isSetImplementationClassName();

    long getId();

    void setId(long value);

    void unsetId();

    boolean isSetId();

}
