package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;

/**
 * Administers the licences of the server: licence types, usage and floating leases.
 */
public interface ILicenseAdminService2 extends ILicenseAdminService {

    /**
     * Returns the installed licence types that can be assigned to contributors.
     *
     * @return the licence types
     * @throws TeamRepositoryException on failure
     */
    IContributorLicenseType[] getLicenseTypes() throws TeamRepositoryException;

    /**
     * Returns the installed floating licence types.
     *
     * @return the floating licence types
     * @throws TeamRepositoryException on failure
     */
    IContributorLicenseType[] getFloatingLicenseTypes() throws TeamRepositoryException;

    /**
     * Returns the server licence type.
     *
     * @return the server licence
     * @throws TeamRepositoryException on failure
     */
    ServerLicenseTypeDTO getServerLicenseType() throws TeamRepositoryException;

    /**
     * Returns the state of the connection to the floating licence server.
     *
     * @return a status text
     * @throws TeamRepositoryException on failure
     */
    String getFloatingSetupStatus() throws TeamRepositoryException;

    /**
     * Returns the ids of the licence types assigned to a contributor.
     *
     * @param contributor the contributor
     * @return the licence type ids
     * @throws TeamRepositoryException on failure
     */
    String[] getAssignedLicenses(IContributorHandle contributor) throws TeamRepositoryException;

    /**
     * Returns the number of contributors holding the given licence.
     *
     * @param licenseId the licence type id
     * @return the number of users
     * @throws TeamRepositoryException on failure
     */
    int getTotalUserCount(String licenseId) throws TeamRepositoryException;

    /**
     * Returns how many licences of each type are in use.
     *
     * @return the usage information
     * @throws TeamRepositoryException on failure
     */
    UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException;

    /**
     * Checks and, if asked, installs licence keys.
     *
     * @param licenseFiles the licence key files, each in its text (encoded) form
     * @param commit <code>true</code> to install them, <code>false</code> to only check them
     * @param operationIds the operations the caller wants to know about
     * @return the resulting licence information
     * @throws TeamRepositoryException if a key is invalid
     */
    ILicensesInfo2 addLicenses2(String[] licenseFiles, Boolean commit, String[] operationIds) throws TeamRepositoryException;

    /**
     * Sets the number of purchased licences of a type.
     *
     * @param licenseId the licence type id
     * @param count the number purchased
     * @throws TeamRepositoryException on failure
     */
    void setLicensePurchaseCount(String licenseId, Integer count) throws TeamRepositoryException;

    /**
     * Ends a floating licence lease.
     *
     * @param leaseId the lease id
     * @throws TeamRepositoryException on failure
     */
    void terminateLease(String leaseId) throws TeamRepositoryException;
}
