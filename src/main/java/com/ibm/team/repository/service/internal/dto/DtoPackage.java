/*
 * Defines the Ecore metamodel for a package of data-transfer classes, covering roles, counters,
 * services, tasks, server status, configuration, contributors, licenses and OAuth-related entries.
 * It does this through integer IDs, accessor methods and cached meta-objects that all rest on one
 * package instance. Classifier IDs number 34 classes from 0 to 33 and then seven enums from 34 to
 * 40. Each class numbers its own features from zero and closes the list with a FEATURE_COUNT. The
 * accessors return the matching EClass, EAttribute, EReference or EEnum from the instance. The
 * nested Literals interface reads each of those objects once from eINSTANCE and keeps it as a
 * field.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.service.internal.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Because this interface extends EPackage, eINSTANCE can be passed anywhere an EPackage is
 * expected. The members declared here add typed, per-class access to the same metamodel.
 */
public interface DtoPackage extends EPackage {

	/**
	 * Short package name. Together with eNS_URI and eNS_PREFIX below, it identifies this package
	 * when models are registered with EMF or serialized.
	 */
	String eNAME = "dto";

	/**
	 * Namespace URI. EMF's package registry and serialized resources use this string to refer to
	 * the package, so changing it would stop it matching data that records the current value.
	 */
	String eNS_URI = "http:///repository_DTO/dto.ecore";

	/**
	 * Prefix bound to the namespace URI when EMF writes instances of these classes as XML.
	 */
	String eNS_PREFIX = "repository_DTO.dto";

	/**
	 * This runs DtoPackageImpl.init() during the interface's static initialization. The first read
	 * of eINSTANCE, or of any Literals field, therefore builds the package before the value is
	 * returned. Every Literals field below is fetched from this one instance.
	 */
	DtoPackage eINSTANCE = DtoPackageImpl.init();

	/**
	 * Classifier ID of the first class. All the int constants here are compile-time constants,
	 * which Java copies into the classes that use them, so changing any value means recompiling
	 * every client that reads it.
	 */
	int ROLE_INFO_DTO = 0;

	/**
	 * Feature IDs only have meaning together with their class. That is why this feature and
	 * ROLE_DTO__ITEM_ID can both be 0 without a clash, and why an ID must never be looked up
	 * against a different class.
	 */
	int ROLE_INFO_DTO__ROLE_DT_OS = 0;

	int ROLE_INFO_DTO__ROLE_ASSIGNMENT_DT_OS = 1;

	/**
	 * Each FEATURE_COUNT is one more than the highest feature ID of its class. Here IDs 0 and 1
	 * give 2, so reflective code indexing this class should treat 2 and above as out of range.
	 */
	int ROLE_INFO_DTO_FEATURE_COUNT = 2;

	int ROLE_DTO = 1;

	int ROLE_DTO__ITEM_ID = 0;

	int ROLE_DTO__NAME = 1;

	int ROLE_DTO_FEATURE_COUNT = 2;

	/**
	 * Three features, IDs 0 to 2, so ROLE_ASSIGNMENT_DTO_FEATURE_COUNT is 3. By the accessor types
	 * below, all three are attributes.
	 */
	int ROLE_ASSIGNMENT_DTO = 2;

	int ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_ITEM_ID = 0;

	int ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_NAME = 1;

	int ROLE_ASSIGNMENT_DTO__ROLE_ITEM_IDS = 2;

	int ROLE_ASSIGNMENT_DTO_FEATURE_COUNT = 3;

	/**
	 * IDs 3 to 6 cover the counter classes. Their feature constants mix references and attributes:
	 * for example, the group has a name attribute at 0 and a counters reference at 1.
	 */
	int COUNTER_GROUP_DTO = 3;

	int COUNTER_GROUP_DTO__NAME = 0;

	int COUNTER_GROUP_DTO__COUNTERS = 1;

	int COUNTER_GROUP_DTO_FEATURE_COUNT = 2;

	int COUNTER_DTO = 4;

	int COUNTER_DTO__NAME = 0;

	int COUNTER_DTO__FACETS = 1;

	int COUNTER_DTO_FEATURE_COUNT = 2;

	/**
	 * This class has eight features, IDs 0 to 7. COUNTER_FACET_DTO__AVERAGE, at 7, is the last
	 * valid ID, which matches COUNTER_FACET_DTO_FEATURE_COUNT of 8.
	 */
	int COUNTER_FACET_DTO = 5;

	int COUNTER_FACET_DTO__NAME = 0;

	int COUNTER_FACET_DTO__COUNT = 1;

	int COUNTER_FACET_DTO__MIN = 2;

	int COUNTER_FACET_DTO__MAX = 3;

	int COUNTER_FACET_DTO__STDV = 4;

	int COUNTER_FACET_DTO__TOTAL = 5;

	int COUNTER_FACET_DTO__COUNTER_TYPE = 6;

	int COUNTER_FACET_DTO__AVERAGE = 7;

	int COUNTER_FACET_DTO_FEATURE_COUNT = 8;

	/**
	 * This class has a single feature, GROUPS at 0, so its count is 1. getCountersInfoDTO_Groups
	 * shows it is a reference.
	 */
	int COUNTERS_INFO_DTO = 6;

	int COUNTERS_INFO_DTO__GROUPS = 0;

	int COUNTERS_INFO_DTO_FEATURE_COUNT = 1;

	/**
	 * Attribute and reference IDs interleave here. SERVICES (0) and EXTENSION_SERVICES (4) are
	 * references, while ID, NAME and MODEL_URI (1 to 3) are attributes, as the accessors' return
	 * types show.
	 */
	int COMPONENT_DTO = 7;

	int COMPONENT_DTO__SERVICES = 0;

	int COMPONENT_DTO__ID = 1;

	int COMPONENT_DTO__NAME = 2;

	int COMPONENT_DTO__MODEL_URI = 3;

	int COMPONENT_DTO__EXTENSION_SERVICES = 4;

	int COMPONENT_DTO_FEATURE_COUNT = 5;

	int SERVICE_DTO = 8;

	int SERVICE_DTO__INTERFACE_NAME = 0;

	int SERVICE_DTO__VISIBILILTY = 1;

	int SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = 2;

	int SERVICE_DTO__ALIAS_NAME = 3;

	int SERVICE_DTO_FEATURE_COUNT = 4;

	/**
	 * Five features, 0 to 4. CODE shares its name with the STATUS_CODE enum but has its own ID, 1,
	 * within this class.
	 */
	int STATUS_DTO = 9;

	int STATUS_DTO__MESSAGE = 0;

	int STATUS_DTO__CODE = 1;

	int STATUS_DTO__INTERFACE_NAME = 2;

	int STATUS_DTO__STACKTRACE = 3;

	int STATUS_DTO__ID = 4;

	int STATUS_DTO_FEATURE_COUNT = 5;

	/**
	 * SCHEDULED_TASK_DTO's first three features have the same names and IDs as
	 * POST_OUTERMOST_TRANSACTION_TASK_DTO's (TASK_ID 0, STATE 1, STACK_TRACE 2). It adds
	 * FIXED_DELAY at 3 and RUN_AS_USER_ID at 4.
	 */
	int SCHEDULED_TASK_DTO = 10;

	int SCHEDULED_TASK_DTO__TASK_ID = 0;

