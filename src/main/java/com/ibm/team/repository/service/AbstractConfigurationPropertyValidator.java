/*
 * Supplies the license checker for configuration property validators by loading the license state
 * from LicenseService, passing it this class's shared static log.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.service.internal.license.LicenseService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An abstract base class for property validators to extend.
 */
public abstract class AbstractConfigurationPropertyValidator implements IConfigurationPropertyValidator {

	private static final Log LOG = LogFactory.getLog(AbstractConfigurationPropertyValidator.class);

	@Override
	public ILicenseChecker getLicenseChecker() {
		return LicenseService.loadLicenseState(LOG);
	}

}
