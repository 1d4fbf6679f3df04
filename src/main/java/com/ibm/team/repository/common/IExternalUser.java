package com.ibm.team.repository.common;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * A user as known to an external user registry (e.g. LDAP).
 */
public interface IExternalUser {

    /**
     * Returns the user id (the first one if the registry gives several).
     *
     * @return the user id, or <code>null</code>
     */
    String getUserId();

    /**
     * Returns the full names the registry gives for the user.
     *
     * @return the full names
     */
    List<String> getFullNames();

    /**
     * Returns the e-mail addresses the registry gives for the user.
     *
     * @return the e-mail addresses
     */
    List<String> getEmailAddresses();

    /**
     * Tells whether the user's data is complete enough to make a contributor of it.
     *
     * @return an OK status, or an error status with the reason
     */
    IStatus isValidUser();

    /**
     * Tells whether the given properties of the user are valid.
     *
     * @param propertiesToTest the names of the properties to check, e.g.
     *            {@link IContributor#USERID_PROPERTY}
     * @return an OK status, or an error status with the reason of the first failure
     */
    IStatus isValidUser(List<String> propertiesToTest);
}
