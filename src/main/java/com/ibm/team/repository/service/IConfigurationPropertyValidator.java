package com.ibm.team.repository.service;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Validates the configuration properties of a service before they are applied.
 */
public interface IConfigurationPropertyValidator {

    /**
     * Validates a service's configuration properties.
     *
     * @param properties the property values, by property name
     * @param runBackgroundJobs <code>false</code> for a quick check only; <code>true</code> to also
     *            run slow checks (e.g. connecting to a database)
     * @return the problems found, by property name; empty if all are valid
     */
    Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean runBackgroundJobs);

    /**
     * Returns the licence checker the validator uses for licensed settings.
     *
     * @return the licence checker
     */
    ILicenseChecker getLicenseChecker();
}