	int SCHEDULED_TASK_DTO__STATE = 1;

	int SCHEDULED_TASK_DTO__STACK_TRACE = 2;

	int SCHEDULED_TASK_DTO__FIXED_DELAY = 3;

	int SCHEDULED_TASK_DTO__RUN_AS_USER_ID = 4;

	int SCHEDULED_TASK_DTO_FEATURE_COUNT = 5;

	/**
	 * This class has only the three features shared with SCHEDULED_TASK_DTO, so its count is 3.
	 */
	int POST_OUTERMOST_TRANSACTION_TASK_DTO = 11;

	int POST_OUTERMOST_TRANSACTION_TASK_DTO__TASK_ID = 0;

	int POST_OUTERMOST_TRANSACTION_TASK_DTO__STATE = 1;

	int POST_OUTERMOST_TRANSACTION_TASK_DTO__STACK_TRACE = 2;

	int POST_OUTERMOST_TRANSACTION_TASK_DTO_FEATURE_COUNT = 3;

	/**
	 * Both features here are references, one per task class above, according to the accessor
	 * types.
	 */
	int TASK_ADMINISTRATION_DTO = 12;

	int TASK_ADMINISTRATION_DTO__SCHEDULED_TASK_DT_OS = 0;

	int TASK_ADMINISTRATION_DTO__POST_OUTERMOST_TRANSACTION_TASK_DT_OS = 1;

	int TASK_ADMINISTRATION_DTO_FEATURE_COUNT = 2;

	/**
	 * ACTIVE_SERVICE_DTO's five features, 0 to 4, are all attributes. ACTIVE_SERVICE_INFO_DTO then
	 * pairs a SERVICES reference at 0 with a CURRENT_TIME attribute at 1.
	 */
	int ACTIVE_SERVICE_DTO = 13;

	int ACTIVE_SERVICE_DTO__SERVICE = 0;

	int ACTIVE_SERVICE_DTO__METHOD = 1;

	int ACTIVE_SERVICE_DTO__START_TIME = 2;

	int ACTIVE_SERVICE_DTO__STACKTRACE = 3;

	int ACTIVE_SERVICE_DTO__USER_ID = 4;

	int ACTIVE_SERVICE_DTO_FEATURE_COUNT = 5;

	int ACTIVE_SERVICE_INFO_DTO = 14;

	int ACTIVE_SERVICE_INFO_DTO__SERVICES = 0;

	int ACTIVE_SERVICE_INFO_DTO__CURRENT_TIME = 1;

	int ACTIVE_SERVICE_INFO_DTO_FEATURE_COUNT = 2;

	/**
	 * This is the widest of the early classes, with thirteen features numbered 0 to 12.
	 * VM_ERROR_MESSAGE at 12 is the last, which gives a count of 13.
	 */
	int SERVER_INFO_DTO = 15;

	int SERVER_INFO_DTO__VERSION = 0;

	int SERVER_INFO_DTO__UPTIME = 1;

	int SERVER_INFO_DTO__MAX_MEMORY = 2;

	int SERVER_INFO_DTO__TOTAL_MEMORY = 3;

	int SERVER_INFO_DTO__FREE_MEMORY = 4;

	int SERVER_INFO_DTO__DATABASE_AVAILABLE = 5;

	int SERVER_INFO_DTO__VM_INFO = 6;

	int SERVER_INFO_DTO__USING_REPOSITORY_ROLES = 7;

	int SERVER_INFO_DTO__BUILD_ID = 8;

	int SERVER_INFO_DTO__JAVA_VERSION = 9;

	int SERVER_INFO_DTO__VM_VENDOR = 10;

	int SERVER_INFO_DTO__VM_NAME = 11;

	int SERVER_INFO_DTO__VM_ERROR_MESSAGE = 12;

	int SERVER_INFO_DTO_FEATURE_COUNT = 13;

	/**
	 * PROPERTIES, at 1, is the only reference in this class. SERVICE and IMPLEMENTATION_CLASS_NAME
	 * are attributes.
	 */
	int SERVICE_CONFIGURATION_DTO = 16;

	int SERVICE_CONFIGURATION_DTO__SERVICE = 0;

	int SERVICE_CONFIGURATION_DTO__PROPERTIES = 1;

	int SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME = 2;

	int SERVICE_CONFIGURATION_DTO_FEATURE_COUNT = 3;

	/**
	 * Eight attribute features, 0 to 7. ACCESS_POLICY, UPDATE_POLICY and PROPERTY_TYPE share names
	 * with the enums at classifier IDs 38 to 40, but these values are feature IDs within this
	 * class.
	 */
	int CONFIGURATION_PROPERTY_DTO = 17;

	int CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME = 0;

	int CONFIGURATION_PROPERTY_DTO__NAME = 1;

	int CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE = 2;

	int CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE = 3;

	int CONFIGURATION_PROPERTY_DTO__DESCRIPTION = 4;

	int CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY = 5;

	int CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY = 6;

	int CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE = 7;

	int CONFIGURATION_PROPERTY_DTO_FEATURE_COUNT = 8;

	int EXTENSION_SERVICE_DTO = 18;

	int EXTENSION_SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = 0;

	int EXTENSION_SERVICE_DTO_FEATURE_COUNT = 1;

	/**
	 * Its layout differs from STATUS_DTO even though both have MESSAGE, CODE and ID. In this class
	 * CODE is 2 and ID is 4, whereas STATUS_DTO uses 1 and 4, so the IDs cannot be reused across
	 * the two classes.
	 */
	int PROPERTY_STATUS_DTO = 19;

	int PROPERTY_STATUS_DTO__MESSAGE = 0;

	int PROPERTY_STATUS_DTO__NAME = 1;

	int PROPERTY_STATUS_DTO__CODE = 2;

	int PROPERTY_STATUS_DTO__IMPLEMENTATION_CLASS_NAME = 3;

	int PROPERTY_STATUS_DTO__ID = 4;

	int PROPERTY_STATUS_DTO_FEATURE_COUNT = 5;

	/**
	 * CONTRIBUTORS, at 0, is a reference. TOTAL_RESULTS, START_INDEX and TOKEN are attributes.
	 */
	int CONTRIBUTOR_QUERY_DTO = 20;

	int CONTRIBUTOR_QUERY_DTO__CONTRIBUTORS = 0;

	int CONTRIBUTOR_QUERY_DTO__TOTAL_RESULTS = 1;

	int CONTRIBUTOR_QUERY_DTO__START_INDEX = 2;

	int CONTRIBUTOR_QUERY_DTO__TOKEN = 3;

	int CONTRIBUTOR_QUERY_DTO_FEATURE_COUNT = 4;

	/**
	 * REPO_ITEM is declared here but has ID 23, between CONTRIBUTOR_DTO (21) and
	 * LDAP_PROPERTY_VALUES_DTO (22) below. IDs come from the numbers, not from declaration order.
	 * From this class to the end of the list, every class starts with INTERNAL_ID at 0.
	 */
	int REPO_ITEM = 23;

	int REPO_ITEM__INTERNAL_ID = 0;

	int REPO_ITEM__ITEM_ID = 1;

	int REPO_ITEM__STATE_ID = 2;

	int REPO_ITEM_FEATURE_COUNT = 3;

