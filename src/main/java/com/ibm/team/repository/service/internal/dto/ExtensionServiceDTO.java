/*
 * Records the implementation class name of one extension service, with get, set, unset and isSet.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ExtensionServiceDTO {
	String getImplementationClassName();
	void setImplementationClassName(String implementationClassName);
	void unsetImplementationClassName();
	boolean isSetImplementationClassName();
}
