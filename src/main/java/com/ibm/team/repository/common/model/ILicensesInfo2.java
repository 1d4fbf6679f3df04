package com.ibm.team.repository.common.model;

import java.util.List;

/**
 * The license types of the server, as given to clients.
 */
public interface ILicensesInfo2 {

    /**
     * @return the client access license types
     */
    List getTypes();

    /**
     * @return the floating license types
     */
    List getFloatingLicenseTypes();

    /**
     * @return the server license
     */
    ServerLicenseTypeDTO getServerLicense();

    /**
     * @return the floating license setup status
     */
    String getFloatingSetupStatus();
}
