/*
 * Describes a contributor as a RepoItem. It adds archived and photo-exists flags, email address,
 * name, user id, URI and a list of roles to the inherited item and state ids.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface ContributorDTO extends RepoItem {
    boolean isArchived();

    void setArchived(boolean value);

    void unsetArchived();

    boolean isSetArchived();

    String getEmailAddress();

    void setEmailAddress(String value);

    void unsetEmailAddress();

    boolean isSetEmailAddress();

    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    boolean isPhotoExists();

    void setPhotoExists(boolean value);

    void unsetPhotoExists();

    boolean isSetPhotoExists();

    String getUserId();

    void setUserId(String value);

    void unsetUserId();

    boolean isSetUserId();

    /**
     * The roles list has no setter, only get, unset and isSet.
     */
    List getRoles();

    void unsetRoles();

    boolean isSetRoles();

    String getUri();

    void setUri(String value);

    void unsetUri();

    boolean isSetUri();

}
