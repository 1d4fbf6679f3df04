/*
 * Collects the shared string constants for licensing: the signature algorithm and the attribute
 * name built from it, the attribute names, the floating license operation id and the test license
 * id prefix.
 */
package com.ibm.team.repository.service.internal.license;

import java.text.MessageFormat;

public interface ILicenseConstants 
{
	String SIGNATURE_METHOD = "SHA1withRSA"; //$NON-NLS-1$
	/**
	 * This resolves to "X-Signature-SHA1withRSA".
	 */
	String SIGNATURE_ATTRIBUTE = MessageFormat.format("X-Signature-{0}", SIGNATURE_METHOD); //$NON-NLS-1$
	
	String ATTRIBUTE_USED = "used"; //$NON-NLS-1$
	String ATTRIBUTE_CHECKOUTS = "checkouts"; //$NON-NLS-1$
	String ATTRIBUTE_REQUESTOR = "requestor"; //$NON-NLS-1$
	String ATTRIBUTE_OPERATION_ID = "operationId"; //$NON-NLS-1$
	String ATTRIBUTE_USER_ID = "userId"; //$NON-NLS-1$
	String ATTRIBUTE_SERVER = "server"; //$NON-NLS-1$
	String ATTRIBUTE_TIMEOUT_PERIOD= "timeoutPeriod"; //$NON-NLS-1$
	String ATTRIBUTE_START_TIME = "startTime"; //$NON-NLS-1$
	String ATTRIBUTE_END_TIME = "endTime"; //$NON-NLS-1$
	String ATTRIBUTE_REPO_ROOT = "repoRoot"; //$NON-NLS-1$
	String ATTRIBUTE_REPO_URL = "repoURL"; //$NON-NLS-1$
	String OPERATION_ID_FLOATING_LICENSES = "com.ibm.team.repository.support.floatingLicenses"; //$NON-NLS-1$
	
	/**
	 * Server policies whose id starts with this prefix skip the checkout-time check in
	 * FloatingLicenseServiceConfigurationValidator.
	 */
	String TEST_LICENSE_PREFIX = "com.ibm.team.repository.test"; //$NON-NLS-1$
}
