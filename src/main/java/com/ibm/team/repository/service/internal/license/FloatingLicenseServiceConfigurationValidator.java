/*
 * Checks the floating license configuration and collects warnings in a map keyed by property name,
 * so a property that passes has no entry. The checkout time and the log file are checked
 * independently, and each adds at most one warning. Only warnings are produced here, never errors.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class FloatingLicenseServiceConfigurationValidator extends
		AbstractRepositoryConfigurationPropertyValidator {

	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		Map<String, IStatus> results = new HashMap<String, IStatus>();
		
		validateCheckoutTime(properties, results);
		
		validateFloatingLicenseLogFile(properties, results);
		
		return results;
	}

	private void validateFloatingLicenseLogFile(Map<String, Object> properties, Map<String, IStatus> results) {
		IStatus status = null;

		// The flag is read as a Boolean and unboxed in the test below.
		Boolean enableOutput = (Boolean) properties.get("floatingLicenseEnableLogging"); //$NON-NLS-1$
		if (!enableOutput) {
			// Logging is not enabled, file does not need to be validated
			return;
		}

		String key = "floatingLicenseLogFile"; //$NON-NLS-1$
		String filename = (String) properties.get(key);
		if (filename == null || filename.length() == 0) {
			String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.MissingFilename"); //$NON-NLS-1$
			status = createWarning(message);
		} else {
			File file = new File(filename);
			boolean isDirectory = file.isDirectory();
			// A path that names an existing directory gets the same missing-filename warning as an
			// empty path.
			if (isDirectory) {
				String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.MissingFilename"); //$NON-NLS-1$
				status = createWarning(message);
			} else {
				// For a bare name such as "floating.log" there is no parent, so the check falls
				// back to ".".
				File directory = file.getParentFile();
				if (directory == null) {
					// Relative to the current directory
					directory = new File("."); //$NON-NLS-1$
				}
				isDirectory = directory.isDirectory();
				if (!isDirectory) {
					String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.DirectoryDoesNotExist"); //$NON-NLS-1$
					status = createWarning(message);
				} else {
					boolean isWritable = directory.canWrite();
					if (!isWritable) {
						String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.DirectoryIsReadOnly"); //$NON-NLS-1$
						status = createWarning(message);
					} 
				}
			}
			// The file itself is checked only when the directory checks passed. A file that does
			// not exist yet raises no warning, because its directory was already found to be
			// writable.
			if (status == null) {
				boolean exists = file.exists();
				if (exists) {
					boolean isWritable = file.canWrite();
					if (!isWritable) {
						String message = Messages.getClientString("FloatingLicenseServiceConfigurationValidator.FileIsReadOnly"); //$NON-NLS-1$
						status = createWarning(message);
					} 
				}
			}
		}
		// Because each check runs only while status is still null, the first failing check is the
		// one recorded.
		if (status == null) {
			return;
		}
		results.put(key, status);
	}

	private void validateCheckoutTime(Map<String, Object> properties, Map<String, IStatus> results) {
        Log logger = LogFactory.getLog(getClass());
        // The license state is loaded afresh on each validation to find out whether the server
        // runs under a test policy.
        ServerLicensePolicy serverPolicy = LicenseService.loadLicenseState(logger).getServerPolicy();
        if (serverPolicy != null && serverPolicy.getId().startsWith(ILicenseConstants.TEST_LICENSE_PREFIX)) {
            // The checkout time is not validated for test licenses
            return;
        }
		
		String key = "checkoutTime"; //$NON-NLS-1$
		Long checkoutTime = (Long) properties.get(key);
		// A missing value is not checked. A value below MIN_LICENSE_CHECKOUT_TIME gets a warning
		// whose text includes that minimum.
		if (checkoutTime != null) {
			if (checkoutTime < FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME) {
				IStatus err = createWarning(NLS.bind(Messages.getClientString("FloatingLicenseServiceConfigurationValidator.CheckoutTimeTooLow"), //$NON-NLS-1$
						Long.toString(FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME)));
				results.put(key, err);
			}
		}
	}
}
