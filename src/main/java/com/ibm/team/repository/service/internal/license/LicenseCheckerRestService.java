/*
 * Answers license checks for operation IDs, one at a time or in batches, and returns a status
 * object for each ID instead of throwing. Both entry points build a checker through
 * getLicenseChecker. They pass it, with each ID, to checkLicense, which turns a granted license
 * into an OK status and a refusal into an error status that carries the exception.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.internal.ILicenseCheckerRestService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import org.apache.commons.logging.LogFactory;

public class LicenseCheckerRestService extends AbstractService implements ILicenseCheckerRestService {

    @Override
    public StatusDTO getCheckLicense(ParamOperationId param) {
        // A missing ID raises an unchecked IllegalArgumentException here.
        if (param.operationId == null)
            throw new IllegalArgumentException("The operationId parameter must be set");
        String operationId = param.operationId;
        ILicenseChecker licenseChecker = getLicenseChecker();
        return this.checkLicense(operationId, licenseChecker);
    }

    @Override
    public StatusDTO[] getCheckLicenses(ParamOperationIds param) {
        if (param.operationIds == null)
            throw new IllegalArgumentException("The operationIds parameter must be set");
        ILicenseChecker licenseChecker = getLicenseChecker();
        // One checker is reused for every ID, and the results keep the input order, so results[i]
        // answers operationIds[i].
        StatusDTO[] results = new StatusDTO[param.operationIds.length];

        int pos = 0;
        for (String operationId : param.operationIds) {
            StatusDTO dto = checkLicense(operationId, licenseChecker);
            results[pos++] = dto;
        }
        return results;
    }

    private ILicenseChecker getLicenseChecker() {
        try {
            final ILicenseService service = getService(ILicenseService.class);
            // Adapts the license service to ILicenseChecker. isOperationAllowed reports a refusal
            // as false rather than as an exception.
            return new ILicenseChecker() {
                @Override
                public boolean isOperationAllowed(String operationId) {
                    try {
                        assertLicense(operationId);
                        return true;
                    } catch (LicenseNotGrantedException e) {
                        return false;
                    }
                }

                @Override
                public void assertLicense(String operationId) throws LicenseNotGrantedException {
                    service.assertLicense(operationId);
                }
            };
        } catch (IllegalArgumentException e) {
            // If looking up the license service throws IllegalArgumentException, the method falls
            // back to the checker built by LicenseService.loadLicenseState.
            return LicenseService.loadLicenseState(LogFactory.getLog(getClass()));
        }
    }

    private StatusDTO checkLicense(String operationId, ILicenseChecker checker) {
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        try {
            checker.assertLicense(operationId);
            status.setCode(StatusCode.OK_LITERAL);
        } catch (LicenseNotGrantedException e) {
            status.setErrorStatus(e);
        }
        return status;
    }

}
