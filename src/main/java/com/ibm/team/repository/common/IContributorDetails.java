package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * Extra data of a contributor, such as the photo.
 */
public interface IContributorDetails extends ISimpleItem, IContributorDetailsHandle {

    /** The item type of ContributorDetailss. */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ContributorDetails", RepositoryPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$

    /**
     * Returns the contributor's photo.
     *
     * @return the photo content, or <code>null</code>
     */
    IContent getPhoto();

    /**
     * Sets the contributor's photo.
     *
     * @param photo the photo content, or <code>null</code> to remove it
     */
    void setPhoto(IContent photo);
}
