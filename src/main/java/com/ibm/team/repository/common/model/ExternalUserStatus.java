package com.ibm.team.repository.common.model;


/**
 * The validity of an external user.
 */
public interface ExternalUserStatus {

    /** @return whether the user is valid */
    boolean isValid();

    /** @param value whether the user is valid */
    void setValid(boolean value);

    /** @return why the user is not valid */
    String getMessage();

    /** @param value why the user is not valid */
    void setMessage(String value);
}
