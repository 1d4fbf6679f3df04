/*
 * Runs caller-supplied logic chosen by the EMF class of a DTO object, with a null result meaning
 * "not handled". The public doSwitch takes the object's EClass and climbs that class's first
 * supertype until it reaches a class owned by the DTO package, then switches on that class's
 * classifier ID. Each branch casts the object and calls a chain of case methods, from its own type
 * outward to its supertypes and interfaces, until one returns non-null; otherwise defaultCase
 * answers. Every case method here returns null, so subclasses override only the cases they care
 * about. All instances share the static package reference that the constructor fills in.
 */
package com.ibm.team.repository.service.internal.dto.util;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.dto.ActiveServiceInfoDTO;
import com.ibm.team.repository.service.internal.dto.ComponentConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ComponentExtensionServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ContributorQueryDTO;
import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterFacetDTO;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.CountersInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;
import com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.dto.MultiLicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.dto.PostOutermostTransactionTaskDTO;
import com.ibm.team.repository.service.internal.dto.ProductInfoDTO;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.RepoItem;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.dto.RoleAssignmentDTO;
import com.ibm.team.repository.service.internal.dto.RoleDTO;
import com.ibm.team.repository.service.internal.dto.RoleInfoDTO;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Subclass and override case methods to give results. Every method returns Object, so callers cast
 * the value from doSwitch to whatever their overrides produce.
 */
public class DtoSwitch {
	/**
	 * Static, so every DtoSwitch and subclass instance uses the same package reference. doSwitch
	 * compares it by identity against each class's container, so it must be the very
	 * DtoPackage.eINSTANCE object and not an equal copy.
	 */
	protected static DtoPackage modelPackage;

	public DtoSwitch()
	{
		// Assigning only while null keeps the first reference for the life of the class. Later
		// constructions neither replace nor re-read it.
		if (modelPackage == null)
		{
			modelPackage = DtoPackage.eINSTANCE;
		}
	}

