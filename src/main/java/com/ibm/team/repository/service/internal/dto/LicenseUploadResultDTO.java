/*
 * Reports one uploaded license by file name, a key type string and a policy of type
 * LicenseTypeDTO, each with get, set, unset and isSet.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.LicenseTypeDTO;

public interface LicenseUploadResultDTO extends Helper {
	String getFileName();
	void setFileName(String fileName);
	void unsetFileName();
	boolean isSetFileName();

	String getKeyType();
	void setKeyType(String keyType);
	void unsetKeyType();
	boolean isSetKeyType();

	LicenseTypeDTO getPolicy();
	void setPolicy(LicenseTypeDTO policy);
	void unsetPolicy();
	boolean isSetPolicy();
}
