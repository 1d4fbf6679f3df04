package com.ibm.team.repository.common.model;

import java.util.List;

/**
 * The license types of the server.
 */
public interface LicensesInfo2DTO extends ILicensesInfo2 {

    /** @return the client access license types */
    List getTypes();

    /** @return the floating license types */
    List getFloatingLicenseTypes();

    /** @return the floating license setup status */
    String getFloatingSetupStatus();

    /** @param value the floating license setup status */
    void setFloatingSetupStatus(String value);

    /** @return the server license */
    ServerLicenseTypeDTO getServerLicense();

    /** @param value the server license */
    void setServerLicense(ServerLicenseTypeDTO value);
}