	/**
	 * IDs 0 to 2 repeat REPO_ITEM's names and values, and this class's own features start at 3.
	 * For example, ARCHIVED is 3 and ROLES is 9, which gives a count of 10.
	 */
	int CONTRIBUTOR_DTO = 21;

	/**
	 * This interface declares no getContributorDTO_ accessor and no Literals field for IDs 0 to 2.
	 * getRepoItem_ItemId and getRepoItem_StateId reach the same-named REPO_ITEM features, and no
	 * class here has an accessor for INTERNAL_ID.
	 */
	int CONTRIBUTOR_DTO__INTERNAL_ID = 0;

	int CONTRIBUTOR_DTO__ITEM_ID = 1;

	int CONTRIBUTOR_DTO__STATE_ID = 2;

	int CONTRIBUTOR_DTO__ARCHIVED = 3;

	int CONTRIBUTOR_DTO__EMAIL_ADDRESS = 4;

	int CONTRIBUTOR_DTO__NAME = 5;

	int CONTRIBUTOR_DTO__PHOTO_EXISTS = 6;

	int CONTRIBUTOR_DTO__URI = 7;

	int CONTRIBUTOR_DTO__USER_ID = 8;

	int CONTRIBUTOR_DTO__ROLES = 9;

	int CONTRIBUTOR_DTO_FEATURE_COUNT = 10;

	/**
	 * All four query features, 1 to 4, are attributes. Apart from INTERNAL_ID, each has an
	 * accessor.
	 */
	int LDAP_PROPERTY_VALUES_DTO = 22;

	int LDAP_PROPERTY_VALUES_DTO__INTERNAL_ID = 0;

	int LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_USER_ID_QUERY = 1;

	int LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_NAME_QUERY = 2;

	int LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_ANY_NAME_QUERY = 3;

	int LDAP_PROPERTY_VALUES_DTO__FIND_GROUPS_FOR_USER_QUERY = 4;

	int LDAP_PROPERTY_VALUES_DTO_FEATURE_COUNT = 5;

	/**
	 * Features 1 to 3 are attributes. READ_ONLY_ATTRIBUTES sits between QUERYABLE and WRITABLE in
	 * ID order.
	 */
	int USER_REGISTRY_INFO_DTO = 24;

	int USER_REGISTRY_INFO_DTO__INTERNAL_ID = 0;

	int USER_REGISTRY_INFO_DTO__QUERYABLE = 1;

	int USER_REGISTRY_INFO_DTO__READ_ONLY_ATTRIBUTES = 2;

	int USER_REGISTRY_INFO_DTO__WRITABLE = 3;

	int USER_REGISTRY_INFO_DTO_FEATURE_COUNT = 4;

	/**
	 * COUNT, at 1, is an attribute and ELEMENTS, at 2, is a reference. The accessor types show
	 * this.
	 */
	int RESULT_SET_DTO = 25;

	int RESULT_SET_DTO__INTERNAL_ID = 0;

	int RESULT_SET_DTO__COUNT = 1;

	int RESULT_SET_DTO__ELEMENTS = 2;

	int RESULT_SET_DTO_FEATURE_COUNT = 3;

	/**
	 * After INTERNAL_ID come three references: EXTENSION_SERVICES 1, SERVICES 2 and COMPONENT_INFO
	 * 3.
	 */
	int COMPONENT_CONFIG_DTO = 26;

	int COMPONENT_CONFIG_DTO__INTERNAL_ID = 0;

	int COMPONENT_CONFIG_DTO__EXTENSION_SERVICES = 1;

	int COMPONENT_CONFIG_DTO__SERVICES = 2;

	int COMPONENT_CONFIG_DTO__COMPONENT_INFO = 3;

	int COMPONENT_CONFIG_DTO_FEATURE_COUNT = 4;

	/**
	 * This class and COMPONENT_SERVICE_CONFIG_DTO have identical layouts: INTERNAL_ID 0, SERVICE
	 * 1, CONFIG 2, with SERVICE and CONFIG both references. A feature ID therefore means the same
	 * name in either class.
	 */
	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO = 27;

	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__INTERNAL_ID = 0;

	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__SERVICE = 1;

	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__CONFIG = 2;

	int COMPONENT_EXTENSION_SERVICE_CONFIG_DTO_FEATURE_COUNT = 3;

	int COMPONENT_SERVICE_CONFIG_DTO = 28;

	int COMPONENT_SERVICE_CONFIG_DTO__INTERNAL_ID = 0;

	int COMPONENT_SERVICE_CONFIG_DTO__SERVICE = 1;

	int COMPONENT_SERVICE_CONFIG_DTO__CONFIG = 2;

	int COMPONENT_SERVICE_CONFIG_DTO_FEATURE_COUNT = 3;

	/**
	 * FILE_NAME and KEY_TYPE are attributes, while POLICY, at 3, is a reference.
	 */
	int LICENSE_UPLOAD_RESULT_DTO = 29;

	int LICENSE_UPLOAD_RESULT_DTO__INTERNAL_ID = 0;

	int LICENSE_UPLOAD_RESULT_DTO__FILE_NAME = 1;

	int LICENSE_UPLOAD_RESULT_DTO__KEY_TYPE = 2;

	int LICENSE_UPLOAD_RESULT_DTO__POLICY = 3;

	int LICENSE_UPLOAD_RESULT_DTO_FEATURE_COUNT = 4;

	/**
	 * Features 1 to 4 are attributes. TRUSTED, at 2, comes before NAME and USER_ID.
	 */
	int OAUTH_CONSUMER_REGISTRATION_DTO = 30;

	int OAUTH_CONSUMER_REGISTRATION_DTO__INTERNAL_ID = 0;

	int OAUTH_CONSUMER_REGISTRATION_DTO__KEY = 1;

	int OAUTH_CONSUMER_REGISTRATION_DTO__TRUSTED = 2;

	int OAUTH_CONSUMER_REGISTRATION_DTO__NAME = 3;

	int OAUTH_CONSUMER_REGISTRATION_DTO__USER_ID = 4;

	int OAUTH_CONSUMER_REGISTRATION_DTO_FEATURE_COUNT = 5;

	/**
	 * PRODUCT_INFO_DTO's ID and BUILD_ID are features 1 and 2. They are unrelated to the
	 * classifier ID 31 and to SERVER_INFO_DTO__BUILD_ID, which is 8.
	 */
	int PRODUCT_INFO_DTO = 31;

	int PRODUCT_INFO_DTO__INTERNAL_ID = 0;

	int PRODUCT_INFO_DTO__ID = 1;

	int PRODUCT_INFO_DTO__BUILD_ID = 2;

	int PRODUCT_INFO_DTO__NAME = 3;

	int PRODUCT_INFO_DTO__VERSION = 4;

	int PRODUCT_INFO_DTO_FEATURE_COUNT = 5;

	/**
	 * Seven features, 0 to 6, all attributes after INTERNAL_ID. OAUTH_CONSUMER_KEY (3) and
	 * OAUTH_CONSUMER_SECRET (6) are not adjacent.
	 */
	int FRIEND_DTO = 32;

	int FRIEND_DTO__INTERNAL_ID = 0;

	int FRIEND_DTO__TITLE = 1;

	int FRIEND_DTO__ROOT_SERVICES_URL = 2;

	int FRIEND_DTO__OAUTH_CONSUMER_KEY = 3;

	int FRIEND_DTO__INTERNAL = 4;

