package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.model.impl.RepositoryPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The package of the repository model: its classes, features and data types. The package
 * registers itself, and the item types of its item classes, when first used.
 */
public interface RepositoryPackage extends EPackage {

    /** The package name. */
    String eNAME = "repository"; //$NON-NLS-1$

    /** The package namespace URI. */
    String eNS_URI = "com.ibm.team.repository"; //$NON-NLS-1$

    /** The package namespace prefix. */
    String eNS_PREFIX = "repository"; //$NON-NLS-1$

    /** The singleton package. */
    RepositoryPackage eINSTANCE = RepositoryPackageImpl.init();

    /** @return the <em>ItemHandle</em> class */
    EClass getItemHandle();

    /** @return the <em>ManagedItemHandle</em> class */
    EClass getManagedItemHandle();

    /** @return the <em>AuditableHandle</em> class */
    EClass getAuditableHandle();

    /** @return the <em>SimpleItemHandle</em> class */
    EClass getSimpleItemHandle();

    /** @return the <em>UnmanagedItemHandle</em> class */
    EClass getUnmanagedItemHandle();

    /** @return the <em>Item</em> class */
    EClass getItem();

    /** @return the <em>ManagedItem</em> class */
    EClass getManagedItem();

    /** @return the <em>Auditable</em> class */
    EClass getAuditable();

    /** @return the <em>SimpleItem</em> class */
    EClass getSimpleItem();

    /** @return the <em>UnmanagedItem</em> class */
    EClass getUnmanagedItem();

    /** @return the <em>ContributorHandle</em> class */
    EClass getContributorHandle();

    /** @return the <em>Contributor</em> class */
    EClass getContributor();

    /** @return the <em>ContributorDetailsHandle</em> class */
    EClass getContributorDetailsHandle();

    /** @return the <em>ContributorDetails</em> class */
    EClass getContributorDetails();

    /** @return the <em>RepositoryRootHandle</em> class */
    EClass getRepositoryRootHandle();

    /** @return the <em>RepositoryRoot</em> class */
    EClass getRepositoryRoot();

    /** @return the <em>ChangeEventHandle</em> class */
    EClass getChangeEventHandle();

    /** @return the <em>ChangeEvent</em> class */
    EClass getChangeEvent();

    /** @return the <em>AuditableBaselineHandle</em> class */
    EClass getAuditableBaselineHandle();

    /** @return the <em>AuditableBaseline</em> class */
    EClass getAuditableBaseline();

    /** @return the <em>ServerVersionRecordHandle</em> class */
    EClass getServerVersionRecordHandle();

    /** @return the <em>ServerVersionRecord</em> class */
    EClass getServerVersionRecord();

    /** @return the <em>OAuthConsumerRegistrationHandle</em> class */
    EClass getOAuthConsumerRegistrationHandle();

    /** @return the <em>OAuthConsumerRegistration</em> class */
    EClass getOAuthConsumerRegistration();

    /** @return the <em>LicenseKeyHandle</em> class */
    EClass getLicenseKeyHandle();

    /** @return the <em>LicenseKey</em> class */
    EClass getLicenseKey();

    /** @return the <em>LicenseTypeHandle</em> class */
    EClass getLicenseTypeHandle();

    /** @return the <em>LicenseType</em> class */
    EClass getLicenseType();

    /** @return the <em>LicenseAssignmentHandle</em> class */
    EClass getLicenseAssignmentHandle();

    /** @return the <em>LicenseAssignment</em> class */
    EClass getLicenseAssignment();

    /** @return the <em>Helper</em> class */
    EClass getHelper();

    /** @return the <em>Virtual</em> class */
    EClass getVirtual();

    /** @return the <em>Content</em> class */
    EClass getContent();

    /** @return the <em>BaselineMember</em> class */
    EClass getBaselineMember();

    /** @return the <em>LicenseTypeDTO</em> class */
    EClass getLicenseTypeDTO();

    /** @return the <em>ContributorLicenseTypeDTO</em> class */
    EClass getContributorLicenseTypeDTO();

    /** @return the <em>ServerLicenseTypeDTO</em> class */
    EClass getServerLicenseTypeDTO();

    /** @return the <em>LicenseLeaseDTO</em> class */
    EClass getLicenseLeaseDTO();

    /** @return the <em>LicensesInfo2DTO</em> class */
    EClass getLicensesInfo2DTO();

    /** @return the <em>UsedLicenseInfoDTO</em> class */
    EClass getUsedLicenseInfoDTO();

