package com.ibm.team.repository.common;

/**
 * A type of licence that can be assigned to contributors.
 */
public interface IContributorLicenseType {

    /**
     * Returns the licence type id.
     *
     * @return the id
     */
    String getId();

    /**
     * Returns the licence type's display name.
     *
     * @return the name
     */
    String getName();

    /**
     * Returns the name of the product the licence type belongs to.
     *
     * @return the product name
     */
    String getProductName();
}
