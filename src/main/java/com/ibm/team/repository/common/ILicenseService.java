package com.ibm.team.repository.common;

/**
 * Checks the licences installed on the server.
 */
public interface ILicenseService {

    /**
     * Checks that the server holds a licence granting the given operation.
     *
     * @param operationId the id of the licensed operation
     * @throws LicenseNotGrantedException if no licence grants it
         */
    void assertLicense(String operationId) throws LicenseNotGrantedException;
}
