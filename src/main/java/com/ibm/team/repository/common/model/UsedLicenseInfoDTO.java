package com.ibm.team.repository.common.model;

import java.util.List;

/**
 * The usage of the licenses of the server.
 */
public interface UsedLicenseInfoDTO {

    /**
     * @return the live list of the floating license leases held by this server (elements are
     *         {@link LicenseLeaseDTO})
     */
    List getLeases();
}
