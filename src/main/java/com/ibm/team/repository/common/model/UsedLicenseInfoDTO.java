package com.ibm.team.repository.common.model;


/**
 * The usage of the licenses of the server.
 */
public interface UsedLicenseInfoDTO {
}
