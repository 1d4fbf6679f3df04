/*
 * Builds a JSON map of yes/no license answers for the web UI. getInitializationData gets a license
 * checker through getLicenseChecker on each call, asks it whether each of five support operations
 * is allowed, and stores each answer under a matching "allows." key. The operation identifiers are
 * what the checker is queried with, while the composed keys are what the client reads, so changing
 * one side affects a different contract than changing the other.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.IWebUIInitializer;
import com.ibm.team.repository.service.internal.license.LicenseService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The initialized data provides true or false for the types of databases and
 * LDAP.
 * <p>
 * The Database types are
 * <ul>
 * <li>Oracle
 * <li>SQL Server
 * <li>DB2
 * <li>Derby
 * </ul>
 * <p>
 * The registry types are
 * <ul>
 * <li>LDAP
 * </ul>
 */
public class AssertLicenseInitializer extends AbstractService implements IWebUIInitializer {

    private static final String SUPPORTS_ORACLE = "com.ibm.team.repository.support.oracle"; //$NON-NLS-1$

    private static final String SUPPORTS_SQLSERVER = "com.ibm.team.repository.support.sqlserver"; //$NON-NLS-1$

    private static final String SUPPORTS_DERBY = "com.ibm.team.repository.support.derby"; //$NON-NLS-1$

    private static final String SUPPORTS_DB2 = "com.ibm.team.repository.support.db2"; //$NON-NLS-1$

    private static final String SUPPORTS_LDAP = "com.ibm.team.repository.support.ldap"; //$NON-NLS-1$

    private static final String ALLOWS = "allows."; //$NON-NLS-1$

    private static final String DB_VENDOR_PROP = "db.vendor."; //$NON-NLS-1$

    /**
     * The keys are composed from the shared prefixes, so CONFIG_DB_DERBY is "allows." +
     * "db.vendor." + "DERBY", that is "allows.db.vendor.DERBY".
     */
    private static final String CONFIG_DB_DERBY = ALLOWS + DB_VENDOR_PROP + "DERBY"; //$NON-NLS-1$

    private static final String CONFIG_DB_DB2 = ALLOWS + DB_VENDOR_PROP + "DB2"; //$NON-NLS-1$

    private static final String CONFIG_DB_ORACLE = ALLOWS + DB_VENDOR_PROP + "ORACLE"; //$NON-NLS-1$

    private static final String CONFIG_DB_SQLSERVER = ALLOWS + DB_VENDOR_PROP + "SQLSERVER"; //$NON-NLS-1$

    private static final String REGISTRY_PROP = "user.registry.type."; //$NON-NLS-1$

    /**
     * The same scheme with the registry prefix gives "allows.user.registry.type.LDAP".
     */
    private static final String CONFIG_LDAP = ALLOWS + REGISTRY_PROP + "LDAP"; //$NON-NLS-1$

    private static final Log LOG = LogFactory.getLog(AssertLicenseInitializer.class);

    /**
     * Loads the license state anew on every call rather than caching it, and passes this class's
     * log to the loader.
     */
    private ILicenseChecker getLicenseChecker() {
	final ILicenseChecker licenseChecker = LicenseService.loadLicenseState(LOG);
	return licenseChecker;
    }

    @Override
    public JSONObject getInitializationData() {
	final JSONObject assertLicenseResult = new JSONObject();
	final ILicenseChecker licenseChecker = getLicenseChecker();
	// One variable is reused for each query, and every answer is written into the result right
	// after it is computed, before the next query overwrites it.
	boolean licenseAllows;

	// Example pair: the answer for the operation "com.ibm.team.repository.support.oracle" is
	// stored under "allows.db.vendor.ORACLE".
	licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_ORACLE);
	assertLicenseResult.put(CONFIG_DB_ORACLE, licenseAllows);

	licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_SQLSERVER);
	assertLicenseResult.put(CONFIG_DB_SQLSERVER, licenseAllows);

	licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_DB2);
	assertLicenseResult.put(CONFIG_DB_DB2, licenseAllows);

	licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_DERBY);
	assertLicenseResult.put(CONFIG_DB_DERBY, licenseAllows);

	licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_LDAP);
	assertLicenseResult.put(CONFIG_LDAP, licenseAllows);

	return assertLicenseResult;
    }

}
