/*
 * Declares the EMF factory for the DTO types in this package, with one create method per type plus
 * access to the package metadata. The shared instance comes from DtoFactoryImpl.init(), so callers
 * go through DtoFactory.eINSTANCE.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.service.internal.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface DtoFactory extends EFactory {
	/**
	 * Interface fields are implicitly static and final. This instance is therefore set once, when
	 * DtoFactory is first initialized, and every caller shares it.
	 */
	DtoFactory eINSTANCE = DtoFactoryImpl.init();

	RoleInfoDTO createRoleInfoDTO();
	RoleDTO createRoleDTO();
	RoleAssignmentDTO createRoleAssignmentDTO();
	CounterGroupDTO createCounterGroupDTO();
	CounterDTO createCounterDTO();
	CounterFacetDTO createCounterFacetDTO();
	CountersInfoDTO createCountersInfoDTO();
	
	ComponentDTO createComponentDTO();
	ServiceDTO createServiceDTO();
	StatusDTO createStatusDTO();
	ScheduledTaskDTO createScheduledTaskDTO();
	PostOutermostTransactionTaskDTO createPostOutermostTransactionTaskDTO();
	TaskAdministrationDTO createTaskAdministrationDTO();
	ActiveServiceDTO createActiveServiceDTO();
	ActiveServiceInfoDTO createActiveServiceInfoDTO();
	ServerInfoDTO createServerInfoDTO();
	ServiceConfigurationDTO createServiceConfigurationDTO();
	ConfigurationPropertyDTO createConfigurationPropertyDTO();
	ExtensionServiceDTO createExtensionServiceDTO();
	PropertyStatusDTO createPropertyStatusDTO();
	ContributorQueryDTO createContributorQueryDTO();
	ContributorDTO createContributorDTO();
	LDAPPropertyValuesDTO createLDAPPropertyValuesDTO();
	RepoItem createRepoItem();
	UserRegistryInfoDTO createUserRegistryInfoDTO();
	ResultSetDTO createResultSetDTO();

	ComponentConfigDTO createComponentConfigDTO();
	ComponentExtensionServiceConfigDTO createComponentExtensionServiceConfigDTO();
	ComponentServiceConfigDTO createComponentServiceConfigDTO();

	LicenseUploadResultDTO createLicenseUploadResultDTO();
	OAuthConsumerRegistrationDTO createOAuthConsumerRegistrationDTO();
	ProductInfoDTO createProductInfoDTO();
	FriendDTO createFriendDTO();
	MultiLicenseUploadResultDTO createMultiLicenseUploadResultDTO();
	/**
	 * Returns the package object that holds the metadata for the types these methods create.
	 */
	DtoPackage getDtoPackage();

}
