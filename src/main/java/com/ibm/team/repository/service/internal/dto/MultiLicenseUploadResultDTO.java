/*
 * Wraps a list of licenses, which is read through get, unset and isSet only.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface MultiLicenseUploadResultDTO extends Helper {
	List getLicenses();
	void unsetLicenses();
	boolean isSetLicenses();

}
