/*
 * Builds this model's DTO objects and converts its enum-valued data types to and from strings, on
 * top of EMF's reflective EFactoryImpl. Callers get a factory through init, which prefers the
 * factory already in the global package registry and builds a new one only when that lookup yields
 * nothing or fails. The reflective create switches on an EClass's classifier ID and hands off to a
 * typed creator, and each typed creator returns a newly constructed implementation object.
 * createFromString and convertToString switch the same way on a data type's ID and hand off to a
 * per-enum parser or formatter. The class cases run from 0 to 33 and the data-type cases from 34
 * to 40, so no ID is handled by both kinds of switch.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.AccessPolicy;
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
import com.ibm.team.repository.service.internal.dto.CounterType;
import com.ibm.team.repository.service.internal.dto.CountersInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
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
import com.ibm.team.repository.service.internal.dto.PropertyType;
import com.ibm.team.repository.service.internal.dto.RepoItem;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.dto.RoleAssignmentDTO;
import com.ibm.team.repository.service.internal.dto.RoleDTO;
import com.ibm.team.repository.service.internal.dto.RoleInfoDTO;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceVisibility;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;
import com.ibm.team.repository.service.internal.dto.TaskStates;
import com.ibm.team.repository.service.internal.dto.UpdatePolicy;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Keeps no state of its own; getDtoPackage reads the package through the inherited getEPackage.
 */
