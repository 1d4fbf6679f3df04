package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorDetails;

/**
 * The additional details of a contributor.
 */
public interface ContributorDetails extends SimpleItem, ContributorDetailsHandle, IContributorDetails {

    /** @return the photo */
    IContent getPhoto();

    /** @param value the photo */
    void setPhoto(IContent value);
}
