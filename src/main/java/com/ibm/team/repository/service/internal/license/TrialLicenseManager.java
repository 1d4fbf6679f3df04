package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Properties;

/**
 * Provides access to trial licenses: copying the manager, installing a trial license and requesting a license.
 */
public class TrialLicenseManager {
    /**
     * Unless loadProperties is overridden, this is the live store that install and request calls
     * read and change.
     */
    private Properties properties;

    /**
     * Begin any trial license manager with no installed trial license
     */
    public TrialLicenseManager() {
        this(new Properties());
    }

    public TrialLicenseManager(Properties properties) {
        this.properties = properties;
    }

    /**
     * @return the current properties
     */
    protected Properties loadProperties() throws IOException, TeamRepositoryException {
        return properties;
    }

    /**
     * Hook for persisting the provided properties; does nothing by default.
     * 
     * @param properties a properties instance whose content should become installed in this manager
     */
    protected void storeProperties(Properties properties) throws IOException, TeamRepositoryException {

    }

    /**
     * The copy gets its own Properties object holding the same entries, so installing into the
     * copy leaves this manager unchanged; overrides of the load and store hooks are not carried
     * over.
     */
    public TrialLicenseManager createCopy() throws IOException, TeamRepositoryException {
        Properties newProperties = new Properties();
        newProperties.putAll(properties);
        TrialLicenseManager newManager = new TrialLicenseManager(newProperties);
        return newManager;
    }

    /**
     * Install the provided trial license.
     * 
     * @param license a non-{@code null} trial license which will be installed as the trial license for this manager.
     */
    public void installLicense(AbstractTrialLicense license) throws IOException, TeamRepositoryException {
        // The license writes into the loaded properties, and only then are they handed to the
        // store hook; with the defaults the change takes effect at once.
        Properties properties = loadProperties();
        license.install(properties);
        storeProperties(properties);
    }

    /**
     * Returns a trial license request which has either been approved or rejected.
     * 
     * @param license the trial license to acquire against the installed properties
     * @return the result of applying the license to the installed trial license
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public License requestLicense(AbstractTrialLicense license) throws IOException, TeamRepositoryException {
        Properties properties = loadProperties();
        try {
            // Acquisition reads the installed properties but never stores them, so any change it
            // makes persists only through the default shared instance.
            return new License(license.aquire(properties));
        } catch (TeamRepositoryException e) {
            // a failed acquisition yields a license carrying the failure message
            return new License(e.getMessage());
        }
    }

}
