/*
 * Validates the floating license server URI setting and returns warnings keyed by property name;
 * an empty map means there is nothing to report. A blank or absent URI is accepted silently.
 * Otherwise the validator warns if the license checker does not allow floating licenses. Unless
 * fast validation is requested, it also tries to read the floating policies from the server and
 * warns if that fails.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class LicenseServiceConfigurationValidator extends AbstractRepositoryConfigurationPropertyValidator {

	@Override
	public Map<String,IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		Map<String,IStatus> results = new HashMap<String,IStatus>();
		
		String serverURI = (String)properties.get("licenseService.floatingLicenseServerURI"); //$NON-NLS-1$
		if (serverURI != null) {
		    serverURI = serverURI.trim();
		    if (serverURI.length() > 0) {
		        boolean floatingSupported = getLicenseChecker().isOperationAllowed("com.ibm.team.repository.support.floatingLicenses"); //$NON-NLS-1$
		        if (!floatingSupported) {
		            IStatus warn = createWarning(Messages.getClientString("LicenseServiceConfigurationValidator.FloatingLicensesNotSupportedByServer")); //$NON-NLS-1$
		            results.put("licenseService.floatingLicenseServerURI", warn); //$NON-NLS-1$
		        }
		        else if (!fast && results.get("licenseService.floatingLicenseServerURI")==null) { //$NON-NLS-1$
	                FloatingLicenseClient client = new FloatingLicenseClient(serverURI);
                    try {
	                    client.getFloatingPolicies();
	                }
	                catch (Throwable e) {
	                    // Any Throwable from contacting the server becomes a warning rather than
	                    // propagating out of validation.
	                    IStatus warn = createWarning(NLS.bind(Messages.getClientString("LicenseServiceConfigurationValidator.CouldNotContactLicenseServer"), serverURI)); //$NON-NLS-1$
	                    results.put("licenseService.floatingLicenseServerURI", warn); //$NON-NLS-1$
	                }
	                finally {
	                    // The client is shut down whether or not the contact succeeded.
	                    client.shutdown();
	                }
		        }
		    }
		}
		return results;
	}

}
