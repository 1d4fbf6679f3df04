package com.ibm.team.repository.common;

/**
 * Administers the licences of the server and their assignment to contributors.
 */
public interface ILicenseAdminService {

    /**
     * Installs a licence key.
     *
     * @param licenseKey the bytes of the licence key file
     * @throws TeamRepositoryException if the key is invalid or cannot be stored
     */
    void addLicense(byte[] licenseKey) throws TeamRepositoryException;

    /**
     * Assigns a licence to a contributor.
     *
     * @param contributor the contributor
     * @param licenseId the licence type id
     * @throws TeamRepositoryException if the licence cannot be assigned
     */
    void assignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException;

    /**
     * Takes a licence back from a contributor.
     *
     * @param contributor the contributor
     * @param licenseId the licence type id
     * @throws TeamRepositoryException on failure
     */
    void unassignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException;

    /**
     * Takes all licences back from a contributor.
     *
     * @param contributor the contributor
     * @throws TeamRepositoryException on failure
     */
    void unassignAllLicenses(IContributorHandle contributor) throws TeamRepositoryException;

    /**
     * Returns the contributors holding the given licence.
     *
     * @param licenseId the licence type id
     * @return the contributors
     * @throws TeamRepositoryException on failure
     */
    IContributorHandle[] getLicensedContributors(String licenseId) throws TeamRepositoryException;

    /**
     * Tells whether a licence type with the given id is installed.
     *
     * @param licenseId the licence type id
     * @return <code>true</code> if it is
     * @throws TeamRepositoryException on failure
     */
    boolean isValidLicense(String licenseId) throws TeamRepositoryException;
}