    /** @return the <em>FetchResult</em> class */
    EClass getFetchResult();

    /** @return the <em>ExternalUserStatus</em> class */
    EClass getExternalUserStatus();

    /** @return the <em>ExternalUser</em> class */
    EClass getExternalUser();

    /** @return the <em>ExternalUsersDTO</em> class */
    EClass getExternalUsersDTO();

    /** @return the <em>FetchUserDTO</em> class */
    EClass getFetchUserDTO();

    /** @return the <em>PackageDescription</em> class */
    EClass getPackageDescription();

    /** @return the <em>ServerDescription</em> class */
    EClass getServerDescription();

    /** @return the <em>BaselineComparison</em> class */
    EClass getBaselineComparison();

    /** @return the <em>BaselineMemberComparison</em> class */
    EClass getBaselineMemberComparison();

    /** @return the <em>QueryPage</em> class */
    EClass getQueryPage();

    /** @return the <em>ItemQueryPage</em> class */
    EClass getItemQueryPage();

    /** @return the <em>TextQueryPage</em> class */
    EClass getTextQueryPage();

    /** @return the <em>DataQueryPage</em> class */
    EClass getDataQueryPage();

    /** @return the <em>DataField</em> class */
    EClass getDataField();

    /** @return the <em>Scored</em> class */
    EClass getScored();

    /** @return the <em>OAuthServiceProviderInfo</em> class */
    EClass getOAuthServiceProviderInfo();

    /** @return the <em>itemId</em> attribute of <em>ItemHandle</em> */
    EAttribute getItemHandle_ItemId();

    /** @return the <em>stateId</em> attribute of <em>ItemHandle</em> */
    EAttribute getItemHandle_StateId();

    /** @return the <em>immutable</em> attribute of <em>ItemHandle</em> */
    EAttribute getItemHandle_Immutable();

    /** @return the <em>internalId</em> attribute of <em>Helper</em> */
    EAttribute getHelper_InternalId();

    /** @return the <em>contextId</em> attribute of <em>Item</em> */
    EAttribute getItem_ContextId();

    /** @return the <em>modified</em> attribute of <em>Item</em> */
    EAttribute getItem_Modified();

    /** @return the <em>modifiedBy</em> reference of <em>Item</em> */
    EReference getItem_ModifiedBy();

    /** @return the <em>workingCopy</em> attribute of <em>Item</em> */
    EAttribute getItem_WorkingCopy();

    /** @return the <em>predecessor</em> attribute of <em>Auditable</em> */
    EAttribute getAuditable_Predecessor();

    /** @return the <em>mergePredecessor</em> attribute of <em>Auditable</em> */
    EAttribute getAuditable_MergePredecessor();

    /** @return the <em>workingCopyPredecessor</em> attribute of <em>Auditable</em> */
    EAttribute getAuditable_WorkingCopyPredecessor();

    /** @return the <em>workingCopyMergePredecessor</em> attribute of <em>Auditable</em> */
    EAttribute getAuditable_WorkingCopyMergePredecessor();

    /** @return the <em>predecessor</em> attribute of <em>SimpleItem</em> */
    EAttribute getSimpleItem_Predecessor();

    /** @return the <em>item</em> reference of <em>ChangeEvent</em> */
    EReference getChangeEvent_Item();

    /** @return the <em>eventTitle</em> attribute of <em>ChangeEvent</em> */
    EAttribute getChangeEvent_EventTitle();

    /** @return the <em>eventDescription</em> attribute of <em>ChangeEvent</em> */
    EAttribute getChangeEvent_EventDescription();

    /** @return the <em>eventCategory</em> attribute of <em>ChangeEvent</em> */
    EAttribute getChangeEvent_EventCategory();

    /** @return the <em>eventAuthor</em> reference of <em>ChangeEvent</em> */
    EReference getChangeEvent_EventAuthor();

    /** @return the <em>eventContributors</em> reference of <em>ChangeEvent</em> */
    EReference getChangeEvent_EventContributors();

    /** @return the <em>eventProcessArea</em> reference of <em>ChangeEvent</em> */
    EReference getChangeEvent_EventProcessArea();

    /**
     * @return the <em>UUID</em> data type
     */
    EDataType getUUID();

    /**
     * @return the <em>Timestamp</em> data type
     */
    EDataType getTimestamp();

    /**
     * @return the <em>OAuthSecretType</em> enumeration
     */
    EEnum getOAuthSecretType();

    /**
     * @return the factory of the package
     */
    RepositoryFactory getRepositoryFactory();
}
