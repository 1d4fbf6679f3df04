package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IExternalUser;

/**
 * The external user found by id.
 */
public interface FetchUserDTO {

    /** @return the user, or <code>null</code> */
    IExternalUser getExternaluser();

    /** @param value the user, or <code>null</code> */
    void setExternaluser(IExternalUser value);
}