	int FRIEND_DTO__ID = 5;

	int FRIEND_DTO__OAUTH_CONSUMER_SECRET = 6;

	int FRIEND_DTO_FEATURE_COUNT = 7;

	/**
	 * This is the last class, at ID 33. LICENSES, at 1, is its only feature besides INTERNAL_ID
	 * and is a reference.
	 */
	int MULTI_LICENSE_UPLOAD_RESULT_DTO = 33;

	int MULTI_LICENSE_UPLOAD_RESULT_DTO__INTERNAL_ID = 0;

	int MULTI_LICENSE_UPLOAD_RESULT_DTO__LICENSES = 1;

	int MULTI_LICENSE_UPLOAD_RESULT_DTO_FEATURE_COUNT = 2;

	/**
	 * Enum classifier IDs continue the same sequence after the classes, from 34 to 40. They have
	 * no feature constants because an EEnum holds literals rather than structural features.
	 */
	int COUNTER_TYPE = 34;

	int SERVICE_VISIBILITY = 35;

	int STATUS_CODE = 36;

	int TASK_STATES = 37;

	int ACCESS_POLICY = 38;

	int UPDATE_POLICY = 39;

	int PROPERTY_TYPE = 40;

	/**
	 * Each class accessor returns the EClass for the classifier constant of the same name. Its
	 * feature accessors follow, named getClass_Feature, and are typed EAttribute or EReference
	 * according to the kind of feature.
	 */
	EClass getRoleInfoDTO();

	EReference getRoleInfoDTO_RoleDTOs();

	EReference getRoleInfoDTO_RoleAssignmentDTOs();

	EClass getRoleDTO();

	/**
	 * ROLE_DTO exposes both of its features, ItemId (0) and Name (1), as attributes.
	 */
	EAttribute getRoleDTO_ItemId();

	EAttribute getRoleDTO_Name();

	EClass getRoleAssignmentDTO();

	EAttribute getRoleAssignmentDTO_ContributorItemId();

	EAttribute getRoleAssignmentDTO_ContributorName();

	/**
	 * RoleItemIds is the third feature, ID 2. Its name is plural, but it is declared as an
	 * attribute, not a reference.
	 */
	EAttribute getRoleAssignmentDTO_RoleItemIds();

	EClass getCounterGroupDTO();

	EAttribute getCounterGroupDTO_Name();

	EReference getCounterGroupDTO_Counters();

	EClass getCounterDTO();

	EAttribute getCounterDTO_Name();

	EReference getCounterDTO_Facets();

	/**
	 * These eight accessors follow facet feature IDs 0 to 7 in order, ending with Average at 7.
	 */
	EClass getCounterFacetDTO();

	EAttribute getCounterFacetDTO_Name();

	EAttribute getCounterFacetDTO_Count();

	EAttribute getCounterFacetDTO_Min();

	EAttribute getCounterFacetDTO_Max();

	EAttribute getCounterFacetDTO_Stdv();

	EAttribute getCounterFacetDTO_Total();

	EAttribute getCounterFacetDTO_CounterType();

	EAttribute getCounterFacetDTO_Average();

	EClass getCountersInfoDTO();

	EReference getCountersInfoDTO_Groups();

	/**
	 * The order of these accessors matches the interleaved IDs: Services 0, Id 1, Name 2, ModelURI
	 * 3, ExtensionServices 4.
	 */
	EClass getComponentDTO();

	EReference getComponentDTO_Services();

	EAttribute getComponentDTO_Id();

	EAttribute getComponentDTO_Name();

	EAttribute getComponentDTO_ModelURI();

	EReference getComponentDTO_ExtensionServices();

	EClass getServiceDTO();

	EAttribute getServiceDTO_InterfaceName();

	EAttribute getServiceDTO_Visibililty();

	EAttribute getServiceDTO_ImplementationClassName();

	EAttribute getServiceDTO_AliasName();

	EClass getStatusDTO();

	EAttribute getStatusDTO_Message();

	EAttribute getStatusDTO_Code();

	EAttribute getStatusDTO_InterfaceName();

	EAttribute getStatusDTO_Stacktrace();

	EAttribute getStatusDTO_Id();

	/**
	 * The scheduled-task accessors repeat the TaskId, State and StackTrace names of the
	 * post-transaction task class. They still return separate features, because each belongs to a
	 * different EClass.
	 */
	EClass getScheduledTaskDTO();

	EAttribute getScheduledTaskDTO_TaskId();

	EAttribute getScheduledTaskDTO_State();

	EAttribute getScheduledTaskDTO_StackTrace();

	EAttribute getScheduledTaskDTO_FixedDelay();

	EAttribute getScheduledTaskDTO_RunAsUserId();

	EClass getPostOutermostTransactionTaskDTO();

	EAttribute getPostOutermostTransactionTaskDTO_TaskId();

	EAttribute getPostOutermostTransactionTaskDTO_State();

	EAttribute getPostOutermostTransactionTaskDTO_StackTrace();

	EClass getTaskAdministrationDTO();

	EReference getTaskAdministrationDTO_ScheduledTaskDTOs();

	EReference getTaskAdministrationDTO_PostOutermostTransactionTaskDTOs();

	EClass getActiveServiceDTO();

	EAttribute getActiveServiceDTO_Service();

	EAttribute getActiveServiceDTO_Method();

	EAttribute getActiveServiceDTO_StartTime();

	EAttribute getActiveServiceDTO_Stacktrace();

	EAttribute getActiveServiceDTO_UserId();

	EClass getActiveServiceInfoDTO();

	EReference getActiveServiceInfoDTO_Services();

	EAttribute getActiveServiceInfoDTO_CurrentTime();

	/**
	 * Thirteen attribute accessors follow, in the same order as SERVER_INFO_DTO feature IDs 0 to
	 * 12.
	 */
	EClass getServerInfoDTO();

	EAttribute getServerInfoDTO_Version();

	EAttribute getServerInfoDTO_Uptime();

	EAttribute getServerInfoDTO_MaxMemory();

	EAttribute getServerInfoDTO_TotalMemory();

	EAttribute getServerInfoDTO_FreeMemory();

	EAttribute getServerInfoDTO_DatabaseAvailable();

	EAttribute getServerInfoDTO_VmInfo();

	EAttribute getServerInfoDTO_UsingRepositoryRoles();

	EAttribute getServerInfoDTO_BuildId();

	EAttribute getServerInfoDTO_JavaVersion();

	EAttribute getServerInfoDTO_VmVendor();

	EAttribute getServerInfoDTO_VmName();

	EAttribute getServerInfoDTO_VmErrorMessage();

	EClass getServiceConfigurationDTO();

	EAttribute getServiceConfigurationDTO_Service();

	EReference getServiceConfigurationDTO_Properties();

	EAttribute getServiceConfigurationDTO_ImplementationClassName();

	EClass getConfigurationPropertyDTO();

	EAttribute getConfigurationPropertyDTO_DisplayName();

	EAttribute getConfigurationPropertyDTO_Name();

	EAttribute getConfigurationPropertyDTO_DefaultValue();

	EAttribute getConfigurationPropertyDTO_OverrideValue();

	EAttribute getConfigurationPropertyDTO_Description();

	EAttribute getConfigurationPropertyDTO_AccessPolicy();

