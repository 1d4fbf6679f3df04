package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributorLicenseType;

/**
 * The description of a client access license type, with its counts.
 */
public interface ContributorLicenseTypeDTO extends LicenseTypeDTO, IContributorLicenseType {

    /** @return the name */
    String getName();

    /** @param value the name */
    void setName(String value);

    /** @return whether it counts against the server limit */
    boolean isCountedInServerLimit();

    /** @param value whether it counts against the server limit */
    void setCountedInServerLimit(boolean value);

    /** @return whether it is a floating license */
    boolean isFloating();

    /** @param value whether it is a floating license */
    void setFloating(boolean value);

    /** @return whether it is a functional license */
    boolean isFunctional();

    /** @param value whether it is a functional license */
    void setFunctional(boolean value);

    /** @return the maximum number of users */
    int getMax();

    /** @param value the maximum number of users */
    void setMax(int value);

    /** @return the number of free licenses */
    int getFree();

    /** @param value the number of free licenses */
    void setFree(int value);

    /** @return the number of used licenses */
    int getUsed();

    /** @param value the number of used licenses */
    void setUsed(int value);

    /** @return the total number of licenses */
    int getTotal();

    /** @param value the total number of licenses */
    void setTotal(int value);
}
