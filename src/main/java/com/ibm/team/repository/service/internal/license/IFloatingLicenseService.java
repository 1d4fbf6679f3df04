package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The {@link ITeamRestService REST service} that manages floating licenses.
 */
@AllowAnonymousAccess
public interface IFloatingLicenseService extends ITeamRestService {
    // no methods
}