	EAttribute getConfigurationPropertyDTO_UpdatePolicy();

	EAttribute getConfigurationPropertyDTO_PropertyType();

	EClass getExtensionServiceDTO();

	EAttribute getExtensionServiceDTO_ImplementationClassName();

	EClass getPropertyStatusDTO();

	EAttribute getPropertyStatusDTO_Message();

	EAttribute getPropertyStatusDTO_Name();

	EAttribute getPropertyStatusDTO_Code();

	EAttribute getPropertyStatusDTO_ImplementationClassName();

	EAttribute getPropertyStatusDTO_Id();

	EClass getContributorQueryDTO();

	EReference getContributorQueryDTO_Contributors();

	EAttribute getContributorQueryDTO_TotalResults();

	EAttribute getContributorQueryDTO_StartIndex();

	EAttribute getContributorQueryDTO_Token();

	/**
	 * These accessors are not in ID order. UserId and Roles come before Uri here, but URI is 7,
	 * USER_ID 8 and ROLES 9, so feature IDs must be taken from the constants and not from the
	 * order of accessors.
	 */
	EClass getContributorDTO();

	EAttribute getContributorDTO_Archived();

	EAttribute getContributorDTO_EmailAddress();

	EAttribute getContributorDTO_Name();

	EAttribute getContributorDTO_PhotoExists();

	EAttribute getContributorDTO_UserId();

	EAttribute getContributorDTO_Roles();

	EAttribute getContributorDTO_Uri();

	EClass getLDAPPropertyValuesDTO();

	EAttribute getLDAPPropertyValuesDTO_FindUsersByUserIdQuery();

	EAttribute getLDAPPropertyValuesDTO_FindUsersByNameQuery();

	EAttribute getLDAPPropertyValuesDTO_FindUsersByAnyNameQuery();

	EAttribute getLDAPPropertyValuesDTO_FindGroupsForUserQuery();

	/**
	 * RepoItem has accessors for features 1 and 2 only, with no accessor for INTERNAL_ID.
	 */
	EClass getRepoItem();

	EAttribute getRepoItem_ItemId();

	EAttribute getRepoItem_StateId();

	EClass getUserRegistryInfoDTO();

	EAttribute getUserRegistryInfoDTO_Queryable();

	EAttribute getUserRegistryInfoDTO_ReadOnlyAttributes();

	EAttribute getUserRegistryInfoDTO_Writable();

	EClass getResultSetDTO();

	EAttribute getResultSetDTO_Count();

	EReference getResultSetDTO_Elements();

	/**
	 * ComponentConfigDTO's three accessors all return EReference, matching feature IDs 1 to 3.
	 */
	EClass getComponentConfigDTO();

	EReference getComponentConfigDTO_ExtensionServices();

	EReference getComponentConfigDTO_Services();

	EReference getComponentConfigDTO_ComponentInfo();

	EClass getComponentExtensionServiceConfigDTO();

	EReference getComponentExtensionServiceConfigDTO_Service();

	EReference getComponentExtensionServiceConfigDTO_Config();

	EClass getComponentServiceConfigDTO();

	EReference getComponentServiceConfigDTO_Service();

	EReference getComponentServiceConfigDTO_Config();

	EClass getLicenseUploadResultDTO();

	EAttribute getLicenseUploadResultDTO_FileName();

	EAttribute getLicenseUploadResultDTO_KeyType();

	/**
	 * Policy is the only EReference among the license result accessors.
	 */
	EReference getLicenseUploadResultDTO_Policy();

	EClass getOAuthConsumerRegistrationDTO();

	EAttribute getOAuthConsumerRegistrationDTO_Key();

	EAttribute getOAuthConsumerRegistrationDTO_Trusted();

	EAttribute getOAuthConsumerRegistrationDTO_Name();

	EAttribute getOAuthConsumerRegistrationDTO_UserId();

	EClass getProductInfoDTO();

	EAttribute getProductInfoDTO_Id();

	EAttribute getProductInfoDTO_BuildId();

	EAttribute getProductInfoDTO_Name();

	EAttribute getProductInfoDTO_Version();

	EClass getFriendDTO();

	EAttribute getFriendDTO_Title();

	EAttribute getFriendDTO_RootServicesURL();

	EAttribute getFriendDTO_OAuthConsumerKey();

	EAttribute getFriendDTO_Internal();

	EAttribute getFriendDTO_Id();

	EAttribute getFriendDTO_OAuthConsumerSecret();

	EClass getMultiLicenseUploadResultDTO();

	EReference getMultiLicenseUploadResultDTO_Licenses();

	/**
	 * The seven enum accessors return EEnum, one per classifier ID from 34 to 40, in the same
	 * order as those constants.
	 */
	EEnum getCounterType();

	EEnum getServiceVisibility();

	EEnum getStatusCode();

	EEnum getTaskStates();

	EEnum getAccessPolicy();

	EEnum getUpdatePolicy();

	EEnum getPropertyType();

	/**
	 * Returns the factory paired with this package, called through the same instance as the
	 * metamodel accessors.
	 */
	DtoFactory getDtoFactory();

	/**
	 * Each field is read from eINSTANCE once, when this nested interface is first initialized.
	 * Reading eINSTANCE first initializes DtoPackage, so DtoPackageImpl.init() has already run
	 * before any literal is stored. The fields are object references, so Java does not copy them
	 * into clients as it does the int IDs.
	 */
	interface Literals {
		/**
		 * Literal names match the int constants of DtoPackage, so ROLE_INFO_DTO here is the EClass
		 * counterpart of classifier ID ROLE_INFO_DTO (0). Code can move between the numeric and
		 * object forms by name.
		 */
		EClass ROLE_INFO_DTO = eINSTANCE.getRoleInfoDTO();

		/**
		 * Feature literals use the same CLASS__FEATURE names as the int feature IDs, including the
		 * DT_OS spelling.
		 */
		EReference ROLE_INFO_DTO__ROLE_DT_OS = eINSTANCE
				.getRoleInfoDTO_RoleDTOs();

		EReference ROLE_INFO_DTO__ROLE_ASSIGNMENT_DT_OS = eINSTANCE
				.getRoleInfoDTO_RoleAssignmentDTOs();

		EClass ROLE_DTO = eINSTANCE.getRoleDTO();

		EAttribute ROLE_DTO__ITEM_ID = eINSTANCE.getRoleDTO_ItemId();

		EAttribute ROLE_DTO__NAME = eINSTANCE.getRoleDTO_Name();

		EClass ROLE_ASSIGNMENT_DTO = eINSTANCE.getRoleAssignmentDTO();

		EAttribute ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_ITEM_ID = eINSTANCE
				.getRoleAssignmentDTO_ContributorItemId();

		EAttribute ROLE_ASSIGNMENT_DTO__CONTRIBUTOR_NAME = eINSTANCE
				.getRoleAssignmentDTO_ContributorName();

		EAttribute ROLE_ASSIGNMENT_DTO__ROLE_ITEM_IDS = eINSTANCE
				.getRoleAssignmentDTO_RoleItemIds();

		EClass COUNTER_GROUP_DTO = eINSTANCE.getCounterGroupDTO();

		EAttribute COUNTER_GROUP_DTO__NAME = eINSTANCE
				.getCounterGroupDTO_Name();

		EReference COUNTER_GROUP_DTO__COUNTERS = eINSTANCE
				.getCounterGroupDTO_Counters();

