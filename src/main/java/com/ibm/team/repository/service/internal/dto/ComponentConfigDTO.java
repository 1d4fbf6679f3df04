/*
 * Pairs a component description with lists of its service and extension-service configurations.
 * The lists have only get, unset and isSet, while the component info also has a setter.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface ComponentConfigDTO extends Helper {
	List getExtensionServices();
	void unsetExtensionServices();
	boolean isSetExtensionServices();
	List getServices();
	void unsetServices();
	boolean isSetServices();

	ComponentDTO getComponentInfo();
	void setComponentInfo(ComponentDTO componentInfo);
	void unsetComponentInfo();
	boolean isSetComponentInfo();
}
