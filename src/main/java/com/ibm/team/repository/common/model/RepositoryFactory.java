package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.model.impl.RepositoryFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The factory of the repository model. Items are better created through their item type, which
 * also prepares them to be saved.
 */
public interface RepositoryFactory extends EFactory {

    /** The singleton factory. */
    RepositoryFactory eINSTANCE = RepositoryFactoryImpl.init();

    /** @return a new <em>BaselineComparison</em> */
    BaselineComparison createBaselineComparison();

    /** @return a new <em>BaselineMember</em> */
    BaselineMember createBaselineMember();

    /** @return a new <em>BaselineMemberComparison</em> */
    BaselineMemberComparison createBaselineMemberComparison();

    /** @return a new <em>Content</em> */
    Content createContent();

    /** @return a new <em>ContributorHandle</em> */
    ContributorHandle createContributorHandle();

    /** @return a new <em>ContributorLicenseTypeDTO</em> */
    ContributorLicenseTypeDTO createContributorLicenseTypeDTO();

    /** @return a new <em>DataField</em> */
    DataField createDataField();

    /** @return a new <em>DataQueryPage</em> */
    DataQueryPage createDataQueryPage();

    /** @return a new <em>ExternalUser</em> */
    ExternalUser createExternalUser();

    /** @return a new <em>ExternalUserStatus</em> */
    ExternalUserStatus createExternalUserStatus();

    /** @return a new <em>ExternalUsersDTO</em> */
    ExternalUsersDTO createExternalUsersDTO();

    /** @return a new <em>FetchResult</em> */
    FetchResult createFetchResult();

    /** @return a new <em>FetchUserDTO</em> */
    FetchUserDTO createFetchUserDTO();

    /** @return a new <em>ItemQueryPage</em> */
    ItemQueryPage createItemQueryPage();

    /** @return a new <em>LicenseLeaseDTO</em> */
    LicenseLeaseDTO createLicenseLeaseDTO();

    /** @return a new <em>LicensesInfo2DTO</em> */
    LicensesInfo2DTO createLicensesInfo2DTO();

    /** @return a new <em>OAuthServiceProviderInfo</em> */
    OAuthServiceProviderInfo createOAuthServiceProviderInfo();

    /** @return a new <em>PackageDescription</em> */
    PackageDescription createPackageDescription();

    /** @return a new <em>RepositoryRoot</em> */
    RepositoryRoot createRepositoryRoot();

    /** @return a new <em>RepositoryRootHandle</em> */
    RepositoryRootHandle createRepositoryRootHandle();

    /** @return a new <em>ServerDescription</em> */
    ServerDescription createServerDescription();

    /** @return a new <em>ServerLicenseTypeDTO</em> */
    ServerLicenseTypeDTO createServerLicenseTypeDTO();

    /** @return a new <em>ServerVersionRecord</em> */
    ServerVersionRecord createServerVersionRecord();

    /** @return a new <em>TextQueryPage</em> */
    TextQueryPage createTextQueryPage();

    /**
     * @return the package of the factory
     */
    RepositoryPackage getRepositoryPackage();
}
