/*
 * Validates the optional "default.licenseid" configuration property by asking the registered
 * ILicenseAdminService whether the trimmed id is a valid license. The result map stays empty when
 * the property is unset, blank or valid, and otherwise holds one error under that property key.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class DefaultLicenseProviderServiceConfigurationValidator extends AbstractRepositoryConfigurationPropertyValidator{

	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		Map<String, IStatus> results = new HashMap<String, IStatus>();

		String defaultLicenseId = (String)properties.get("default.licenseid");
		// A missing or whitespace-only id counts as unset, so no check is done.
		if (defaultLicenseId == null || defaultLicenseId.trim().length() == 0) {
			return results;
		}
		defaultLicenseId = defaultLicenseId.trim();
		
		// A service failure is reported as a validation error on the same key instead of being
		// thrown to the caller.
		try {
			if (!isValidLicenseId(defaultLicenseId)) {
				IStatus s = createError(Messages.getClientString("LicenseServiceConfigurationValidator.InvalidLicenseId")); //$NON-NLS-1$
				results.put("default.licenseid", s); //$NON-NLS-1$
			}
		} catch (TeamRepositoryException e) {
			IStatus s = createError(Messages.getClientString("LicenseServiceConfigurationValidator.ErrorValidatingLicenseID")); //$NON-NLS-1$
			results.put("default.licenseid",s); //$NON-NLS-1$
		}
		
		return results;
	}
	

	/**
	 * The service is looked up in TeamServiceRegistry on every call.
	 */
	private boolean isValidLicenseId(String licenseId) throws TeamRepositoryException {
		ILicenseAdminService licenseAdminService = TeamServiceRegistry.INSTANCE.getService(ILicenseAdminService.class);
		return licenseAdminService.isValidLicense(licenseId);
	}

	
}
