package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IRepositoryRoot;

/**
 * The single root item of the repository.
 */
public interface RepositoryRoot extends Auditable, RepositoryRootHandle, IRepositoryRoot {

    /** @return the name */
    String getName();

    /** @param value the name */
    void setName(String value);

    /** @return the mode of the repository */
    String getMode();

    /** @param value the mode of the repository */
    void setMode(String value);

    /** @return whether the repository must be reset */
    boolean isResetRequired();

    /** @param value whether the repository must be reset */
    void setResetRequired(boolean value);

    /** @return the recorded license state */
    String getLicenseState();

    /** @param value the recorded license state */
    void setLicenseState(String value);

    /** @return whether the recorded license state is set */
    boolean isSetLicenseState();

    /** Unsets the recorded license state. */
    void unsetLicenseState();
}
