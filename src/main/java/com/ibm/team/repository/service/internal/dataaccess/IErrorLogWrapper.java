/*
 * Exposes a boolean error-logging mode that callers can read and set.
 */
package com.ibm.team.repository.service.internal.dataaccess;

public interface IErrorLogWrapper {

    public boolean getErrorLogMode();

    public void setErrorLogMode(boolean isErrorLogging);

}
