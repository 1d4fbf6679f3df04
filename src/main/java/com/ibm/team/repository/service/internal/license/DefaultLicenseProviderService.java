package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.service.AbstractService;

/**
 * Names the license given to new contributors, as configured by the
 * <code>default.licenseid</code> property (checked by
 * {@link DefaultLicenseProviderServiceConfigurationValidator}).
 */
public class DefaultLicenseProviderService extends AbstractService implements IDefaultLicenseProviderService {

    /** Configuration property: the id of the license given to new contributors. */
    public static final String PROPERTY_DEFAULT_LICENSE_ID = "default.licenseid"; //$NON-NLS-1$

    /**
     * A missing or blank setting means that new contributors get no license.
     */
    public String getDefaultLicenseId() {
        String licenseId = getStringConfigProperty(PROPERTY_DEFAULT_LICENSE_ID);
        // A value of only white space is treated like a missing one, and the result is null, never
        // an empty string.
        if (licenseId == null || licenseId.trim().length() == 0) {
            return null;
        }
        // Surrounding white space is removed: " id " gives "id".
        return licenseId.trim();
    }
}
