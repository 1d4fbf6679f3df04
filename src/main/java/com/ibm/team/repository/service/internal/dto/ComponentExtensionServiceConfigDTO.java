/*
 * Links one extension service to its service configuration, with get, set, unset and isSet for
 * both references.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

public interface ComponentExtensionServiceConfigDTO extends Helper {
	ExtensionServiceDTO getService();
	void setService(ExtensionServiceDTO service);
	void unsetService();
	boolean isSetService();

	ServiceConfigurationDTO getConfig();
	void setConfig(ServiceConfigurationDTO config);
	void unsetConfig();
	boolean isSetConfig();

}