	/**
	 * Reads the runtime EClass from the object itself, so theEObject must not be null or eClass()
	 * throws a NullPointerException. The result is whatever the first non-null case method or
	 * defaultCase returns, which may still be null.
	 */
	public Object doSwitch(EObject theEObject)
	{
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Walks up the hierarchy one step per call until a class belongs to the DTO package. Example:
	 * a class from another package whose first supertype is ServiceDTO recurses once, then
	 * dispatches on ServiceDTO's ID and reaches caseServiceDTO. Only the first supertype is
	 * followed, so a DTO type listed second in getESuperTypes is never found. A chain with no DTO
	 * class ends at a class with no supertypes, and defaultCase answers.
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject)
	{
		// An EClass is contained by the EPackage that defines it. This identity check is how the
		// method tells DTO classes from classes of any other package.
		if (theEClass.eContainer() == modelPackage)
		{
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else
		{
			// A raw List, so each element is cast to EClass before recursing. The cast holds
			// because getESuperTypes holds only EClass entries.
			List eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	// Dispatches on the classifier ID of the class within the DTO package
	protected Object doSwitch(int classifierID, EObject theEObject)
	{
		// Each number must equal the classifier ID that DtoPackage gives the type cast in its
		// branch. If they disagree, the cast throws ClassCastException instead of falling back to
		// defaultCase.
		switch (classifierID)
		{
			case 0:
			{
				RoleInfoDTO roleInfoDTO = (RoleInfoDTO)theEObject;
				Object result = caseRoleInfoDTO(roleInfoDTO);
				// Null from the type-specific case means the subclass did not handle it. Types
				// with no modelled supertypes, IDs 0 through 19, go straight from their own case
				// to defaultCase.
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1:
			{
				RoleDTO roleDTO = (RoleDTO)theEObject;
				Object result = caseRoleDTO(roleDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2:
			{
				RoleAssignmentDTO roleAssignmentDTO = (RoleAssignmentDTO)theEObject;
				Object result = caseRoleAssignmentDTO(roleAssignmentDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3:
			{
				CounterGroupDTO counterGroupDTO = (CounterGroupDTO)theEObject;
				Object result = caseCounterGroupDTO(counterGroupDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4:
			{
				CounterDTO counterDTO = (CounterDTO)theEObject;
				Object result = caseCounterDTO(counterDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5:
			{
				CounterFacetDTO counterFacetDTO = (CounterFacetDTO)theEObject;
				Object result = caseCounterFacetDTO(counterFacetDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6:
			{
				CountersInfoDTO countersInfoDTO = (CountersInfoDTO)theEObject;
				Object result = caseCountersInfoDTO(countersInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7:
			{
				ComponentDTO componentDTO = (ComponentDTO)theEObject;
				Object result = caseComponentDTO(componentDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8:
			{
				ServiceDTO serviceDTO = (ServiceDTO)theEObject;
				Object result = caseServiceDTO(serviceDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9:
			{
				StatusDTO statusDTO = (StatusDTO)theEObject;
				Object result = caseStatusDTO(statusDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10:
			{
				ScheduledTaskDTO scheduledTaskDTO = (ScheduledTaskDTO)theEObject;
				Object result = caseScheduledTaskDTO(scheduledTaskDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 11:
			{
				PostOutermostTransactionTaskDTO postOutermostTransactionTaskDTO = (PostOutermostTransactionTaskDTO)theEObject;
				Object result = casePostOutermostTransactionTaskDTO(postOutermostTransactionTaskDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 12:
			{
				TaskAdministrationDTO taskAdministrationDTO = (TaskAdministrationDTO)theEObject;
				Object result = caseTaskAdministrationDTO(taskAdministrationDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 13:
			{
				ActiveServiceDTO activeServiceDTO = (ActiveServiceDTO)theEObject;
				Object result = caseActiveServiceDTO(activeServiceDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 14:
			{
				ActiveServiceInfoDTO activeServiceInfoDTO = (ActiveServiceInfoDTO)theEObject;
				Object result = caseActiveServiceInfoDTO(activeServiceInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 15:
			{
				ServerInfoDTO serverInfoDTO = (ServerInfoDTO)theEObject;
				Object result = caseServerInfoDTO(serverInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 16:
			{
				ServiceConfigurationDTO serviceConfigurationDTO = (ServiceConfigurationDTO)theEObject;
				Object result = caseServiceConfigurationDTO(serviceConfigurationDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 17:
			{
				ConfigurationPropertyDTO configurationPropertyDTO = (ConfigurationPropertyDTO)theEObject;
				Object result = caseConfigurationPropertyDTO(configurationPropertyDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 18:
			{
				ExtensionServiceDTO extensionServiceDTO = (ExtensionServiceDTO)theEObject;
				Object result = caseExtensionServiceDTO(extensionServiceDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 19:
			{
				PropertyStatusDTO propertyStatusDTO = (PropertyStatusDTO)theEObject;
				Object result = casePropertyStatusDTO(propertyStatusDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 20:
			{
				ContributorQueryDTO contributorQueryDTO = (ContributorQueryDTO)theEObject;
				Object result = caseContributorQueryDTO(contributorQueryDTO);
				// After its own case, ContributorQueryDTO is offered to caseVirtual and then
				// caseVirtualFacade. These calls compile only because the type is assignable to
				// both Virtual and IVirtual. It is the only branch that reaches either of these
				// two methods.
				if (result == null) result = caseVirtual(contributorQueryDTO);
				if (result == null) result = caseVirtualFacade(contributorQueryDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 21:
			{
				ContributorDTO contributorDTO = (ContributorDTO)theEObject;
				Object result = caseContributorDTO(contributorDTO);
				// The chain runs from most to least specific: ContributorDTO, then RepoItem, then
				// Helper, then the IHelper facade. An override of caseRepoItem therefore also
				// answers for ContributorDTO objects when caseContributorDTO returns null.
				if (result == null) result = caseRepoItem(contributorDTO);
				if (result == null) result = caseHelper(contributorDTO);
				if (result == null) result = caseHelperFacade(contributorDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 22:
			{
				LDAPPropertyValuesDTO ldapPropertyValuesDTO = (LDAPPropertyValuesDTO)theEObject;
				Object result = caseLDAPPropertyValuesDTO(ldapPropertyValuesDTO);
				// LDAPPropertyValuesDTO skips RepoItem and falls back only through Helper and then
				// IHelper. IDs 24 through 33 follow the same pattern.
				if (result == null) result = caseHelper(ldapPropertyValuesDTO);
				if (result == null) result = caseHelperFacade(ldapPropertyValuesDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 23:
			{
				RepoItem repoItem = (RepoItem)theEObject;
				// A plain RepoItem shares the Helper and IHelper fallback with ContributorDTO, but
				// without the ContributorDTO step in front.
				Object result = caseRepoItem(repoItem);
				if (result == null) result = caseHelper(repoItem);
				if (result == null) result = caseHelperFacade(repoItem);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 24:
			{
				UserRegistryInfoDTO userRegistryInfoDTO = (UserRegistryInfoDTO)theEObject;
				Object result = caseUserRegistryInfoDTO(userRegistryInfoDTO);
				if (result == null) result = caseHelper(userRegistryInfoDTO);
				if (result == null) result = caseHelperFacade(userRegistryInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 25:
			{
				ResultSetDTO resultSetDTO = (ResultSetDTO)theEObject;
				Object result = caseResultSetDTO(resultSetDTO);
				if (result == null) result = caseHelper(resultSetDTO);
				if (result == null) result = caseHelperFacade(resultSetDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 26:
			{
				ComponentConfigDTO componentConfigDTO = (ComponentConfigDTO)theEObject;
				Object result = caseComponentConfigDTO(componentConfigDTO);
				if (result == null) result = caseHelper(componentConfigDTO);
				if (result == null) result = caseHelperFacade(componentConfigDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 27:
			{
				ComponentExtensionServiceConfigDTO componentExtensionServiceConfigDTO = (ComponentExtensionServiceConfigDTO)theEObject;
				Object result = caseComponentExtensionServiceConfigDTO(componentExtensionServiceConfigDTO);
				if (result == null) result = caseHelper(componentExtensionServiceConfigDTO);
				if (result == null) result = caseHelperFacade(componentExtensionServiceConfigDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 28:
			{
				ComponentServiceConfigDTO componentServiceConfigDTO = (ComponentServiceConfigDTO)theEObject;
				Object result = caseComponentServiceConfigDTO(componentServiceConfigDTO);
				if (result == null) result = caseHelper(componentServiceConfigDTO);
				if (result == null) result = caseHelperFacade(componentServiceConfigDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 29:
			{
				LicenseUploadResultDTO licenseUploadResultDTO = (LicenseUploadResultDTO)theEObject;
				Object result = caseLicenseUploadResultDTO(licenseUploadResultDTO);
				if (result == null) result = caseHelper(licenseUploadResultDTO);
				if (result == null) result = caseHelperFacade(licenseUploadResultDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 30:
			{
				OAuthConsumerRegistrationDTO oAuthConsumerRegistrationDTO = (OAuthConsumerRegistrationDTO)theEObject;
				Object result = caseOAuthConsumerRegistrationDTO(oAuthConsumerRegistrationDTO);
				if (result == null) result = caseHelper(oAuthConsumerRegistrationDTO);
				if (result == null) result = caseHelperFacade(oAuthConsumerRegistrationDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 31:
			{
				ProductInfoDTO productInfoDTO = (ProductInfoDTO)theEObject;
				Object result = caseProductInfoDTO(productInfoDTO);
				if (result == null) result = caseHelper(productInfoDTO);
				if (result == null) result = caseHelperFacade(productInfoDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 32:
			{
				FriendDTO friendDTO = (FriendDTO)theEObject;
				Object result = caseFriendDTO(friendDTO);
				if (result == null) result = caseHelper(friendDTO);
				if (result == null) result = caseHelperFacade(friendDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 33:
			{
				MultiLicenseUploadResultDTO multiLicenseUploadResultDTO = (MultiLicenseUploadResultDTO)theEObject;
				Object result = caseMultiLicenseUploadResultDTO(multiLicenseUploadResultDTO);
				if (result == null) result = caseHelper(multiLicenseUploadResultDTO);
				if (result == null) result = caseHelperFacade(multiLicenseUploadResultDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Any ID without a branch, such as 34 or a negative value, goes directly to
			// defaultCase without trying any case method.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Like every case method below, returns null so dispatch moves on. An override that returns
	 * non-null ends the chain for this type and for any fallback that would have reached it.
	 */
	public Object caseRoleInfoDTO(RoleInfoDTO object)
	{
		return null;
	}

	public Object caseRoleDTO(RoleDTO object)
	{
		return null;
	}

	public Object caseRoleAssignmentDTO(RoleAssignmentDTO object)
	{
		return null;
	}

	public Object caseCounterGroupDTO(CounterGroupDTO object)
	{
		return null;
	}

	public Object caseCounterDTO(CounterDTO object)
	{
		return null;
	}

	public Object caseCounterFacetDTO(CounterFacetDTO object)
	{
		return null;
	}

	public Object caseCountersInfoDTO(CountersInfoDTO object)
	{
		return null;
	}

	public Object caseComponentDTO(ComponentDTO object)
	{
		return null;
	}

	public Object caseServiceDTO(ServiceDTO object)
	{
		return null;
	}

	public Object caseStatusDTO(StatusDTO object)
	{
		return null;
	}

	public Object caseScheduledTaskDTO(ScheduledTaskDTO object)
	{
		return null;
	}

	public Object casePostOutermostTransactionTaskDTO(PostOutermostTransactionTaskDTO object)
	{
		return null;
	}

	public Object caseTaskAdministrationDTO(TaskAdministrationDTO object)
	{
		return null;
	}

	public Object caseActiveServiceDTO(ActiveServiceDTO object)
	{
		return null;
	}

	public Object caseActiveServiceInfoDTO(ActiveServiceInfoDTO object)
	{
		return null;
	}

	public Object caseServerInfoDTO(ServerInfoDTO object)
	{
		return null;
	}

	public Object caseServiceConfigurationDTO(ServiceConfigurationDTO object)
	{
		return null;
	}

	public Object caseConfigurationPropertyDTO(ConfigurationPropertyDTO object)
	{
		return null;
	}

	public Object caseExtensionServiceDTO(ExtensionServiceDTO object)
	{
		return null;
	}

	public Object casePropertyStatusDTO(PropertyStatusDTO object)
	{
		return null;
	}

	public Object caseContributorQueryDTO(ContributorQueryDTO object)
	{
		return null;
	}

	/**
	 * Reached only from ID 21. Returning null here passes ContributorDTO objects on to
	 * caseRepoItem.
	 */
	public Object caseContributorDTO(ContributorDTO object)
	{
		return null;
	}

	public Object caseLDAPPropertyValuesDTO(LDAPPropertyValuesDTO object)
	{
		return null;
	}

	/**
	 * Called for ID 23 directly and for ID 21 as ContributorDTO's first fallback. An override must
	 * handle both runtime types, because both arrive typed as RepoItem.
	 */
	public Object caseRepoItem(RepoItem object)
	{
		return null;
	}

	/**
	 * Reached only from ID 24. Null hands the object on to caseHelper.
	 */
	public Object caseUserRegistryInfoDTO(UserRegistryInfoDTO object)
	{
		return null;
	}

	public Object caseResultSetDTO(ResultSetDTO object)
	{
		return null;
	}

	public Object caseComponentConfigDTO(ComponentConfigDTO object)
	{
		return null;
	}

	/**
	 * Reached only from ID 27. Null hands the object on to caseHelper.
	 */
	public Object caseComponentExtensionServiceConfigDTO(ComponentExtensionServiceConfigDTO object)
	{
		return null;
	}

	public Object caseComponentServiceConfigDTO(ComponentServiceConfigDTO object)
	{
		return null;
	}

	public Object caseLicenseUploadResultDTO(LicenseUploadResultDTO object)
	{
		return null;
	}

	public Object caseOAuthConsumerRegistrationDTO(OAuthConsumerRegistrationDTO object)
	{
		return null;
	}

	public Object caseProductInfoDTO(ProductInfoDTO object)
	{
		return null;
	}

	public Object caseFriendDTO(FriendDTO object)
	{
		return null;
	}

	/**
	 * Reached only from ID 33, the highest ID that has a branch. Null hands the object on to
	 * caseHelper.
	 */
	public Object caseMultiLicenseUploadResultDTO(MultiLicenseUploadResultDTO object)
	{
		return null;
	}

	/**
	 * Only ID 20 calls this, after caseContributorQueryDTO returns null. Overriding it affects no
	 * other DTO type.
	 */
	public Object caseVirtual(Virtual object)
	{
		return null;
	}

	/**
	 * Last chance for ID 20 before defaultCase. It receives the same object as caseVirtual, seen
	 * through the IVirtual interface.
	 */
	public Object caseVirtualFacade(IVirtual object)
	{
		return null;
	}

	/**
	 * Called last, before defaultCase, for each ID from 21 through 33, and only after caseHelper
	 * returned null. It receives the same object as caseHelper, seen through the IHelper
	 * interface.
	 */
	public Object caseHelperFacade(IHelper object)
	{
		return null;
	}

	/**
	 * Shared fallback for IDs 21 through 33, after the type-specific case and, for ContributorDTO
	 * and RepoItem, caseRepoItem have returned null. One override here gives a common result for
	 * all thirteen of those types.
	 */
	public Object caseHelper(Helper object)
	{
		return null;
	}

	/**
	 * Final fallback for every path: unknown IDs, class chains that never reach the DTO package,
	 * and chains where every case returned null. Its value is returned as is, even when null, so
	 * doSwitch can return null.
	 */
	public Object defaultCase(EObject object)
	{
		return null;
	}

} //DtoSwitch
