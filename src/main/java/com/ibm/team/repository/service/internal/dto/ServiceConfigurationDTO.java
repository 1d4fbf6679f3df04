/*
 * Names a service, its implementation class and a list of properties. The list has no setter, only
 * a getter, an unset call and an is-set check, so callers work on the list the getter returns.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface ServiceConfigurationDTO {
	String getService();

	void setService(String value);

	void unsetService();

	boolean isSetService();

	List getProperties();

	void unsetProperties();

	boolean isSetProperties();

	String getImplementationClassName();

	void setImplementationClassName(String value);

	void unsetImplementationClassName();

	boolean isSetImplementationClassName();
}