		EClass COUNTER_DTO = eINSTANCE.getCounterDTO();

		EAttribute COUNTER_DTO__NAME = eINSTANCE.getCounterDTO_Name();

		EReference COUNTER_DTO__FACETS = eINSTANCE.getCounterDTO_Facets();

		/**
		 * The facet literals cover all eight features, matching feature IDs 0 to 7.
		 */
		EClass COUNTER_FACET_DTO = eINSTANCE.getCounterFacetDTO();

		EAttribute COUNTER_FACET_DTO__NAME = eINSTANCE.getCounterFacetDTO_Name();

		EAttribute COUNTER_FACET_DTO__COUNT = eINSTANCE
				.getCounterFacetDTO_Count();

		EAttribute COUNTER_FACET_DTO__MIN = eINSTANCE.getCounterFacetDTO_Min();

		EAttribute COUNTER_FACET_DTO__MAX = eINSTANCE.getCounterFacetDTO_Max();

		EAttribute COUNTER_FACET_DTO__STDV = eINSTANCE
				.getCounterFacetDTO_Stdv();

		EAttribute COUNTER_FACET_DTO__TOTAL = eINSTANCE
				.getCounterFacetDTO_Total();

		EAttribute COUNTER_FACET_DTO__COUNTER_TYPE = eINSTANCE
				.getCounterFacetDTO_CounterType();

		EAttribute COUNTER_FACET_DTO__AVERAGE = eINSTANCE
				.getCounterFacetDTO_Average();

		EClass COUNTERS_INFO_DTO = eINSTANCE.getCountersInfoDTO();

		EReference COUNTERS_INFO_DTO__GROUPS = eINSTANCE
				.getCountersInfoDTO_Groups();

		/**
		 * The component literals keep the mix of EReference and EAttribute fields found in the
		 * accessors.
		 */
		EClass COMPONENT_DTO = eINSTANCE.getComponentDTO();

		EReference COMPONENT_DTO__SERVICES = eINSTANCE.getComponentDTO_Services();

		EAttribute COMPONENT_DTO__ID = eINSTANCE.getComponentDTO_Id();

		EAttribute COMPONENT_DTO__NAME = eINSTANCE.getComponentDTO_Name();

		EAttribute COMPONENT_DTO__MODEL_URI = eINSTANCE
				.getComponentDTO_ModelURI();

		EReference COMPONENT_DTO__EXTENSION_SERVICES = eINSTANCE
				.getComponentDTO_ExtensionServices();

		EClass SERVICE_DTO = eINSTANCE.getServiceDTO();

		EAttribute SERVICE_DTO__INTERFACE_NAME = eINSTANCE
				.getServiceDTO_InterfaceName();

		EAttribute SERVICE_DTO__VISIBILILTY = eINSTANCE
				.getServiceDTO_Visibililty();

		EAttribute SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = eINSTANCE
				.getServiceDTO_ImplementationClassName();

		EAttribute SERVICE_DTO__ALIAS_NAME = eINSTANCE
				.getServiceDTO_AliasName();

		EClass STATUS_DTO = eINSTANCE.getStatusDTO();

		EAttribute STATUS_DTO__MESSAGE = eINSTANCE.getStatusDTO_Message();

		EAttribute STATUS_DTO__CODE = eINSTANCE.getStatusDTO_Code();

		EAttribute STATUS_DTO__INTERFACE_NAME = eINSTANCE
				.getStatusDTO_InterfaceName();

		EAttribute STATUS_DTO__STACKTRACE = eINSTANCE.getStatusDTO_Stacktrace();

		EAttribute STATUS_DTO__ID = eINSTANCE.getStatusDTO_Id();

		/**
		 * Scheduled-task literals cover all five task features. The post-transaction literals that
		 * follow cover only the three features shared with this class.
		 */
		EClass SCHEDULED_TASK_DTO = eINSTANCE.getScheduledTaskDTO();

		EAttribute SCHEDULED_TASK_DTO__TASK_ID = eINSTANCE
				.getScheduledTaskDTO_TaskId();

		EAttribute SCHEDULED_TASK_DTO__STATE = eINSTANCE
				.getScheduledTaskDTO_State();

		EAttribute SCHEDULED_TASK_DTO__STACK_TRACE = eINSTANCE
				.getScheduledTaskDTO_StackTrace();

		EAttribute SCHEDULED_TASK_DTO__FIXED_DELAY = eINSTANCE
				.getScheduledTaskDTO_FixedDelay();

		EAttribute SCHEDULED_TASK_DTO__RUN_AS_USER_ID = eINSTANCE
				.getScheduledTaskDTO_RunAsUserId();

		EClass POST_OUTERMOST_TRANSACTION_TASK_DTO = eINSTANCE
				.getPostOutermostTransactionTaskDTO();

		EAttribute POST_OUTERMOST_TRANSACTION_TASK_DTO__TASK_ID = eINSTANCE
				.getPostOutermostTransactionTaskDTO_TaskId();

		EAttribute POST_OUTERMOST_TRANSACTION_TASK_DTO__STATE = eINSTANCE
				.getPostOutermostTransactionTaskDTO_State();

		EAttribute POST_OUTERMOST_TRANSACTION_TASK_DTO__STACK_TRACE = eINSTANCE
				.getPostOutermostTransactionTaskDTO_StackTrace();

		EClass TASK_ADMINISTRATION_DTO = eINSTANCE
				.getTaskAdministrationDTO();

		EReference TASK_ADMINISTRATION_DTO__SCHEDULED_TASK_DT_OS = eINSTANCE
				.getTaskAdministrationDTO_ScheduledTaskDTOs();

		EReference TASK_ADMINISTRATION_DTO__POST_OUTERMOST_TRANSACTION_TASK_DT_OS = eINSTANCE
				.getTaskAdministrationDTO_PostOutermostTransactionTaskDTOs();

		EClass ACTIVE_SERVICE_DTO = eINSTANCE.getActiveServiceDTO();

		EAttribute ACTIVE_SERVICE_DTO__SERVICE = eINSTANCE
				.getActiveServiceDTO_Service();

		EAttribute ACTIVE_SERVICE_DTO__METHOD = eINSTANCE
				.getActiveServiceDTO_Method();

		EAttribute ACTIVE_SERVICE_DTO__START_TIME = eINSTANCE
				.getActiveServiceDTO_StartTime();

		EAttribute ACTIVE_SERVICE_DTO__STACKTRACE = eINSTANCE
				.getActiveServiceDTO_Stacktrace();

		EAttribute ACTIVE_SERVICE_DTO__USER_ID = eINSTANCE
				.getActiveServiceDTO_UserId();

		EClass ACTIVE_SERVICE_INFO_DTO = eINSTANCE
				.getActiveServiceInfoDTO();

		EReference ACTIVE_SERVICE_INFO_DTO__SERVICES = eINSTANCE
				.getActiveServiceInfoDTO_Services();

		EAttribute ACTIVE_SERVICE_INFO_DTO__CURRENT_TIME = eINSTANCE
				.getActiveServiceInfoDTO_CurrentTime();

		/**
		 * These server-info literals cover all thirteen features, from VERSION through
		 * VM_ERROR_MESSAGE.
		 */
		EClass SERVER_INFO_DTO = eINSTANCE.getServerInfoDTO();

