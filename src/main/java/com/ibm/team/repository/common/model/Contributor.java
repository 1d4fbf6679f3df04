package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.UUID;

/**
 * A user of the repository.
 */
public interface Contributor extends Auditable, ContributorHandle, IContributor {

    /** The item id of the administrator created with the repository. */
    UUID ADMIN_UUID = UUID.valueOf("_ADMINCONTRIBUTOR00000A"); //$NON-NLS-1$

    /** The state id of the administrator created with the repository. */
    UUID ADMIN_CURRENT_STATE_UUID = UUID.valueOf("_ADMINSTATE00000000000A"); //$NON-NLS-1$

    /** The item id of the guest created with the repository. */
    UUID GUEST_UUID = UUID.valueOf("_GUESTCONTRIBUTOR00000A"); //$NON-NLS-1$

    /** The state id of the guest created with the repository. */
    UUID GUEST_CURRENT_STATE_UUID = UUID.valueOf("_GUESTSTATE00000000000A"); //$NON-NLS-1$

    /** @return the user id */
    String getUserId();

    /** @param value the user id */
    void setUserId(String value);

    /** @return the full name */
    String getName();

    /** @param value the full name */
    void setName(String value);

    /** @return the email address */
    String getEmailAddress();

    /** @param value the email address */
    void setEmailAddress(String value);

    /** @return whether the user is archived */
    boolean isArchived();

    /** @param value whether the user is archived */
    void setArchived(boolean value);

    /** @return the details item (photo) */
    IContributorDetailsHandle getDetails();

    /** @param value the details item (photo) */
    void setDetails(IContributorDetailsHandle value);
}
