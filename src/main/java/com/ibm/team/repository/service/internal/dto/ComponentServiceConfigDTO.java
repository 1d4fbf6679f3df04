/*
 * Links one service to its service configuration, with the same shape as the extension-service
 * variant but typed to ServiceDTO.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

public interface ComponentServiceConfigDTO extends Helper {
	ServiceDTO getService();
	void setService(ServiceDTO service);
	void unsetService();
	boolean isSetService();

	ServiceConfigurationDTO getConfig();
	void setConfig(ServiceConfigurationDTO config);
	void unsetConfig();
	boolean isSetConfig();

}
