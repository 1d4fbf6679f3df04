package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IExternalUser;

import java.util.List;

/**
 * A user of an external user registry.
 */
public interface ExternalUser extends IExternalUser {

    /** @return the user ids */
    List<String> getUserIds();

    /** @return the full names */
    List<String> getFullNames();

    /** @return the email addresses */
    List<String> getEmailAddresses();

    /** @return the validity */
    ExternalUserStatus getStatus();

    /** @param value the validity */
    void setStatus(ExternalUserStatus value);
}
