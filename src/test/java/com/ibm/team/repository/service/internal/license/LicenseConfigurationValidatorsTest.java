/*
 * Checks the licence configuration validators by constructing each one directly and passing it a
 * map of proposed property values. validateProperties answers with a map from property name to
 * IStatus, empty when nothing is objected to, so each test reads the status of the one property
 * under test. The server is started once before any test runs.
 */
package com.ibm.team.repository.service.internal.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.team.repository.example.TestServer;

/**
 * The rules of the licence configuration validators, with no licence key installed.
 */
public class LicenseConfigurationValidatorsTest {

    @BeforeClass
    public static void startBundle() throws Exception {
        TestServer.get();
    }

    private static String describe(IStatus status) {
        // Turns a status into its severity word and message, e.g. a warning "x" becomes "WARNING
        // x"; any other severity shows as OTHER, so an unexpected severity fails the comparison
        // visibly.
        return (status.getSeverity() == IStatus.ERROR ? "ERROR " : status.getSeverity() == IStatus.WARNING ? "WARNING " : "OTHER ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + status.getMessage();
    }

    @Test
    public void floatingServerIsRefusedWhenTheLicenceDoesNotSupportIt() {
        LicenseServiceConfigurationValidator validator = new LicenseServiceConfigurationValidator();
        Map<String, Object> properties = new HashMap<String, Object>();
        // A URI of only spaces counts as unset and draws no status; a real URI draws a warning, as
        // no licence here supports floating.
        properties.put("licenseService.floatingLicenseServerURI", "  "); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(validator.validateProperties(properties, false).isEmpty());
        properties.put("licenseService.floatingLicenseServerURI", "https://licences.example.org/ccm"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("WARNING The license server does not support floating licenses.", //$NON-NLS-1$
                describe(validator.validateProperties(properties, false).get("licenseService.floatingLicenseServerURI"))); //$NON-NLS-1$
    }

    @Test
    public void floatingCheckoutTimeAndLogFileRules() throws Exception {
        FloatingLicenseServiceConfigurationValidator validator = new FloatingLicenseServiceConfigurationValidator();
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("floatingLicenseEnableLogging", Boolean.FALSE); //$NON-NLS-1$
        // The minimum itself passes and one less warns; the expected message names 7200 as that
        // minimum.
        properties.put("checkoutTime", Long.valueOf(FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME)); //$NON-NLS-1$
        assertTrue(validator.validateProperties(properties, true).isEmpty());
        properties.put("checkoutTime", Long.valueOf(FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME - 1)); //$NON-NLS-1$
        assertEquals("WARNING The checkout time must be at least 7200.", describe(validator.validateProperties(properties, true).get("checkoutTime"))); //$NON-NLS-1$ //$NON-NLS-2$
        // Removed so the log-file cases below run without a checkout time in the map.
        properties.remove("checkoutTime"); //$NON-NLS-1$

        // with logging on, the log file must be a writable file in an existing folder
        File folder = Files.createTempDirectory("floating").toFile(); //$NON-NLS-1$
        properties.put("floatingLicenseEnableLogging", Boolean.TRUE); //$NON-NLS-1$
        // Pairs of log-file path and expected status: empty, or a folder instead of a file, asks
        // for a file name; a file in a missing subfolder says the directory does not exist; a file
        // in the existing temp folder gives no status.
        String[][] cases = {{"", "WARNING A file name is required."}, //$NON-NLS-1$ //$NON-NLS-2$
                {folder.getPath(), "WARNING A file name is required."}, //$NON-NLS-1$
                {new File(folder, "missing/floating.log").getPath(), "WARNING The directory does not exist."}, //$NON-NLS-1$ //$NON-NLS-2$
                {new File(folder, "floating.log").getPath(), null}}; //$NON-NLS-1$
        for (String[] c : cases) {
            properties.put("floatingLicenseLogFile", c[0]); //$NON-NLS-1$
            IStatus status = validator.validateProperties(properties, true).get("floatingLicenseLogFile"); //$NON-NLS-1$
            // The path is the assertion message, so a failing case names itself; a null status is
            // compared as null.
            assertEquals(c[0], c[1], status == null ? null : describe(status));
        }
    }

    @Test
    public void defaultLicenseIdMustNameAKnownLicence() {
        DefaultLicenseProviderServiceConfigurationValidator validator = new DefaultLicenseProviderServiceConfigurationValidator();
        Map<String, Object> properties = new HashMap<String, Object>();
        // A blank id draws no status, while an id naming no known licence is an error, not a
        // warning.
        properties.put("default.licenseid", " "); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(validator.validateProperties(properties, true).isEmpty());
        properties.put("default.licenseid", "no-such-licence"); //$NON-NLS-1$ //$NON-NLS-2$
        IStatus status = validator.validateProperties(properties, true).get("default.licenseid"); //$NON-NLS-1$
        assertEquals("ERROR The license id is not valid.", describe(status)); //$NON-NLS-1$
    }
}
