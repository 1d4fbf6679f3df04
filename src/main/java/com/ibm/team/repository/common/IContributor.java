package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A contributor: a user of the repository.
 */
public interface IContributor extends IAuditable, IContributorHandle {

    /** The item type of Contributors. */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Contributor", RepositoryPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$

    /** Name of the user id property. */
    String USERID_PROPERTY = "userId"; //$NON-NLS-1$

    /** Name of the (full) name property. */
    String NAME_PROPERTY = "name"; //$NON-NLS-1$

    /** Name of the e-mail address property. */
    String EMAIL_ADDRESS_PROPERTY = "emailAddress"; //$NON-NLS-1$

    /** Name of the details property. */
    String DETAILS_PROPERTY = "details"; //$NON-NLS-1$

    /**
     * Returns the user id, unique among contributors.
     *
     * @return the user id
     */
    String getUserId();

    /**
     * Sets the user id.
     *
     * @param userId the user id
     */
    void setUserId(String userId);

    /**
     * Returns the full name.
     *
     * @return the name
     */
    String getName();

    /**
     * Sets the full name.
     *
     * @param name the name
     */
    void setName(String name);

    /**
     * Returns the e-mail address.
     *
     * @return the e-mail address
     */
    String getEmailAddress();

    /**
     * Sets the e-mail address.
     *
     * @param emailAddress the e-mail address
     */
    void setEmailAddress(String emailAddress);

    /**
     * Tells whether the contributor is archived (may no longer log in).
     *
     * @return <code>true</code> if archived
     */
    boolean isArchived();

    /**
     * Archives or restores the contributor.
     *
     * @param archived <code>true</code> to archive
     */
    void setArchived(boolean archived);

    /**
     * Returns the contributor's details (photo and other extra data).
     *
     * @return the details handle, or <code>null</code>
     */
    IContributorDetailsHandle getDetails();

    /**
     * Sets the contributor's details.
     *
     * @param details the details handle
     */
    void setDetails(IContributorDetailsHandle details);
}
