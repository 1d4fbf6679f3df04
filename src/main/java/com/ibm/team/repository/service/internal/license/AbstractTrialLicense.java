/*
 * Defines a trial license tied to a policy id, where subclasses supply install, which records
 * trial data into a Properties set, and aquire, which reads a Date back from it.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Date;
import java.util.Properties;

public abstract class AbstractTrialLicense {
    protected String policyId;

    public AbstractTrialLicense(String policyId) {
        this.policyId = policyId;
    }

    public abstract void install(Properties props) throws TeamRepositoryException;

    public abstract Date aquire(Properties props) throws TeamRepositoryException;

}
