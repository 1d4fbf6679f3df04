package com.ibm.team.repository.common.model;

import java.util.List;

/**
 * The external users found by a search.
 */
public interface ExternalUsersDTO {

    /** @return the users */
    List getExternalUsers();
}