		EAttribute SERVER_INFO_DTO__VERSION = eINSTANCE
				.getServerInfoDTO_Version();

		EAttribute SERVER_INFO_DTO__UPTIME = eINSTANCE.getServerInfoDTO_Uptime();

		EAttribute SERVER_INFO_DTO__MAX_MEMORY = eINSTANCE
				.getServerInfoDTO_MaxMemory();

		EAttribute SERVER_INFO_DTO__TOTAL_MEMORY = eINSTANCE
				.getServerInfoDTO_TotalMemory();

		EAttribute SERVER_INFO_DTO__FREE_MEMORY = eINSTANCE
				.getServerInfoDTO_FreeMemory();

		EAttribute SERVER_INFO_DTO__DATABASE_AVAILABLE = eINSTANCE
				.getServerInfoDTO_DatabaseAvailable();

		EAttribute SERVER_INFO_DTO__VM_INFO = eINSTANCE.getServerInfoDTO_VmInfo();

		EAttribute SERVER_INFO_DTO__USING_REPOSITORY_ROLES = eINSTANCE
				.getServerInfoDTO_UsingRepositoryRoles();

		EAttribute SERVER_INFO_DTO__BUILD_ID = eINSTANCE.getServerInfoDTO_BuildId();

		EAttribute SERVER_INFO_DTO__JAVA_VERSION = eINSTANCE
				.getServerInfoDTO_JavaVersion();

		EAttribute SERVER_INFO_DTO__VM_VENDOR = eINSTANCE.getServerInfoDTO_VmVendor();

		EAttribute SERVER_INFO_DTO__VM_NAME = eINSTANCE.getServerInfoDTO_VmName();

		EAttribute SERVER_INFO_DTO__VM_ERROR_MESSAGE = eINSTANCE
				.getServerInfoDTO_VmErrorMessage();

		EClass SERVICE_CONFIGURATION_DTO = eINSTANCE
				.getServiceConfigurationDTO();

		EAttribute SERVICE_CONFIGURATION_DTO__SERVICE = eINSTANCE
				.getServiceConfigurationDTO_Service();

		EReference SERVICE_CONFIGURATION_DTO__PROPERTIES = eINSTANCE
				.getServiceConfigurationDTO_Properties();

		EAttribute SERVICE_CONFIGURATION_DTO__IMPLEMENTATION_CLASS_NAME = eINSTANCE
				.getServiceConfigurationDTO_ImplementationClassName();

		/**
		 * All eight configuration property literals are EAttribute fields, including the three
		 * policy and type fields.
		 */
		EClass CONFIGURATION_PROPERTY_DTO = eINSTANCE
				.getConfigurationPropertyDTO();

		EAttribute CONFIGURATION_PROPERTY_DTO__DISPLAY_NAME = eINSTANCE
				.getConfigurationPropertyDTO_DisplayName();

		EAttribute CONFIGURATION_PROPERTY_DTO__NAME = eINSTANCE
				.getConfigurationPropertyDTO_Name();

		EAttribute CONFIGURATION_PROPERTY_DTO__DEFAULT_VALUE = eINSTANCE
				.getConfigurationPropertyDTO_DefaultValue();

		EAttribute CONFIGURATION_PROPERTY_DTO__OVERRIDE_VALUE = eINSTANCE
				.getConfigurationPropertyDTO_OverrideValue();

		EAttribute CONFIGURATION_PROPERTY_DTO__DESCRIPTION = eINSTANCE
				.getConfigurationPropertyDTO_Description();

		EAttribute CONFIGURATION_PROPERTY_DTO__ACCESS_POLICY = eINSTANCE
				.getConfigurationPropertyDTO_AccessPolicy();

		EAttribute CONFIGURATION_PROPERTY_DTO__UPDATE_POLICY = eINSTANCE
				.getConfigurationPropertyDTO_UpdatePolicy();

		EAttribute CONFIGURATION_PROPERTY_DTO__PROPERTY_TYPE = eINSTANCE
				.getConfigurationPropertyDTO_PropertyType();

		EClass EXTENSION_SERVICE_DTO = eINSTANCE.getExtensionServiceDTO();

		EAttribute EXTENSION_SERVICE_DTO__IMPLEMENTATION_CLASS_NAME = eINSTANCE
				.getExtensionServiceDTO_ImplementationClassName();

		EClass PROPERTY_STATUS_DTO = eINSTANCE.getPropertyStatusDTO();

		EAttribute PROPERTY_STATUS_DTO__MESSAGE = eINSTANCE
				.getPropertyStatusDTO_Message();

		EAttribute PROPERTY_STATUS_DTO__NAME = eINSTANCE
				.getPropertyStatusDTO_Name();

		EAttribute PROPERTY_STATUS_DTO__CODE = eINSTANCE
				.getPropertyStatusDTO_Code();

		EAttribute PROPERTY_STATUS_DTO__IMPLEMENTATION_CLASS_NAME = eINSTANCE
				.getPropertyStatusDTO_ImplementationClassName();

		EAttribute PROPERTY_STATUS_DTO__ID = eINSTANCE
				.getPropertyStatusDTO_Id();

		EClass CONTRIBUTOR_QUERY_DTO = eINSTANCE.getContributorQueryDTO();

		EReference CONTRIBUTOR_QUERY_DTO__CONTRIBUTORS = eINSTANCE
				.getContributorQueryDTO_Contributors();

		EAttribute CONTRIBUTOR_QUERY_DTO__TOTAL_RESULTS = eINSTANCE
				.getContributorQueryDTO_TotalResults();

		EAttribute CONTRIBUTOR_QUERY_DTO__START_INDEX = eINSTANCE
				.getContributorQueryDTO_StartIndex();

		EAttribute CONTRIBUTOR_QUERY_DTO__TOKEN = eINSTANCE
				.getContributorQueryDTO_Token();

		/**
		 * The contributor literals cover only features 3 to 9, ARCHIVED through ROLES, because no
		 * accessor exists for INTERNAL_ID, ITEM_ID or STATE_ID on this class.
		 */
		EClass CONTRIBUTOR_DTO = eINSTANCE.getContributorDTO();

		EAttribute CONTRIBUTOR_DTO__ARCHIVED = eINSTANCE
				.getContributorDTO_Archived();

		EAttribute CONTRIBUTOR_DTO__EMAIL_ADDRESS = eINSTANCE
				.getContributorDTO_EmailAddress();

		EAttribute CONTRIBUTOR_DTO__NAME = eINSTANCE.getContributorDTO_Name();

		EAttribute CONTRIBUTOR_DTO__PHOTO_EXISTS = eINSTANCE
				.getContributorDTO_PhotoExists();

		EAttribute CONTRIBUTOR_DTO__USER_ID = eINSTANCE.getContributorDTO_UserId();

		EAttribute CONTRIBUTOR_DTO__ROLES = eINSTANCE.getContributorDTO_Roles();

		EAttribute CONTRIBUTOR_DTO__URI = eINSTANCE.getContributorDTO_Uri();

		EClass LDAP_PROPERTY_VALUES_DTO = eINSTANCE
				.getLDAPPropertyValuesDTO();

		EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_USER_ID_QUERY = eINSTANCE
				.getLDAPPropertyValuesDTO_FindUsersByUserIdQuery();

		EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_NAME_QUERY = eINSTANCE
				.getLDAPPropertyValuesDTO_FindUsersByNameQuery();

		EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_ANY_NAME_QUERY = eINSTANCE
				.getLDAPPropertyValuesDTO_FindUsersByAnyNameQuery();

		EAttribute LDAP_PROPERTY_VALUES_DTO__FIND_GROUPS_FOR_USER_QUERY = eINSTANCE
				.getLDAPPropertyValuesDTO_FindGroupsForUserQuery();

		/**
		 * REPO_ITEM literals exist for ITEM_ID and STATE_ID only, mirroring the two RepoItem
		 * accessors.
		 */
		EClass REPO_ITEM = eINSTANCE.getRepoItem();

		EAttribute REPO_ITEM__ITEM_ID = eINSTANCE.getRepoItem_ItemId();

		EAttribute REPO_ITEM__STATE_ID = eINSTANCE.getRepoItem_StateId();

		EClass USER_REGISTRY_INFO_DTO = eINSTANCE
				.getUserRegistryInfoDTO();

		EAttribute USER_REGISTRY_INFO_DTO__QUERYABLE = eINSTANCE
				.getUserRegistryInfoDTO_Queryable();

		EAttribute USER_REGISTRY_INFO_DTO__READ_ONLY_ATTRIBUTES = eINSTANCE
				.getUserRegistryInfoDTO_ReadOnlyAttributes();

		EAttribute USER_REGISTRY_INFO_DTO__WRITABLE = eINSTANCE
				.getUserRegistryInfoDTO_Writable();

		EClass RESULT_SET_DTO = eINSTANCE.getResultSetDTO();

		EAttribute RESULT_SET_DTO__COUNT = eINSTANCE.getResultSetDTO_Count();

		EReference RESULT_SET_DTO__ELEMENTS = eINSTANCE.getResultSetDTO_Elements();

		EClass COMPONENT_CONFIG_DTO = eINSTANCE.getComponentConfigDTO();

		EReference COMPONENT_CONFIG_DTO__EXTENSION_SERVICES = eINSTANCE
				.getComponentConfigDTO_ExtensionServices();

		EReference COMPONENT_CONFIG_DTO__SERVICES = eINSTANCE
				.getComponentConfigDTO_Services();

		EReference COMPONENT_CONFIG_DTO__COMPONENT_INFO = eINSTANCE
				.getComponentConfigDTO_ComponentInfo();

		/**
		 * The two component service config classes each get SERVICE and CONFIG reference literals,
		 * which match their identical feature layouts.
		 */
		EClass COMPONENT_EXTENSION_SERVICE_CONFIG_DTO = eINSTANCE
				.getComponentExtensionServiceConfigDTO();

		EReference COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__SERVICE = eINSTANCE
				.getComponentExtensionServiceConfigDTO_Service();

		EReference COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__CONFIG = eINSTANCE
				.getComponentExtensionServiceConfigDTO_Config();

		EClass COMPONENT_SERVICE_CONFIG_DTO = eINSTANCE
				.getComponentServiceConfigDTO();

		EReference COMPONENT_SERVICE_CONFIG_DTO__SERVICE = eINSTANCE
				.getComponentServiceConfigDTO_Service();

		EReference COMPONENT_SERVICE_CONFIG_DTO__CONFIG = eINSTANCE
				.getComponentServiceConfigDTO_Config();

		EClass LICENSE_UPLOAD_RESULT_DTO = eINSTANCE
				.getLicenseUploadResultDTO();

		EAttribute LICENSE_UPLOAD_RESULT_DTO__FILE_NAME = eINSTANCE
				.getLicenseUploadResultDTO_FileName();

		EAttribute LICENSE_UPLOAD_RESULT_DTO__KEY_TYPE = eINSTANCE
				.getLicenseUploadResultDTO_KeyType();

		EReference LICENSE_UPLOAD_RESULT_DTO__POLICY = eINSTANCE
				.getLicenseUploadResultDTO_Policy();

		EClass OAUTH_CONSUMER_REGISTRATION_DTO = eINSTANCE
				.getOAuthConsumerRegistrationDTO();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__KEY = eINSTANCE
				.getOAuthConsumerRegistrationDTO_Key();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__TRUSTED = eINSTANCE
				.getOAuthConsumerRegistrationDTO_Trusted();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__NAME = eINSTANCE
				.getOAuthConsumerRegistrationDTO_Name();

		EAttribute OAUTH_CONSUMER_REGISTRATION_DTO__USER_ID = eINSTANCE
				.getOAuthConsumerRegistrationDTO_UserId();

		EClass PRODUCT_INFO_DTO = eINSTANCE.getProductInfoDTO();

		EAttribute PRODUCT_INFO_DTO__ID = eINSTANCE.getProductInfoDTO_Id();

		EAttribute PRODUCT_INFO_DTO__BUILD_ID = eINSTANCE
				.getProductInfoDTO_BuildId();

		EAttribute PRODUCT_INFO_DTO__NAME = eINSTANCE.getProductInfoDTO_Name();

		EAttribute PRODUCT_INFO_DTO__VERSION = eINSTANCE
				.getProductInfoDTO_Version();

		/**
		 * The friend literals cover features 1 to 6. No literal is declared for INTERNAL_ID.
		 */
		EClass FRIEND_DTO = eINSTANCE.getFriendDTO();

		EAttribute FRIEND_DTO__TITLE = eINSTANCE.getFriendDTO_Title();

		EAttribute FRIEND_DTO__ROOT_SERVICES_URL = eINSTANCE
				.getFriendDTO_RootServicesURL();

		EAttribute FRIEND_DTO__OAUTH_CONSUMER_KEY = eINSTANCE
				.getFriendDTO_OAuthConsumerKey();

		EAttribute FRIEND_DTO__INTERNAL = eINSTANCE.getFriendDTO_Internal();

		EAttribute FRIEND_DTO__ID = eINSTANCE.getFriendDTO_Id();

		EAttribute FRIEND_DTO__OAUTH_CONSUMER_SECRET = eINSTANCE
				.getFriendDTO_OAuthConsumerSecret();

		EClass MULTI_LICENSE_UPLOAD_RESULT_DTO = eINSTANCE
				.getMultiLicenseUploadResultDTO();

		EReference MULTI_LICENSE_UPLOAD_RESULT_DTO__LICENSES = eINSTANCE
				.getMultiLicenseUploadResultDTO_Licenses();

		/**
		 * The enum literals are cached EEnum objects for classifier IDs 34 to 40. As with the
		 * class literals, each is read once from eINSTANCE.
		 */
		EEnum COUNTER_TYPE = eINSTANCE.getCounterType();

		EEnum SERVICE_VISIBILITY = eINSTANCE.getServiceVisibility();

		EEnum STATUS_CODE = eINSTANCE.getStatusCode();

		EEnum TASK_STATES = eINSTANCE.getTaskStates();

		EEnum ACCESS_POLICY = eINSTANCE.getAccessPolicy();

		EEnum UPDATE_POLICY = eINSTANCE.getUpdatePolicy();

		/**
		 * This is the last literal, for PROPERTY_TYPE (classifier ID 40). Adding a classifier
		 * means adding its int constant, its accessor and a field here.
		 */
		EEnum PROPERTY_TYPE = eINSTANCE.getPropertyType();

	}

}
