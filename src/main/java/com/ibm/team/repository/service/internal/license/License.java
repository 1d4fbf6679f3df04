package com.ibm.team.repository.service.internal.license;

import java.util.Date;

/**
 * The answer to a trial license request: either the date the granted trial ends, or the reason
 * why the request was refused.
 */
public class License {

    private final Date expirationDate;
    private final String errorMessage;

    /**
     * Creates a granted license.
     *
     * @param expirationDate the end of the trial, or <code>null</code> if it does not end
     */
    public License(Date expirationDate) {
        // A granted license may also have a null date. A null error message is what marks it as
        // granted.
        this.expirationDate = expirationDate;
        this.errorMessage = null;
    }

    /**
     * Creates a refused license.
     *
     * @param errorMessage why the license was refused
     */
    public License(String errorMessage) {
        // A refused license never has an end date.
        this.expirationDate = null;
        this.errorMessage = errorMessage;
    }

    /**
     * @return the end of the trial, or <code>null</code> if the license was refused or does not
     *         end
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * @return why the license was refused, or <code>null</code> if it was granted
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
