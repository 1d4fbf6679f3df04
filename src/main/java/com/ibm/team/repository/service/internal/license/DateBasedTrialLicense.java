package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Date;
import java.util.Properties;

/**
 * A trial license that ends on a fixed date written in the signed policy. Nothing has to be
 * recorded when it is installed, since the end does not depend on when the trial started.
 */
public class DateBasedTrialLicense extends AbstractTrialLicense {

    private final Date expirationDate;

    /**
     * @param policyId the id of the policy
     * @param expirationDate the end of the trial
     */
    public DateBasedTrialLicense(String policyId, Date expirationDate) {
        super(policyId);
        // The date is stored as given. aquire needs it to be non-null.
        this.expirationDate = expirationDate;
    }

    /**
     * Records nothing: the end date comes from the policy itself.
     */
    public void install(Properties props) throws TeamRepositoryException {
        // nothing to record
    }

    /**
     * Returns the fixed end date, also when it has already passed; the license state compares it
     * with the current time.
     */
    public Date aquire(Properties props) throws TeamRepositoryException {
        // A copy is returned, so a caller that changes the returned Date does not move the end of
        // the trial.
        return new Date(expirationDate.getTime());
    }
}
