package com.ibm.team.repository.common;

/**
 * Names the licence type given to newly created contributors.
 */
public interface IDefaultLicenseProviderService {

    /**
     * Returns the id of the licence type given to new contributors.
     *
     * @return the licence type id, or <code>null</code> if none is configured
     */
    String getDefaultLicenseId();
}
