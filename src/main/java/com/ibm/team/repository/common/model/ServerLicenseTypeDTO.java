package com.ibm.team.repository.common.model;


/**
 * The description of the server license.
 */
public interface ServerLicenseTypeDTO extends LicenseTypeDTO {

    /** @return the maximum number of contributors */
    int getMaxContributors();

    /** @param value the maximum number of contributors */
    void setMaxContributors(int value);
}
