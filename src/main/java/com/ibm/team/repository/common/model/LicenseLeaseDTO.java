package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;

/**
 * A floating license lease.
 */
public interface LicenseLeaseDTO {

    /** @return the id (location) of the lease */
    String getId();

    /** @param value the id (location) of the lease */
    void setId(String value);

    /** @return the item id of the contributor */
    UUID getContributorUUID();

    /** @param value the item id of the contributor */
    void setContributorUUID(UUID value);

    /** @return whether the lease counts against the server limit */
    boolean isCounted();

    /** @param value whether the lease counts against the server limit */
    void setCounted(boolean value);

    /** @return the end of the lease */
    Timestamp getEndDate();

    /** @param value the end of the lease */
    void setEndDate(Timestamp value);

    /** @return the license id */
    String getLicenseId();

    /** @param value the license id */
    void setLicenseId(String value);

    /** @return the license name */
    String getLicenseName();

    /** @param value the license name */
    void setLicenseName(String value);

    /** @return the user id */
    String getUserId();

    /** @param value the user id */
    void setUserId(String value);

    /** @return the user name */
    String getUserName();

    /** @param value the user name */
    void setUserName(String value);
}
