/*
 * Identifies a product by id, build id, name and version strings, each with get, set, unset and
 * isSet.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

public interface ProductInfoDTO extends Helper {
	String getId();
	void setId(String id);
	void unsetId();
	boolean isSetId();

	String getBuildId();
	void setBuildId(String buildId);
	void unsetBuildId();
	boolean isSetBuildId();

	String getName();
	void setName(String name);
	void unsetName();
	boolean isSetName();

	String getVersion();
	void setVersion(String version);
	void unsetVersion();
	boolean isSetVersion();
}