public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {
	/**
	 * Returns the registered factory if there is one, so repeated calls share that instance;
	 * otherwise it returns a fresh DtoFactoryImpl, which this method does not put in the registry.
	 */
	public static DtoFactory init() {
        try {
            // The cast sits inside the try, so a registered factory of some other type raises
            // ClassCastException, which the catch logs before falling back.
            DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE.getEFactory("http:///repository_DTO/dto.ecore"); 
            if (theDtoFactory != null) {
                return theDtoFactory;
            }
        } 
        catch (Exception exception) {
            // The exception is logged and not rethrown, so a failed lookup does not reach the
            // caller, who still gets a factory.
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached both when the registry returns null and after a logged exception; each such call
        // creates a separate instance.
        return new DtoFactoryImpl();
    }

	/**
	 * The EClass's classifier ID picks the typed creator; for example an EClass with ID 18 leads
	 * to createExtensionServiceDTO and a new ExtensionServiceDTOImpl. The cases are bound to the
	 * IDs the package assigns, so if that numbering shifted, a case would build the wrong type
	 * without any error.
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			// The typed creators return the model interfaces, so each result is cast to EObject;
			// the cast holds because the concrete classes are EObjects, as ExtensionServiceDTOImpl
			// is through EObjectImpl.
			case 0: return (EObject) createRoleInfoDTO();
			case 1: return (EObject) createRoleDTO();
			case 2: return (EObject) createRoleAssignmentDTO();
			case 3: return (EObject) createCounterGroupDTO();
			case 4: return (EObject) createCounterDTO();
			case 5: return (EObject) createCounterFacetDTO();
			case 6: return (EObject) createCountersInfoDTO();
			case 7: return (EObject) createComponentDTO();
			case 8: return (EObject) createServiceDTO();
			case 9: return (EObject) createStatusDTO();
			case 10: return (EObject) createScheduledTaskDTO();
			case 11: return (EObject) createPostOutermostTransactionTaskDTO();
			case 12: return (EObject) createTaskAdministrationDTO();
			case 13: return (EObject) createActiveServiceDTO();
			case 14: return (EObject) createActiveServiceInfoDTO();
			case 15: return (EObject) createServerInfoDTO();
			case 16: return (EObject) createServiceConfigurationDTO();
			case 17: return (EObject) createConfigurationPropertyDTO();
			case 18: return (EObject) createExtensionServiceDTO();
			case 19: return (EObject) createPropertyStatusDTO();
			case 20: return (EObject) createContributorQueryDTO();
			case 21: return (EObject) createContributorDTO();
			case 22: return (EObject) createLDAPPropertyValuesDTO();
			case 23: return (EObject) createRepoItem();
			case 24: return (EObject) createUserRegistryInfoDTO();
			case 25: return (EObject) createResultSetDTO();
			case 26: return (EObject) createComponentConfigDTO();
			case 27: return (EObject) createComponentExtensionServiceConfigDTO();
			case 28: return (EObject) createComponentServiceConfigDTO();
			case 29: return (EObject) createLicenseUploadResultDTO();
			case 30: return (EObject) createOAuthConsumerRegistrationDTO();
			case 31: return (EObject) createProductInfoDTO();
			case 32: return (EObject) createFriendDTO();
			case 33: return (EObject) createMultiLicenseUploadResultDTO();
			default:
				// Any ID outside 0 to 33, including the data-type IDs 34 to 40, ends here, and the
				// message quotes the class name.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Parses a literal for one of the seven enum data types; for example ID 36 sends the string to
	 * createStatusCodeFromString. An unknown ID throws before initialValue is examined.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case 34:
				return createCounterTypeFromString(eDataType, initialValue);
			case 35:
				return createServiceVisibilityFromString(eDataType, initialValue);
			case 36:
				return createStatusCodeFromString(eDataType, initialValue);
			case 37:
				return createTaskStatesFromString(eDataType, initialValue);
			case 38:
				return createAccessPolicyFromString(eDataType, initialValue);
			case 39:
				return createUpdatePolicyFromString(eDataType, initialValue);
			case 40:
				return createPropertyTypeFromString(eDataType, initialValue);
			// Only IDs 34 to 40 are accepted here; every other ID raises an exception that names
			// the data type.
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Mirrors createFromString with the same seven IDs; the two switches must stay in step for a
	 * value written here to be parsed back there.
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 34:
				return convertCounterTypeToString(eDataType, instanceValue);
			case 35:
				return convertServiceVisibilityToString(eDataType, instanceValue);
			case 36:
				return convertStatusCodeToString(eDataType, instanceValue);
			case 37:
				return convertTaskStatesToString(eDataType, instanceValue);
			case 38:
				return convertAccessPolicyToString(eDataType, instanceValue);
			case 39:
				return convertUpdatePolicyToString(eDataType, instanceValue);
			case 40:
				return convertPropertyTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each typed creator only runs the implementation's constructor, so the new object starts with
	 * the defaults its class declares and the caller fills it in afterwards.
	 */
	public RoleInfoDTO createRoleInfoDTO() {
		RoleInfoDTOImpl roleInfoDTO = new RoleInfoDTOImpl();
		return roleInfoDTO;
	}

	public RoleDTO createRoleDTO() {
		RoleDTOImpl roleDTO = new RoleDTOImpl();
		return roleDTO;
	}

	public RoleAssignmentDTO createRoleAssignmentDTO() {
		RoleAssignmentDTOImpl roleAssignmentDTO = new RoleAssignmentDTOImpl();
		return roleAssignmentDTO;
	}

	public CounterGroupDTO createCounterGroupDTO() {
		CounterGroupDTOImpl counterGroupDTO = new CounterGroupDTOImpl();
		return counterGroupDTO;
	}

	public CounterDTO createCounterDTO() {
		CounterDTOImpl counterDTO = new CounterDTOImpl();
		return counterDTO;
	}

	public CounterFacetDTO createCounterFacetDTO() {
		CounterFacetDTOImpl counterFacetDTO = new CounterFacetDTOImpl();
		return counterFacetDTO;
	}

	public CountersInfoDTO createCountersInfoDTO() {
		CountersInfoDTOImpl countersInfoDTO = new CountersInfoDTOImpl();
		return countersInfoDTO;
	}

	public ComponentDTO createComponentDTO() {
		ComponentDTOImpl componentDTO = new ComponentDTOImpl();
		return componentDTO;
	}

	public ServiceDTO createServiceDTO() {
		ServiceDTOImpl serviceDTO = new ServiceDTOImpl();
		return serviceDTO;
	}

	public StatusDTO createStatusDTO() {
		StatusDTOImpl statusDTO = new StatusDTOImpl();
		return statusDTO;
	}

	public ScheduledTaskDTO createScheduledTaskDTO() {
		ScheduledTaskDTOImpl scheduledTaskDTO = new ScheduledTaskDTOImpl();
		return scheduledTaskDTO;
	}

	public PostOutermostTransactionTaskDTO createPostOutermostTransactionTaskDTO() {
		PostOutermostTransactionTaskDTOImpl postOutermostTransactionTaskDTO = new PostOutermostTransactionTaskDTOImpl();
		return postOutermostTransactionTaskDTO;
	}

	public TaskAdministrationDTO createTaskAdministrationDTO() {
		TaskAdministrationDTOImpl taskAdministrationDTO = new TaskAdministrationDTOImpl();
		return taskAdministrationDTO;
	}

	public ActiveServiceDTO createActiveServiceDTO() {
		ActiveServiceDTOImpl activeServiceDTO = new ActiveServiceDTOImpl();
		return activeServiceDTO;
	}

	public ActiveServiceInfoDTO createActiveServiceInfoDTO() {
		ActiveServiceInfoDTOImpl activeServiceInfoDTO = new ActiveServiceInfoDTOImpl();
		return activeServiceInfoDTO;
	}

	public ServerInfoDTO createServerInfoDTO() {
		ServerInfoDTOImpl serverInfoDTO = new ServerInfoDTOImpl();
		return serverInfoDTO;
	}

	public ServiceConfigurationDTO createServiceConfigurationDTO() {
		ServiceConfigurationDTOImpl serviceConfigurationDTO = new ServiceConfigurationDTOImpl();
		return serviceConfigurationDTO;
	}

	public ConfigurationPropertyDTO createConfigurationPropertyDTO() {
		ConfigurationPropertyDTOImpl configurationPropertyDTO = new ConfigurationPropertyDTOImpl();
		return configurationPropertyDTO;
	}

	/**
	 * ExtensionServiceDTOImpl's constructor is protected; this factory can call it because both
	 * share a package, so code outside that package and its subclasses obtains instances through
	 * here.
	 */
	public ExtensionServiceDTO createExtensionServiceDTO() {
		ExtensionServiceDTOImpl extensionServiceDTO = new ExtensionServiceDTOImpl();
		return extensionServiceDTO;
	}

	public PropertyStatusDTO createPropertyStatusDTO() {
		PropertyStatusDTOImpl propertyStatusDTO = new PropertyStatusDTOImpl();
		return propertyStatusDTO;
	}

	public ContributorQueryDTO createContributorQueryDTO() {
		ContributorQueryDTOImpl contributorQueryDTO = new ContributorQueryDTOImpl();
		return contributorQueryDTO;
	}

	public ContributorDTO createContributorDTO() {
		ContributorDTOImpl contributorDTO = new ContributorDTOImpl();
		return contributorDTO;
	}

	public LDAPPropertyValuesDTO createLDAPPropertyValuesDTO() {
		LDAPPropertyValuesDTOImpl ldapPropertyValuesDTO = new LDAPPropertyValuesDTOImpl();
		return ldapPropertyValuesDTO;
	}

	public RepoItem createRepoItem() {
		RepoItemImpl repoItem = new RepoItemImpl();
		return repoItem;
	}

	public UserRegistryInfoDTO createUserRegistryInfoDTO() {
		UserRegistryInfoDTOImpl userRegistryInfoDTO = new UserRegistryInfoDTOImpl();
		return userRegistryInfoDTO;
	}

	public ResultSetDTO createResultSetDTO() {
		ResultSetDTOImpl resultSetDTO = new ResultSetDTOImpl();
		return resultSetDTO;
	}

	public ComponentConfigDTO createComponentConfigDTO() {
		ComponentConfigDTOImpl componentConfigDTO = new ComponentConfigDTOImpl();
		return componentConfigDTO;
	}

	public ComponentExtensionServiceConfigDTO createComponentExtensionServiceConfigDTO() {
		ComponentExtensionServiceConfigDTOImpl componentExtensionServiceConfigDTO = new ComponentExtensionServiceConfigDTOImpl();
		return componentExtensionServiceConfigDTO;
	}

	public ComponentServiceConfigDTO createComponentServiceConfigDTO() {
		ComponentServiceConfigDTOImpl componentServiceConfigDTO = new ComponentServiceConfigDTOImpl();
		return componentServiceConfigDTO;
	}

	public LicenseUploadResultDTO createLicenseUploadResultDTO() {
		LicenseUploadResultDTOImpl licenseUploadResultDTO = new LicenseUploadResultDTOImpl();
		return licenseUploadResultDTO;
	}

	public OAuthConsumerRegistrationDTO createOAuthConsumerRegistrationDTO() {
		OAuthConsumerRegistrationDTOImpl oAuthConsumerRegistrationDTO = new OAuthConsumerRegistrationDTOImpl();
		return oAuthConsumerRegistrationDTO;
	}

	public ProductInfoDTO createProductInfoDTO() {
		ProductInfoDTOImpl productInfoDTO = new ProductInfoDTOImpl();
		return productInfoDTO;
	}

	public FriendDTO createFriendDTO() {
		FriendDTOImpl friendDTO = new FriendDTOImpl();
		return friendDTO;
	}

	/**
	 * Last of the class creators; it matches case 33, the highest class ID create handles.
	 */
	public MultiLicenseUploadResultDTO createMultiLicenseUploadResultDTO() {
		MultiLicenseUploadResultDTOImpl multiLicenseUploadResultDTO = new MultiLicenseUploadResultDTOImpl();
		return multiLicenseUploadResultDTO;
	}

	/**
	 * Looks the string up through CounterType.get; a null result means no enumerator matched and
	 * becomes an IllegalArgumentException. For input 'foo' the message quotes 'foo' together with
	 * eDataType.getName().
	 */
	public CounterType createCounterTypeFromString(EDataType eDataType, String initialValue) {
		CounterType result = CounterType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * Null maps to null and any other object to its toString; parsing that text back through
	 * createCounterTypeFromString succeeds only when get accepts it.
	 */
	public String convertCounterTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Follows the CounterType parser: the enum's get does the lookup and a null result is turned
	 * into an exception naming the value and the data type.
	 */
	public ServiceVisibility createServiceVisibilityFromString(EDataType eDataType, String initialValue) {
		ServiceVisibility result = ServiceVisibility.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * Formats with toString and ignores eDataType, which stays in the signature so every formatter
	 * fits the convertToString switch.
	 */
	public String convertServiceVisibilityToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * StatusCode values go through the same lookup-then-reject steps, reached from case 36 of
	 * createFromString.
	 */
	public StatusCode createStatusCodeFromString(EDataType eDataType, String initialValue) {
		StatusCode result = StatusCode.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertStatusCodeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Reached from case 37; an unmatched string for TaskStates throws instead of returning null.
	 */
	public TaskStates createTaskStatesFromString(EDataType eDataType, String initialValue) {
		TaskStates result = TaskStates.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertTaskStatesToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Reached from case 38; AccessPolicy.get does the matching and a null result is rejected.
	 */
	public AccessPolicy createAccessPolicyFromString(EDataType eDataType, String initialValue) {
		AccessPolicy result = AccessPolicy.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertAccessPolicyToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Reached from case 39 with the same null-means-invalid rule for UpdatePolicy.
	 */
	public UpdatePolicy createUpdatePolicyFromString(EDataType eDataType, String initialValue) {
		UpdatePolicy result = UpdatePolicy.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertUpdatePolicyToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Last parser, for case 40; PropertyType.get does the matching and a null result is rejected
	 * like the rest.
	 */
	public PropertyType createPropertyTypeFromString(EDataType eDataType, String initialValue) {
		PropertyType result = PropertyType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * Last formatter, for case 40; like the others it returns null for null input.
	 */
	public String convertPropertyTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Returns the package this factory is attached to, cast to DtoPackage; the cast assumes the
	 * factory was set up for that package.
	 */
	public DtoPackage getDtoPackage() {
		return (DtoPackage)getEPackage();
	}

	/**
	 * Static, so it needs no factory instance, and it returns DtoPackage.eINSTANCE directly,
	 * whereas getDtoPackage goes through the package held by the instance.
	 */
	@Deprecated
	public static DtoPackage getPackage() {
        return DtoPackage.eINSTANCE;
	}

} //DtoFactoryImpl
