/*
 * Builds and exposes, through the EMF Ecore API, the metamodel for thirty-four data-transfer
 * classes and seven enumerations, so that DtoFactory and reflective EMF code can create and
 * inspect their instances. The static init method obtains or constructs the one package instance,
 * makes sure RepositoryPackage is loaded, then runs createPackageContents and
 * initializePackageContents in that order and freezes the result. The first pass fills the private
 * EClass and EEnum fields and appends features to each class; the second sets names, types,
 * bounds, supertypes, enum literals, the resource and annotations. The classifier and feature
 * getters only read those fields or index a class's own feature list, so they give usable values
 * only after the first pass has run.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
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

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
    /**
     * Classifier 0, null until createPackageContents assigns it. Its two references, to RoleDTO
     * and RoleAssignmentDTO, are lists with lower bound 1 and upper bound -1 (unbounded), so
     * validation treats both lists as required.
     */
    private EClass roleInfoDTOEClass = null;

    /**
     * Classifier 1; two optional single-valued string attributes, itemId and name, at own-feature
     * indexes 0 and 1.
     */
    private EClass roleDTOEClass = null;

    /**
     * Classifier 2; the first two attributes hold single strings, while the third, roleItemIds,
     * has upper bound -1 and so holds a list of strings.
     */
    private EClass roleAssignmentDTOEClass = null;

    /**
     * Classifier 3; a name plus a non-containing list of CounterDTO. With CountersInfoDTO and
     * CounterDTO this forms a three-level chain: info holds groups, groups hold counters, counters
     * hold facets.
     */
    private EClass counterGroupDTOEClass = null;

    /**
     * Classifier 4; a string name plus a non-containing list of CounterFacetDTO.
     */
    private EClass counterDTOEClass = null;

    /**
     * Classifier 5, with eight attributes: a string name, a long count, four doubles, a
     * CounterType enum value at index 6, and a fifth double, average, at index 7.
     */
    private EClass counterFacetDTOEClass = null;

    /**
     * Classifier 6; its only feature is the list of CounterGroupDTO at the top of the counter
     * chain.
     */
    private EClass countersInfoDTOEClass = null;

    /**
     * Classifier 7; mixes kinds in its feature list: a reference at index 0, three string
     * attributes at 1 to 3, and another reference at 4.
     */
    private EClass componentDTOEClass = null;

    /**
     * Classifier 8; its second attribute is typed by the ServiceVisibility enum rather than a
     * string.
     */
    private EClass serviceDTOEClass = null;

    /**
     * Classifier 9; code is typed by StatusCode, and the last two attributes, stacktrace and id,
     * are the only ones in this class with default literals and with uniqueness switched off.
     */
    private EClass statusDTOEClass = null;

    /**
     * Classifier 10; five attributes, among them a TaskStates state and a long fixed delay.
     */
    private EClass scheduledTaskDTOEClass = null;

    /**
     * Classifier 11; its three attributes have the same names and types as the first three of
     * ScheduledTaskDTO, but no supertype links the two, so they are separate features in the
     * metamodel.
     */
    private EClass postOutermostTransactionTaskDTOEClass = null;

    /**
     * Classifier 12; holds one list of ScheduledTaskDTO and one of
     * PostOutermostTransactionTaskDTO, both non-containing.
     */
    private EClass taskAdministrationDTOEClass = null;

    /**
     * Classifier 13; startTime is a long, the other four attributes are strings.
     */
    private EClass activeServiceDTOEClass = null;

    /**
     * Classifier 14; its services list is a containment reference, so ActiveServiceDTO objects
     * added to it become owned by the info object, and it also carries a long currentTime.
     */
    private EClass activeServiceInfoDTOEClass = null;

    /**
     * Classifier 15, with thirteen attributes, the most of any class here; every one of them
     * except usingRepositoryRoles has lower bound 1.
     */
    private EClass serverInfoDTOEClass = null;

    /**
     * Classifier 16; a required service string, a list of ConfigurationPropertyDTO and a required
     * implementation class name, in that order.
     */
    private EClass serviceConfigurationDTOEClass = null;

    /**
     * Classifier 17; eight attributes whose last three are typed by the AccessPolicy, UpdatePolicy
     * and PropertyType enums, each with lower bound 1.
     */
    private EClass configurationPropertyDTOEClass = null;

    /**
     * Classifier 18; a single required string attribute, and the element type of
     * ComponentDTO.extensionServices.
     */
    private EClass extensionServiceDTOEClass = null;

    /**
     * Classifier 19; like StatusDTO it types its code with StatusCode, and its id is a long with a
     * default literal.
     */
    private EClass propertyStatusDTOEClass = null;

    /**
     * Classifier 20; takes Virtual from RepositoryPackage as supertype and numbers its own
     * features from 0 in createPackageContents.
     */
    private EClass contributorQueryDTOEClass = null;

    /**
     * Classifier 21; takes RepoItem as supertype, so createPackageContents numbers its seven
     * features from 3 to 9 while its getters index them 0 to 6.
     */
    private EClass contributorDTOEClass = null;

    /**
     * Classifier 22; four optional string query attributes, with Helper from RepositoryPackage as
     * supertype.
     */
    private EClass ldapPropertyValuesDTOEClass = null;

    /**
     * Classifier 23; holds itemId and stateId, is the supertype of ContributorDTO and is the
     * element type of ResultSetDTO.elements.
     */
    private EClass repoItemEClass = null;

    /**
     * Classifier 24; a queryable boolean, a many-valued string list and a writable boolean, in
     * that order.
     */
    private EClass userRegistryInfoDTOEClass = null;

    /**
     * Classifier 25; an int count and a non-containing list of RepoItem.
     */
    private EClass resultSetDTOEClass = null;

    /**
     * Classifier 26; links one ComponentDTO to two lists of service/configuration pairs.
     */
    private EClass componentConfigDTOEClass = null;

    /**
     * Classifier 27; pairs one ExtensionServiceDTO with one ServiceConfigurationDTO, both
     * single-valued references.
     */
    private EClass componentExtensionServiceConfigDTOEClass = null;

    /**
     * Classifier 28; pairs one ServiceDTO with one ServiceConfigurationDTO.
     */
    private EClass componentServiceConfigDTOEClass = null;

    /**
     * Classifier 29; two string attributes and a containing reference to LicenseTypeDTO from
     * RepositoryPackage.
     */
    private EClass licenseUploadResultDTOEClass = null;

    /**
     * Classifier 30; key and trusted have lower bound 1, name and userId are optional.
     */
    private EClass oAuthConsumerRegistrationDTOEClass = null;

    /**
     * Classifier 31; four string attributes, each with lower bound 1.
     */
    private EClass productInfoDTOEClass = null;

    /**
     * Classifier 32; six attributes, where id is the only one with lower bound 1 and the only
     * attribute in the package marked unordered.
     */
    private EClass friendDTOEClass = null;

    /**
     * Classifier 33, the last class; a non-containing list of LicenseUploadResultDTO.
     */
    private EClass multiLicenseUploadResultDTOEClass = null;

    /**
     * Enum classifier 34, numbered straight after the thirty-four classes; its two literals type
     * CounterFacetDTO.counterType.
     */
    private EEnum counterTypeEEnum = null;

    /**
     * Enum classifier 35; two literals, used by ServiceDTO's visibility attribute.
     */
    private EEnum serviceVisibilityEEnum = null;

    /**
     * Enum classifier 36; three literals, shared by StatusDTO.code and PropertyStatusDTO.code.
     */
    private EEnum statusCodeEEnum = null;

    /**
     * Enum classifier 37; six literals, shared by the State attributes of both task DTO classes.
     */
    private EEnum taskStatesEEnum = null;

    /**
     * Enum classifier 38; three literals, used by ConfigurationPropertyDTO.accessPolicy.
     */
    private EEnum accessPolicyEEnum = null;

    /**
     * Enum classifier 39; three literals, used by ConfigurationPropertyDTO.updatePolicy.
     */
    private EEnum updatePolicyEEnum = null;

    /**
     * Enum classifier 40, the last classifier id; four literals, used by
     * ConfigurationPropertyDTO.propertyType.
     */
    private EEnum propertyTypeEEnum = null;

    /**
     * Creates an instance of the model <b>Package</b>, registered with
     * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
     * package URI value.
     * <p>Note: the correct way to create the package is via the static
     * factory method {@link #init init()}, which also performs
     * initialization of the package, or returns the registered package,
     * if one already exists.
     * @see org.eclipse.emf.ecore.EPackage.Registry
     * @see #init()
     */
    private DtoPackageImpl() {
        // Hands the namespace URI and the factory singleton to EPackageImpl, which registers this
        // instance under that URI; init's later registry lookups rely on that, and the factory
        // given here is what getDtoFactory returns. The same URI string appears in init and
        // initializePackageContents, so all copies must stay equal.
        super("http:///repository_DTO/dto.ecore", DtoFactory.eINSTANCE); //$NON-NLS-1$
    }

    /**
     * Static, so it records initialization once per loaded class rather than per instance; once
     * true, init skips every build step and only reads the registry.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this
     * model, and for any others upon which it depends.  Simple
     * dependencies are satisfied by calling this method on all
     * dependent packages before doing anything else.
     * <p>The package is created and registered if it is not yet registered
     * by its URI value, and is then initialized in two steps:
     * meta-model objects are created before any are initialized.
     * <p>Invocation of this method will not affect a package that has
     * already been initialized.
     * @see #createPackageContents()
     * @see #initializePackageContents()
     */
    public static DtoPackage init() {
        // Repeat calls end here and return whatever the global registry holds under the URI, which
        // after a first full call is the frozen instance that call built.
        if (isInited) return (DtoPackage) EPackage.Registry.INSTANCE.getEPackage("http:///repository_DTO/dto.ecore"); //$NON-NLS-1$

        // Obtain or create and register package
        DtoPackageImpl theDtoPackage = (DtoPackageImpl) (EPackage.Registry.INSTANCE.getEPackage("http:///repository_DTO/dto.ecore") instanceof DtoPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///repository_DTO/dto.ecore") //$NON-NLS-1$ //$NON-NLS-2$
                : new DtoPackageImpl());

        // Set before RepositoryPackage is touched and before either build pass, so a nested call
        // to init made while the dependency loads returns early through the registry instead of
        // starting a second build.
        isInited = true;

        // Initialize dependencies
        RepositoryPackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theDtoPackage.createPackageContents();

        // Initialize created meta-data
        theDtoPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theDtoPackage.freeze();

        // The instance returned is the one the registry holds, so later lookups by URI and this
        // return value refer to the same object.
        return theDtoPackage;
    }

    /**
     * The constructor is private, so instances come only from init, which runs
     * createPackageContents before returning; that is what keeps this field and the others
     * non-null for callers.
     */
    public EClass getRoleInfoDTO() {
        return roleInfoDTOEClass;
    }

    /**
     * Own-feature index 0 of RoleInfoDTO, the roleDTOs list. getEStructuralFeatures lists only
     * features declared on the class itself, in creation order, and the cast holds because
     * createPackageContents makes a reference at this position.
     */
    public EReference getRoleInfoDTO_RoleDTOs() {
        return (EReference) roleInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1, the roleAssignmentDTOs list of RoleAssignmentDTO, which like index 0 has lower
     * bound 1.
     */
    public EReference getRoleInfoDTO_RoleAssignmentDTOs() {
        return (EReference) roleInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getRoleDTO() {
        return roleDTOEClass;
    }

    /**
     * Index 0 of RoleDTO, an optional string; initializePackageContents passes !IS_ID, so EMF does
     * not treat it as the object's identifier.
     */
    public EAttribute getRoleDTO_ItemId() {
        return (EAttribute) roleDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getRoleDTO_Name() {
        return (EAttribute) roleDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getRoleAssignmentDTO() {
        return roleAssignmentDTOEClass;
    }

    /**
     * RoleAssignmentDTO index 0; indexes 0 and 1 are single strings, index 2 is a list.
     */
    public EAttribute getRoleAssignmentDTO_ContributorItemId() {
        return (EAttribute) roleAssignmentDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getRoleAssignmentDTO_ContributorName() {
        return (EAttribute) roleAssignmentDTOEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Index 2, roleItemIds; its upper bound of -1 means reading it on an instance gives a list of
     * strings, not one string.
     */
    public EAttribute getRoleAssignmentDTO_RoleItemIds() {
        return (EAttribute) roleAssignmentDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getCounterGroupDTO() {
        return counterGroupDTOEClass;
    }

    public EAttribute getCounterGroupDTO_Name() {
        return (EAttribute) counterGroupDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of CounterGroupDTO, a non-containing list that resolves proxies, so the counters it
     * lists are referenced, not owned.
     */
    public EReference getCounterGroupDTO_Counters() {
        return (EReference) counterGroupDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getCounterDTO() {
        return counterDTOEClass;
    }

    public EAttribute getCounterDTO_Name() {
        return (EAttribute) counterDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of CounterDTO, the facets list; index 0 is its name.
     */
    public EReference getCounterDTO_Facets() {
        return (EReference) counterDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getCounterFacetDTO() {
        return counterFacetDTOEClass;
    }

    public EAttribute getCounterFacetDTO_Name() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1, count, typed as a long, whereas min, max, stdv, total and average are doubles.
     */
    public EAttribute getCounterFacetDTO_Count() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getCounterFacetDTO_Min() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getCounterFacetDTO_Max() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getCounterFacetDTO_Stdv() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getCounterFacetDTO_Total() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Index 6, typed by the CounterType enum; it sits between total at 5 and average at 7, so a
     * new double inserted before it would shift both of those indexes.
     */
    public EAttribute getCounterFacetDTO_CounterType() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Index 7, average, the last facet attribute and a double.
     */
    public EAttribute getCounterFacetDTO_Average() {
        return (EAttribute) counterFacetDTOEClass.getEStructuralFeatures().get(7);
    }

    public EClass getCountersInfoDTO() {
        return countersInfoDTOEClass;
    }

    /**
     * Only feature of CountersInfoDTO, the groups list of CounterGroupDTO.
     */
    public EReference getCountersInfoDTO_Groups() {
        return (EReference) countersInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    public EClass getComponentDTO() {
        return componentDTOEClass;
    }

    /**
     * Index 0 of ComponentDTO is a reference; indexes 1 to 3 are attributes and 4 is a reference
     * again, so each getter's cast must match the kind created at that position.
     */
    public EReference getComponentDTO_Services() {
        return (EReference) componentDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getComponentDTO_Id() {
        return (EAttribute) componentDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getComponentDTO_Name() {
        return (EAttribute) componentDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getComponentDTO_ModelURI() {
        return (EAttribute) componentDTOEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Index 4, the extensionServices list of ExtensionServiceDTO.
     */
    public EReference getComponentDTO_ExtensionServices() {
        return (EReference) componentDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getServiceDTO() {
        return serviceDTOEClass;
    }

    public EAttribute getServiceDTO_InterfaceName() {
        return (EAttribute) serviceDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1, typed by ServiceVisibility; initializePackageContents names this feature
     * "visibililty", and reflective lookups by name use that string.
     */
    public EAttribute getServiceDTO_Visibililty() {
        return (EAttribute) serviceDTOEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Index 2 of ServiceDTO, an optional string; index 3 is the alias name.
     */
    public EAttribute getServiceDTO_ImplementationClassName() {
        return (EAttribute) serviceDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getServiceDTO_AliasName() {
        return (EAttribute) serviceDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getStatusDTO() {
        return statusDTOEClass;
    }

    public EAttribute getStatusDTO_Message() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of StatusDTO, typed by the StatusCode enum.
     */
    public EAttribute getStatusDTO_Code() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getStatusDTO_InterfaceName() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3, stacktrace, a string attribute given a default literal and non-unique in
     * initializePackageContents.
     */
    public EAttribute getStatusDTO_Stacktrace() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Index 4, id, a long whose default literal "0" EMF converts to the default value 0.
     */
    public EAttribute getStatusDTO_Id() {
        return (EAttribute) statusDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getScheduledTaskDTO() {
        return scheduledTaskDTOEClass;
    }

    public EAttribute getScheduledTaskDTO_TaskId() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of ScheduledTaskDTO, typed by TaskStates; its feature name is the capitalized
     * "State", as are the other names in this class.
     */
    public EAttribute getScheduledTaskDTO_State() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getScheduledTaskDTO_StackTrace() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3, FixedDelay, a long; index 4 is the RunAsUserId string.
     */
    public EAttribute getScheduledTaskDTO_FixedDelay() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getScheduledTaskDTO_RunAsUserId() {
        return (EAttribute) scheduledTaskDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getPostOutermostTransactionTaskDTO() {
        return postOutermostTransactionTaskDTOEClass;
    }

    public EAttribute getPostOutermostTransactionTaskDTO_TaskId() {
        return (EAttribute) postOutermostTransactionTaskDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of PostOutermostTransactionTaskDTO; same name and enum type as the scheduled task's
     * State, but a distinct feature object owned by this class.
     */
    public EAttribute getPostOutermostTransactionTaskDTO_State() {
        return (EAttribute) postOutermostTransactionTaskDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getPostOutermostTransactionTaskDTO_StackTrace() {
        return (EAttribute) postOutermostTransactionTaskDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getTaskAdministrationDTO() {
        return taskAdministrationDTOEClass;
    }

    /**
     * Index 0 of TaskAdministrationDTO, the list of ScheduledTaskDTO.
     */
    public EReference getTaskAdministrationDTO_ScheduledTaskDTOs() {
        return (EReference) taskAdministrationDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1, the list of PostOutermostTransactionTaskDTO.
     */
    public EReference getTaskAdministrationDTO_PostOutermostTransactionTaskDTOs() {
        return (EReference) taskAdministrationDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getActiveServiceDTO() {
        return activeServiceDTOEClass;
    }

    public EAttribute getActiveServiceDTO_Service() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getActiveServiceDTO_Method() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Index 2 of ActiveServiceDTO, startTime, a long; the other four attributes of this class are
     * strings.
     */
    public EAttribute getActiveServiceDTO_StartTime() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getActiveServiceDTO_Stacktrace() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getActiveServiceDTO_UserId() {
        return (EAttribute) activeServiceDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getActiveServiceInfoDTO() {
        return activeServiceInfoDTOEClass;
    }

    /**
     * Index 0 of ActiveServiceInfoDTO, a containment list that does not resolve proxies, so each
     * ActiveServiceDTO in it has this object as its container.
     */
    public EReference getActiveServiceInfoDTO_Services() {
        return (EReference) activeServiceInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1, currentTime, a long with default literal "0".
     */
    public EAttribute getActiveServiceInfoDTO_CurrentTime() {
        return (EAttribute) activeServiceInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getServerInfoDTO() {
        return serverInfoDTOEClass;
    }

    public EAttribute getServerInfoDTO_Version() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of ServerInfoDTO, uptime, a required long with default literal "0" and uniqueness
     * off, like the three memory attributes after it.
     */
    public EAttribute getServerInfoDTO_Uptime() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getServerInfoDTO_MaxMemory() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getServerInfoDTO_TotalMemory() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getServerInfoDTO_FreeMemory() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Index 5, databaseAvailable, a required boolean with no default literal.
     */
    public EAttribute getServerInfoDTO_DatabaseAvailable() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getServerInfoDTO_VmInfo() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Index 7, usingRepositoryRoles, the one ServerInfoDTO attribute with lower bound 0, and it
     * has default literal "false".
     */
    public EAttribute getServerInfoDTO_UsingRepositoryRoles() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getServerInfoDTO_BuildId() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(8);
    }

    public EAttribute getServerInfoDTO_JavaVersion() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(9);
    }

    public EAttribute getServerInfoDTO_VmVendor() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(10);
    }

    public EAttribute getServerInfoDTO_VmName() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(11);
    }

    /**
     * Index 12, vmErrorMessage, the last of the thirteen ServerInfoDTO attributes and, like most
     * of them, required.
     */
    public EAttribute getServerInfoDTO_VmErrorMessage() {
        return (EAttribute) serverInfoDTOEClass.getEStructuralFeatures().get(12);
    }

    public EClass getServiceConfigurationDTO() {
        return serviceConfigurationDTOEClass;
    }

    public EAttribute getServiceConfigurationDTO_Service() {
        return (EAttribute) serviceConfigurationDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of ServiceConfigurationDTO is a reference placed between two attributes, so indexes
     * 0 and 2 cast to EAttribute and this one to EReference.
     */
    public EReference getServiceConfigurationDTO_Properties() {
        return (EReference) serviceConfigurationDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getServiceConfigurationDTO_ImplementationClassName() {
        return (EAttribute) serviceConfigurationDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getConfigurationPropertyDTO() {
        return configurationPropertyDTOEClass;
    }

    public EAttribute getConfigurationPropertyDTO_DisplayName() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getConfigurationPropertyDTO_Name() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getConfigurationPropertyDTO_DefaultValue() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3, overrideValue; it and defaultValue are the two optional attributes of
     * ConfigurationPropertyDTO, all the others having lower bound 1.
     */
    public EAttribute getConfigurationPropertyDTO_OverrideValue() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getConfigurationPropertyDTO_Description() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Index 5, typed by AccessPolicy; indexes 6 and 7 follow with UpdatePolicy and PropertyType.
     */
    public EAttribute getConfigurationPropertyDTO_AccessPolicy() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getConfigurationPropertyDTO_UpdatePolicy() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Index 7, the last ConfigurationPropertyDTO attribute, typed by PropertyType.
     */
    public EAttribute getConfigurationPropertyDTO_PropertyType() {
        return (EAttribute) configurationPropertyDTOEClass.getEStructuralFeatures().get(7);
    }

    public EClass getExtensionServiceDTO() {
        return extensionServiceDTOEClass;
    }

    /**
     * Only feature of ExtensionServiceDTO, a required string.
     */
    public EAttribute getExtensionServiceDTO_ImplementationClassName() {
        return (EAttribute) extensionServiceDTOEClass.getEStructuralFeatures().get(0);
    }

    public EClass getPropertyStatusDTO() {
        return propertyStatusDTOEClass;
    }

    public EAttribute getPropertyStatusDTO_Message() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getPropertyStatusDTO_Name() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Index 2 of PropertyStatusDTO, typed by the same StatusCode enum as StatusDTO.code.
     */
    public EAttribute getPropertyStatusDTO_Code() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3, implementationClassName, the only PropertyStatusDTO attribute with lower bound 1.
     */
    public EAttribute getPropertyStatusDTO_ImplementationClassName() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getPropertyStatusDTO_Id() {
        return (EAttribute) propertyStatusDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getContributorQueryDTO() {
        return contributorQueryDTOEClass;
    }

    /**
     * Index 0 of ContributorQueryDTO, a containment list of ContributorDTO that does not resolve
     * proxies.
     */
    public EReference getContributorQueryDTO_Contributors() {
        return (EReference) contributorQueryDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1, totalResults, a required int; startIndex at 2 is also a required int.
     */
    public EAttribute getContributorQueryDTO_TotalResults() {
        return (EAttribute) contributorQueryDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getContributorQueryDTO_StartIndex() {
        return (EAttribute) contributorQueryDTOEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3, token, a required string.
     */
    public EAttribute getContributorQueryDTO_Token() {
        return (EAttribute) contributorQueryDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getContributorDTO() {
        return contributorDTOEClass;
    }

    /**
     * Index 0 of ContributorDTO, which createPackageContents created with feature id 3 because the
     * ids of this class count RepoItem's inherited features first.
     */
    public EAttribute getContributorDTO_Archived() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getContributorDTO_EmailAddress() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getContributorDTO_Name() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getContributorDTO_PhotoExists() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Index 5, created with id 8, even though this getter appears before the Uri getter in this
     * file. Trace: ids 3 to 9 go to indexes 0 to 6, so id 7 is uri at index 4, id 8 userId at 5,
     * id 9 roles at 6.
     */
    public EAttribute getContributorDTO_UserId() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Index 6, created with id 9, roles, a many-valued string list.
     */
    public EAttribute getContributorDTO_Roles() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Index 4, created with id 7; initializePackageContents configures it as uri right after
     * photoExists at index 3, which matches creation order rather than the order of getters here.
     */
    public EAttribute getContributorDTO_Uri() {
        return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(4);
    }

    public EClass getLDAPPropertyValuesDTO() {
        return ldapPropertyValuesDTOEClass;
    }

    /**
     * Index 0 of LDAPPropertyValuesDTO, created with feature id 1; for this and the other
     * Helper-based classes the index is the id minus one.
     */
    public EAttribute getLDAPPropertyValuesDTO_FindUsersByUserIdQuery() {
        return (EAttribute) ldapPropertyValuesDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getLDAPPropertyValuesDTO_FindUsersByNameQuery() {
        return (EAttribute) ldapPropertyValuesDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getLDAPPropertyValuesDTO_FindUsersByAnyNameQuery() {
        return (EAttribute) ldapPropertyValuesDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getLDAPPropertyValuesDTO_FindGroupsForUserQuery() {
        return (EAttribute) ldapPropertyValuesDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getRepoItem() {
        return repoItemEClass;
    }

    /**
     * Index 0 of RepoItem, created with id 1; ContributorDTO inherits this and stateId and so
     * numbers its own features from 3.
     */
    public EAttribute getRepoItem_ItemId() {
        return (EAttribute) repoItemEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getRepoItem_StateId() {
        return (EAttribute) repoItemEClass.getEStructuralFeatures().get(1);
    }

    public EClass getUserRegistryInfoDTO() {
        return userRegistryInfoDTOEClass;
    }

    public EAttribute getUserRegistryInfoDTO_Queryable() {
        return (EAttribute) userRegistryInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of UserRegistryInfoDTO, a many-valued string list between two booleans.
     */
    public EAttribute getUserRegistryInfoDTO_ReadOnlyAttributes() {
        return (EAttribute) userRegistryInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getUserRegistryInfoDTO_Writable() {
        return (EAttribute) userRegistryInfoDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getResultSetDTO() {
        return resultSetDTOEClass;
    }

    /**
     * Index 0 of ResultSetDTO, created with id 1, an int count.
     */
    public EAttribute getResultSetDTO_Count() {
        return (EAttribute) resultSetDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1, created with id 2, a list typed by RepoItem; ContributorDTO objects fit in it
     * because ContributorDTO has RepoItem as supertype.
     */
    public EReference getResultSetDTO_Elements() {
        return (EReference) resultSetDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getComponentConfigDTO() {
        return componentConfigDTOEClass;
    }

    /**
     * Index 0 of ComponentConfigDTO, the list of ComponentExtensionServiceConfigDTO pairs.
     */
    public EReference getComponentConfigDTO_ExtensionServices() {
        return (EReference) componentConfigDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getComponentConfigDTO_Services() {
        return (EReference) componentConfigDTOEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Index 2, componentInfo, a single-valued reference (upper bound 1) to ComponentDTO.
     */
    public EReference getComponentConfigDTO_ComponentInfo() {
        return (EReference) componentConfigDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getComponentExtensionServiceConfigDTO() {
        return componentExtensionServiceConfigDTOEClass;
    }

    /**
     * Index 0 of ComponentExtensionServiceConfigDTO, one ExtensionServiceDTO; index 1 is its
     * configuration.
     */
    public EReference getComponentExtensionServiceConfigDTO_Service() {
        return (EReference) componentExtensionServiceConfigDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getComponentExtensionServiceConfigDTO_Config() {
        return (EReference) componentExtensionServiceConfigDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getComponentServiceConfigDTO() {
        return componentServiceConfigDTOEClass;
    }

    /**
     * Index 0 of ComponentServiceConfigDTO, one ServiceDTO; index 1 is its configuration.
     */
    public EReference getComponentServiceConfigDTO_Service() {
        return (EReference) componentServiceConfigDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getComponentServiceConfigDTO_Config() {
        return (EReference) componentServiceConfigDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getLicenseUploadResultDTO() {
        return licenseUploadResultDTOEClass;
    }

    public EAttribute getLicenseUploadResultDTO_FileName() {
        return (EAttribute) licenseUploadResultDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getLicenseUploadResultDTO_KeyType() {
        return (EAttribute) licenseUploadResultDTOEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Index 2 of LicenseUploadResultDTO, a containing reference whose type, LicenseTypeDTO, comes
     * from RepositoryPackage rather than this package.
     */
    public EReference getLicenseUploadResultDTO_Policy() {
        return (EReference) licenseUploadResultDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getOAuthConsumerRegistrationDTO() {
        return oAuthConsumerRegistrationDTOEClass;
    }

    public EAttribute getOAuthConsumerRegistrationDTO_Key() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of OAuthConsumerRegistrationDTO, a required boolean; key at index 0 is also
     * required.
     */
    public EAttribute getOAuthConsumerRegistrationDTO_Trusted() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getOAuthConsumerRegistrationDTO_Name() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getOAuthConsumerRegistrationDTO_UserId() {
        return (EAttribute) oAuthConsumerRegistrationDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getProductInfoDTO() {
        return productInfoDTOEClass;
    }

    public EAttribute getProductInfoDTO_Id() {
        return (EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Index 1 of ProductInfoDTO; all four of its string attributes have lower bound 1.
     */
    public EAttribute getProductInfoDTO_BuildId() {
        return (EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getProductInfoDTO_Name() {
        return (EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getProductInfoDTO_Version() {
        return (EAttribute) productInfoDTOEClass.getEStructuralFeatures().get(3);
    }

    public EClass getFriendDTO() {
        return friendDTOEClass;
    }

    public EAttribute getFriendDTO_Title() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getFriendDTO_RootServicesURL() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getFriendDTO_OAuthConsumerKey() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3 of FriendDTO, internal, a boolean with uniqueness turned off.
     */
    public EAttribute getFriendDTO_Internal() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Index 4, id, the one required FriendDTO attribute; it has a default literal and is the only
     * attribute in the package marked unordered.
     */
    public EAttribute getFriendDTO_Id() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getFriendDTO_OAuthConsumerSecret() {
        return (EAttribute) friendDTOEClass.getEStructuralFeatures().get(5);
    }

    public EClass getMultiLicenseUploadResultDTO() {
        return multiLicenseUploadResultDTOEClass;
    }

    /**
     * Only feature of MultiLicenseUploadResultDTO, a non-containing list of
     * LicenseUploadResultDTO.
     */
    public EReference getMultiLicenseUploadResultDTO_Licenses() {
        return (EReference) multiLicenseUploadResultDTOEClass.getEStructuralFeatures().get(0);
    }

    /**
     * The enum getters return classifier objects whose literals are only added near the end of
     * initializePackageContents; a frozen package from init already has them.
     */
    public EEnum getCounterType() {
        return counterTypeEEnum;
    }

    public EEnum getServiceVisibility() {
        return serviceVisibilityEEnum;
    }

    public EEnum getStatusCode() {
        return statusCodeEEnum;
    }

    public EEnum getTaskStates() {
        return taskStatesEEnum;
    }

    public EEnum getAccessPolicy() {
        return accessPolicyEEnum;
    }

    public EEnum getUpdatePolicy() {
        return updatePolicyEEnum;
    }

    public EEnum getPropertyType() {
        return propertyTypeEEnum;
    }

    /**
     * Casts the factory passed to the superclass constructor back to DtoFactory, so this returns
     * DtoFactory.eINSTANCE as handed over there.
     */
    public DtoFactory getDtoFactory() {
        return (DtoFactory) getEFactoryInstance();
    }

    /**
     * Per-instance guard, paired with isInitialized; it makes createPackageContents a no-op on any
     * call after its first, so a second call cannot replace the EClass objects the getters hand
     * out.
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package.  This method is
     * guarded to have no affect on any invocation but its first.
     */
    public void createPackageContents() {
        // Later calls return here without touching the fields.
        if (isCreated) return;
        // Set before any work, so a call made during the work returns at once instead of looping.
        isCreated = true;

        // Create classes and their features; feature ids of subclasses of helper types include inherited features
        roleInfoDTOEClass = createEClass(0);
        // createEReference appends to the class's own feature list, so the order of these calls
        // fixes the indexes the getters read; the second argument is the feature id, which equals
        // the index for classes without inherited features.
        createEReference(roleInfoDTOEClass, 0);
        createEReference(roleInfoDTOEClass, 1);

        // createEClass adds each class to the package's classifiers in call order, so the numbers
        // 0 to 33 match classifier positions; inserting a class in the middle shifts every later
        // number, the enum ids included.
        roleDTOEClass = createEClass(1);
        createEAttribute(roleDTOEClass, 0);
        createEAttribute(roleDTOEClass, 1);

        roleAssignmentDTOEClass = createEClass(2);
        createEAttribute(roleAssignmentDTOEClass, 0);
        createEAttribute(roleAssignmentDTOEClass, 1);
        createEAttribute(roleAssignmentDTOEClass, 2);

        // Attribute and reference calls may interleave; here index 0 must be an attribute and
        // index 1 a reference, matching the casts in the CounterGroupDTO getters.
        counterGroupDTOEClass = createEClass(3);
        createEAttribute(counterGroupDTOEClass, 0);
        createEReference(counterGroupDTOEClass, 1);

        counterDTOEClass = createEClass(4);
        createEAttribute(counterDTOEClass, 0);
        createEReference(counterDTOEClass, 1);

        // Eight attribute calls, ids 0 to 7, matching the eight CounterFacetDTO getters; changing
        // their order would swap which attribute each getter returns.
        counterFacetDTOEClass = createEClass(5);
        createEAttribute(counterFacetDTOEClass, 0);
        createEAttribute(counterFacetDTOEClass, 1);
        createEAttribute(counterFacetDTOEClass, 2);
        createEAttribute(counterFacetDTOEClass, 3);
        createEAttribute(counterFacetDTOEClass, 4);
        createEAttribute(counterFacetDTOEClass, 5);
        createEAttribute(counterFacetDTOEClass, 6);
        createEAttribute(counterFacetDTOEClass, 7);

        countersInfoDTOEClass = createEClass(6);
        createEReference(countersInfoDTOEClass, 0);

        // References at ids 0 and 4 with attributes between; getComponentDTO_Services and
        // getComponentDTO_ExtensionServices cast to EReference for exactly these positions.
        componentDTOEClass = createEClass(7);
        createEReference(componentDTOEClass, 0);
        createEAttribute(componentDTOEClass, 1);
        createEAttribute(componentDTOEClass, 2);
        createEAttribute(componentDTOEClass, 3);
        createEReference(componentDTOEClass, 4);

        serviceDTOEClass = createEClass(8);
        createEAttribute(serviceDTOEClass, 0);
        createEAttribute(serviceDTOEClass, 1);
        createEAttribute(serviceDTOEClass, 2);
        createEAttribute(serviceDTOEClass, 3);

        statusDTOEClass = createEClass(9);
        createEAttribute(statusDTOEClass, 0);
        createEAttribute(statusDTOEClass, 1);
        createEAttribute(statusDTOEClass, 2);
        createEAttribute(statusDTOEClass, 3);
        createEAttribute(statusDTOEClass, 4);

        scheduledTaskDTOEClass = createEClass(10);
        createEAttribute(scheduledTaskDTOEClass, 0);
        createEAttribute(scheduledTaskDTOEClass, 1);
        createEAttribute(scheduledTaskDTOEClass, 2);
        createEAttribute(scheduledTaskDTOEClass, 3);
        createEAttribute(scheduledTaskDTOEClass, 4);

        postOutermostTransactionTaskDTOEClass = createEClass(11);
        createEAttribute(postOutermostTransactionTaskDTOEClass, 0);
        createEAttribute(postOutermostTransactionTaskDTOEClass, 1);
        createEAttribute(postOutermostTransactionTaskDTOEClass, 2);

        taskAdministrationDTOEClass = createEClass(12);
        createEReference(taskAdministrationDTOEClass, 0);
        createEReference(taskAdministrationDTOEClass, 1);

        activeServiceDTOEClass = createEClass(13);
        createEAttribute(activeServiceDTOEClass, 0);
        createEAttribute(activeServiceDTOEClass, 1);
        createEAttribute(activeServiceDTOEClass, 2);
        createEAttribute(activeServiceDTOEClass, 3);
        createEAttribute(activeServiceDTOEClass, 4);

        activeServiceInfoDTOEClass = createEClass(14);
        createEReference(activeServiceInfoDTOEClass, 0);
        createEAttribute(activeServiceInfoDTOEClass, 1);

        // Thirteen attributes, ids 0 to 12; ServerInfoDTO getters read get(0) to get(12) one by
        // one.
        serverInfoDTOEClass = createEClass(15);
        createEAttribute(serverInfoDTOEClass, 0);
        createEAttribute(serverInfoDTOEClass, 1);
        createEAttribute(serverInfoDTOEClass, 2);
        createEAttribute(serverInfoDTOEClass, 3);
        createEAttribute(serverInfoDTOEClass, 4);
        createEAttribute(serverInfoDTOEClass, 5);
        createEAttribute(serverInfoDTOEClass, 6);
        createEAttribute(serverInfoDTOEClass, 7);
        createEAttribute(serverInfoDTOEClass, 8);
        createEAttribute(serverInfoDTOEClass, 9);
        createEAttribute(serverInfoDTOEClass, 10);
        createEAttribute(serverInfoDTOEClass, 11);
        createEAttribute(serverInfoDTOEClass, 12);

        // Reference at id 1 between two attributes, so index 1 is the one EReference in
        // ServiceConfigurationDTO.
        serviceConfigurationDTOEClass = createEClass(16);
        createEAttribute(serviceConfigurationDTOEClass, 0);
        createEReference(serviceConfigurationDTOEClass, 1);
        createEAttribute(serviceConfigurationDTOEClass, 2);

        configurationPropertyDTOEClass = createEClass(17);
        createEAttribute(configurationPropertyDTOEClass, 0);
        createEAttribute(configurationPropertyDTOEClass, 1);
        createEAttribute(configurationPropertyDTOEClass, 2);
        createEAttribute(configurationPropertyDTOEClass, 3);
        createEAttribute(configurationPropertyDTOEClass, 4);
        createEAttribute(configurationPropertyDTOEClass, 5);
        createEAttribute(configurationPropertyDTOEClass, 6);
        createEAttribute(configurationPropertyDTOEClass, 7);

        extensionServiceDTOEClass = createEClass(18);
        createEAttribute(extensionServiceDTOEClass, 0);

        propertyStatusDTOEClass = createEClass(19);
        createEAttribute(propertyStatusDTOEClass, 0);
        createEAttribute(propertyStatusDTOEClass, 1);
        createEAttribute(propertyStatusDTOEClass, 2);
        createEAttribute(propertyStatusDTOEClass, 3);
        createEAttribute(propertyStatusDTOEClass, 4);

        // Numbered from 0 even though initializePackageContents gives this class Virtual as
        // supertype; its getters read the same numbers as indexes.
        contributorQueryDTOEClass = createEClass(20);
        createEReference(contributorQueryDTOEClass, 0);
        createEAttribute(contributorQueryDTOEClass, 1);
        createEAttribute(contributorQueryDTOEClass, 2);
        createEAttribute(contributorQueryDTOEClass, 3);

        // Ids start at 3 because of the RepoItem supertype, as the inherited-feature rule above
        // describes. Trace: 3 archived, 4 emailAddress, 5 name, 6 photoExists, 7 uri, 8 userId, 9
        // roles, stored at own indexes 0 to 6.
        contributorDTOEClass = createEClass(21);
        createEAttribute(contributorDTOEClass, 3);
        createEAttribute(contributorDTOEClass, 4);
        createEAttribute(contributorDTOEClass, 5);
        createEAttribute(contributorDTOEClass, 6);
        createEAttribute(contributorDTOEClass, 7);
        createEAttribute(contributorDTOEClass, 8);
        createEAttribute(contributorDTOEClass, 9);

        // From here on each class has Helper as supertype and starts its ids at 1; for example id
        // 4 lands at index 3, read by getLDAPPropertyValuesDTO_FindGroupsForUserQuery.
        ldapPropertyValuesDTOEClass = createEClass(22);
        createEAttribute(ldapPropertyValuesDTOEClass, 1);
        createEAttribute(ldapPropertyValuesDTOEClass, 2);
        createEAttribute(ldapPropertyValuesDTOEClass, 3);
        createEAttribute(ldapPropertyValuesDTOEClass, 4);

        // RepoItem's ids 1 and 2 are why ContributorDTO, its subclass, continues at 3.
        repoItemEClass = createEClass(23);
        createEAttribute(repoItemEClass, 1);
        createEAttribute(repoItemEClass, 2);

        userRegistryInfoDTOEClass = createEClass(24);
        createEAttribute(userRegistryInfoDTOEClass, 1);
        createEAttribute(userRegistryInfoDTOEClass, 2);
        createEAttribute(userRegistryInfoDTOEClass, 3);

        // An attribute at id 1 then a reference at id 2, read as get(0) and get(1).
        resultSetDTOEClass = createEClass(25);
        createEAttribute(resultSetDTOEClass, 1);
        createEReference(resultSetDTOEClass, 2);

        // Three references, ids 1 to 3, read as indexes 0 to 2 by the ComponentConfigDTO getters.
        componentConfigDTOEClass = createEClass(26);
        createEReference(componentConfigDTOEClass, 1);
        createEReference(componentConfigDTOEClass, 2);
        createEReference(componentConfigDTOEClass, 3);

        componentExtensionServiceConfigDTOEClass = createEClass(27);
        createEReference(componentExtensionServiceConfigDTOEClass, 1);
        createEReference(componentExtensionServiceConfigDTOEClass, 2);

        componentServiceConfigDTOEClass = createEClass(28);
        createEReference(componentServiceConfigDTOEClass, 1);
        createEReference(componentServiceConfigDTOEClass, 2);

        // Two attributes then one reference; the reference at id 3 becomes index 2, the policy.
        licenseUploadResultDTOEClass = createEClass(29);
        createEAttribute(licenseUploadResultDTOEClass, 1);
        createEAttribute(licenseUploadResultDTOEClass, 2);
        createEReference(licenseUploadResultDTOEClass, 3);

        oAuthConsumerRegistrationDTOEClass = createEClass(30);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 1);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 2);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 3);
        createEAttribute(oAuthConsumerRegistrationDTOEClass, 4);

        productInfoDTOEClass = createEClass(31);
        createEAttribute(productInfoDTOEClass, 1);
        createEAttribute(productInfoDTOEClass, 2);
        createEAttribute(productInfoDTOEClass, 3);
        createEAttribute(productInfoDTOEClass, 4);

        // Six attributes, ids 1 to 6, read as indexes 0 to 5 by the FriendDTO getters.
        friendDTOEClass = createEClass(32);
        createEAttribute(friendDTOEClass, 1);
        createEAttribute(friendDTOEClass, 2);
        createEAttribute(friendDTOEClass, 3);
        createEAttribute(friendDTOEClass, 4);
        createEAttribute(friendDTOEClass, 5);
        createEAttribute(friendDTOEClass, 6);

        multiLicenseUploadResultDTOEClass = createEClass(33);
        // A single reference with id 1, read as index 0.
        createEReference(multiLicenseUploadResultDTOEClass, 1);

        // Create enums
        counterTypeEEnum = createEEnum(34);
        // Enum ids continue the classifier numbering from 34 right after the last class; enums get
        // no features, only literals later.
        serviceVisibilityEEnum = createEEnum(35);
        statusCodeEEnum = createEEnum(36);
        taskStatesEEnum = createEEnum(37);
        accessPolicyEEnum = createEEnum(38);
        updatePolicyEEnum = createEEnum(39);
        propertyTypeEEnum = createEEnum(40);
    }

    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.  This
     * method is guarded to have no affect on any invocation but its first.
     */
    public void initializePackageContents() {
        // Second pass, guarded like the first; it assumes createPackageContents has run, since it
        // reads every EClass field and feature getter.
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName("dto"); //$NON-NLS-1$
        // The namespace prefix and the URI on the next line are set on the package itself; the URI
        // matches the one used in the constructor and init.
        setNsPrefix("repository_DTO.dto"); //$NON-NLS-1$
        setNsURI("http:///repository_DTO/dto.ecore"); //$NON-NLS-1$

        // Obtain other dependent packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository"); //$NON-NLS-1$

        // Add supertypes to classes
        contributorQueryDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
        // The previous line's registry lookup returns the RepositoryPackage that init loaded
        // first; without it theRepositoryPackage is null and these supertype calls throw.
        // ContributorDTO is the only class whose supertype, RepoItem, comes from this package.
        contributorDTOEClass.getESuperTypes().add(this.getRepoItem());
        // Twelve classes get Helper as supertype; these, plus ContributorDTO through RepoItem, are
        // the classes whose feature ids start above 0.
        ldapPropertyValuesDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        repoItemEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        userRegistryInfoDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        resultSetDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        componentConfigDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        componentExtensionServiceConfigDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        componentServiceConfigDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        licenseUploadResultDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        oAuthConsumerRegistrationDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        productInfoDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        friendDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        multiLicenseUploadResultDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

        // Initialize classes and features
        initEClass(roleInfoDTOEClass, RoleInfoDTO.class, "RoleInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // initEReference arguments: the feature, its target type, no opposite, the name, no
        // default literal, lower bound 1, upper bound -1 (unbounded), the owning Java class, then
        // flags; not composite and resolving proxies means the list refers to objects without
        // owning them.
        initEReference(getRoleInfoDTO_RoleDTOs(), this.getRoleDTO(), null, "roleDTOs", null, 1, -1, RoleInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getRoleInfoDTO_RoleAssignmentDTOs(), this.getRoleAssignmentDTO(), null, "roleAssignmentDTOs", null, 1, -1, RoleInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(roleDTOEClass, RoleDTO.class, "RoleDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // initEAttribute arguments: the feature, its data type, the name, a null default literal,
        // bounds 0 to 1, the owning class, then flags: unsettable, not an identifier, unique, not
        // derived, ordered. Unsettable lets an instance tell an unset value from one explicitly
        // set.
        initEAttribute(getRoleDTO_ItemId(), ecorePackage.getEString(), "itemId", null, 0, 1, RoleDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getRoleDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, RoleDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(roleAssignmentDTOEClass, RoleAssignmentDTO.class, "RoleAssignmentDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getRoleAssignmentDTO_ContributorItemId(), ecorePackage.getEString(), "contributorItemId", null, 0, 1, RoleAssignmentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getRoleAssignmentDTO_ContributorName(), ecorePackage.getEString(), "contributorName", null, 0, 1, RoleAssignmentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Upper bound -1 turns roleItemIds into a list; the other arguments match the
        // single-valued attributes above.
        initEAttribute(getRoleAssignmentDTO_RoleItemIds(), ecorePackage.getEString(), "roleItemIds", null, 0, -1, RoleAssignmentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(counterGroupDTOEClass, CounterGroupDTO.class, "CounterGroupDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCounterGroupDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, CounterGroupDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getCounterGroupDTO_Counters(), this.getCounterDTO(), null, "counters", null, 0, -1, CounterGroupDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(counterDTOEClass, CounterDTO.class, "CounterDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCounterDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, CounterDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getCounterDTO_Facets(), this.getCounterFacetDTO(), null, "facets", null, 0, -1, CounterDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(counterFacetDTOEClass, CounterFacetDTO.class, "CounterFacetDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getCounterFacetDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, CounterFacetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // ELong for count; the other numeric facet attributes use EDouble.
        initEAttribute(getCounterFacetDTO_Count(), ecorePackage.getELong(), "count", null, 0, 1, CounterFacetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCounterFacetDTO_Min(), ecorePackage.getEDouble(), "min", null, 0, 1, CounterFacetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCounterFacetDTO_Max(), ecorePackage.getEDouble(), "max", null, 0, 1, CounterFacetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCounterFacetDTO_Stdv(), ecorePackage.getEDouble(), "stdv", null, 0, 1, CounterFacetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCounterFacetDTO_Total(), ecorePackage.getEDouble(), "total", null, 0, 1, CounterFacetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // The type here is this package's CounterType enum; it already exists from the first pass,
        // though its literals are only added further down in this method.
        initEAttribute(getCounterFacetDTO_CounterType(), this.getCounterType(), "counterType", null, 0, 1, CounterFacetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getCounterFacetDTO_Average(), ecorePackage.getEDouble(), "average", null, 0, 1, CounterFacetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(countersInfoDTOEClass, CountersInfoDTO.class, "CountersInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getCountersInfoDTO_Groups(), this.getCounterGroupDTO(), null, "groups", null, 0, -1, CountersInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(componentDTOEClass, ComponentDTO.class, "ComponentDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getComponentDTO_Services(), this.getServiceDTO(), null, "services", null, 0, -1, ComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getComponentDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, ComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getComponentDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, ComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getComponentDTO_ModelURI(), ecorePackage.getEString(), "modelURI", null, 0, 1, ComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getComponentDTO_ExtensionServices(), this.getExtensionServiceDTO(), null, "extensionServices", null, 0, -1, ComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(serviceDTOEClass, ServiceDTO.class, "ServiceDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getServiceDTO_InterfaceName(), ecorePackage.getEString(), "interfaceName", null, 0, 1, ServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Typed by ServiceVisibility; the name string given here is the one EMF's name-based
        // lookups see.
        initEAttribute(getServiceDTO_Visibililty(), this.getServiceVisibility(), "visibililty", null, 0, 1, ServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getServiceDTO_ImplementationClassName(), ecorePackage.getEString(), "implementationClassName", null, 0, 1, ServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getServiceDTO_AliasName(), ecorePackage.getEString(), "aliasName", null, 0, 1, ServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(statusDTOEClass, StatusDTO.class, "StatusDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getStatusDTO_Message(), ecorePackage.getEString(), "message", null, 0, 1, StatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getStatusDTO_Code(), this.getStatusCode(), "code", null, 0, 1, StatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getStatusDTO_InterfaceName(), ecorePackage.getEString(), "interfaceName", null, 0, 1, StatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Default literals are set only on StatusDTO stacktrace and id, currentTime, the four
        // ServerInfoDTO uptime and memory longs, usingRepositoryRoles, PropertyStatusDTO id and
        // FriendDTO id; every other feature passes null.
        initEAttribute(getStatusDTO_Stacktrace(), ecorePackage.getEString(), "stacktrace", "", 0, 1, StatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
        // A long with default literal "0", which EMF turns into the default value 0; uniqueness is
        // off here as on the line above.
        initEAttribute(getStatusDTO_Id(), ecorePackage.getELong(), "id", "0", 0, 1, StatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

        initEClass(scheduledTaskDTOEClass, ScheduledTaskDTO.class, "ScheduledTaskDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Feature names in the two task classes are capitalized, unlike the rest of the package;
        // name-based lookups must match them as written.
        initEAttribute(getScheduledTaskDTO_TaskId(), ecorePackage.getEString(), "TaskId", null, 0, 1, ScheduledTaskDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getScheduledTaskDTO_State(), this.getTaskStates(), "State", null, 0, 1, ScheduledTaskDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getScheduledTaskDTO_StackTrace(), ecorePackage.getEString(), "StackTrace", null, 0, 1, ScheduledTaskDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getScheduledTaskDTO_FixedDelay(), ecorePackage.getELong(), "FixedDelay", null, 0, 1, ScheduledTaskDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getScheduledTaskDTO_RunAsUserId(), ecorePackage.getEString(), "RunAsUserId", null, 0, 1, ScheduledTaskDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(postOutermostTransactionTaskDTOEClass, PostOutermostTransactionTaskDTO.class, "PostOutermostTransactionTaskDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getPostOutermostTransactionTaskDTO_TaskId(), ecorePackage.getEString(), "TaskId", null, 0, 1, PostOutermostTransactionTaskDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Reuses the TaskStates enum from ScheduledTaskDTO, so both task classes accept the same
        // six literals.
        initEAttribute(getPostOutermostTransactionTaskDTO_State(), this.getTaskStates(), "State", null, 0, 1, PostOutermostTransactionTaskDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getPostOutermostTransactionTaskDTO_StackTrace(), ecorePackage.getEString(), "StackTrace", null, 0, 1, PostOutermostTransactionTaskDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(taskAdministrationDTOEClass, TaskAdministrationDTO.class, "TaskAdministrationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getTaskAdministrationDTO_ScheduledTaskDTOs(), this.getScheduledTaskDTO(), null, "scheduledTaskDTOs", null, 0, -1, TaskAdministrationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getTaskAdministrationDTO_PostOutermostTransactionTaskDTOs(), this.getPostOutermostTransactionTaskDTO(), null, "postOutermostTransactionTaskDTOs", null, 0, -1, TaskAdministrationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(activeServiceDTOEClass, ActiveServiceDTO.class, "ActiveServiceDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getActiveServiceDTO_Service(), ecorePackage.getEString(), "service", null, 0, 1, ActiveServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getActiveServiceDTO_Method(), ecorePackage.getEString(), "method", null, 0, 1, ActiveServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getActiveServiceDTO_StartTime(), ecorePackage.getELong(), "startTime", null, 0, 1, ActiveServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getActiveServiceDTO_Stacktrace(), ecorePackage.getEString(), "stacktrace", null, 0, 1, ActiveServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getActiveServiceDTO_UserId(), ecorePackage.getEString(), "userId", null, 0, 1, ActiveServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(activeServiceInfoDTOEClass, ActiveServiceInfoDTO.class, "ActiveServiceInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Composite and not resolving proxies: this list contains its ActiveServiceDTO objects, so
        // adding one here makes this object its container.
        initEReference(getActiveServiceInfoDTO_Services(), this.getActiveServiceDTO(), null, "services", null, 0, -1, ActiveServiceInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // currentTime defaults to 0 through its literal and is optional, unlike the required
        // ServerInfoDTO longs.
        initEAttribute(getActiveServiceInfoDTO_CurrentTime(), ecorePackage.getELong(), "currentTime", "0", 0, 1, ActiveServiceInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

        initEClass(serverInfoDTOEClass, ServerInfoDTO.class, "ServerInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Lower bound 1 on ServerInfoDTO attributes makes them required for validation; version
        // has no default literal, so an unset instance would not meet that bound.
        initEAttribute(getServerInfoDTO_Version(), ecorePackage.getEString(), "version", null, 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Uptime and the three memory attributes after it share the same shape: long, required,
        // default literal "0", not unique.
        initEAttribute(getServerInfoDTO_Uptime(), ecorePackage.getELong(), "uptime", "0", 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
        initEAttribute(getServerInfoDTO_MaxMemory(), ecorePackage.getELong(), "maxMemory", "0", 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
        initEAttribute(getServerInfoDTO_TotalMemory(), ecorePackage.getELong(), "totalMemory", "0", 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
        initEAttribute(getServerInfoDTO_FreeMemory(), ecorePackage.getELong(), "freeMemory", "0", 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
        initEAttribute(getServerInfoDTO_DatabaseAvailable(), ecorePackage.getEBoolean(), "databaseAvailable", null, 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getServerInfoDTO_VmInfo(), ecorePackage.getEString(), "vmInfo", null, 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // The one optional ServerInfoDTO attribute, with default literal "false".
        initEAttribute(getServerInfoDTO_UsingRepositoryRoles(), ecorePackage.getEBoolean(), "usingRepositoryRoles", "false", 0, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
        initEAttribute(getServerInfoDTO_BuildId(), ecorePackage.getEString(), "buildId", null, 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getServerInfoDTO_JavaVersion(), ecorePackage.getEString(), "javaVersion", null, 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getServerInfoDTO_VmVendor(), ecorePackage.getEString(), "vmVendor", null, 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getServerInfoDTO_VmName(), ecorePackage.getEString(), "vmName", null, 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getServerInfoDTO_VmErrorMessage(), ecorePackage.getEString(), "vmErrorMessage", null, 1, 1, ServerInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(serviceConfigurationDTOEClass, ServiceConfigurationDTO.class, "ServiceConfigurationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getServiceConfigurationDTO_Service(), ecorePackage.getEString(), "service", null, 1, 1, ServiceConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Non-containing list of ConfigurationPropertyDTO; the properties are referenced, not
        // owned.
        initEReference(getServiceConfigurationDTO_Properties(), this.getConfigurationPropertyDTO(), null, "properties", null, 0, -1, ServiceConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getServiceConfigurationDTO_ImplementationClassName(), ecorePackage.getEString(), "implementationClassName", null, 1, 1, ServiceConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(configurationPropertyDTOEClass, ConfigurationPropertyDTO.class, "ConfigurationPropertyDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getConfigurationPropertyDTO_DisplayName(), ecorePackage.getEString(), "displayName", null, 1, 1, ConfigurationPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getConfigurationPropertyDTO_Name(), ecorePackage.getEString(), "name", null, 1, 1, ConfigurationPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getConfigurationPropertyDTO_DefaultValue(), ecorePackage.getEString(), "defaultValue", null, 0, 1, ConfigurationPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getConfigurationPropertyDTO_OverrideValue(), ecorePackage.getEString(), "overrideValue", null, 0, 1, ConfigurationPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getConfigurationPropertyDTO_Description(), ecorePackage.getEString(), "description", null, 1, 1, ConfigurationPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // The last three attributes of ConfigurationPropertyDTO each take an enum type from this
        // package and lower bound 1.
        initEAttribute(getConfigurationPropertyDTO_AccessPolicy(), this.getAccessPolicy(), "accessPolicy", null, 1, 1, ConfigurationPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getConfigurationPropertyDTO_UpdatePolicy(), this.getUpdatePolicy(), "updatePolicy", null, 1, 1, ConfigurationPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getConfigurationPropertyDTO_PropertyType(), this.getPropertyType(), "propertyType", null, 1, 1, ConfigurationPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(extensionServiceDTOEClass, ExtensionServiceDTO.class, "ExtensionServiceDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getExtensionServiceDTO_ImplementationClassName(), ecorePackage.getEString(), "implementationClassName", null, 1, 1, ExtensionServiceDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(propertyStatusDTOEClass, PropertyStatusDTO.class, "PropertyStatusDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getPropertyStatusDTO_Message(), ecorePackage.getEString(), "message", null, 0, 1, PropertyStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getPropertyStatusDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, PropertyStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getPropertyStatusDTO_Code(), this.getStatusCode(), "code", null, 0, 1, PropertyStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Lower bound 1 only on implementationClassName; the other PropertyStatusDTO attributes
        // may stay unset.
        initEAttribute(getPropertyStatusDTO_ImplementationClassName(), ecorePackage.getEString(), "implementationClassName", null, 1, 1, PropertyStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getPropertyStatusDTO_Id(), ecorePackage.getELong(), "id", "0", 0, 1, PropertyStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

        initEClass(contributorQueryDTOEClass, ContributorQueryDTO.class, "ContributorQueryDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Containment list, so ContributorDTO objects added here are owned by the query result.
        initEReference(getContributorQueryDTO_Contributors(), this.getContributorDTO(), null, "contributors", null, 0, -1, ContributorQueryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // totalResults and startIndex are required ints; token on the line after is a required
        // string.
        initEAttribute(getContributorQueryDTO_TotalResults(), ecorePackage.getEInt(), "totalResults", null, 1, 1, ContributorQueryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getContributorQueryDTO_StartIndex(), ecorePackage.getEInt(), "startIndex", null, 1, 1, ContributorQueryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getContributorQueryDTO_Token(), ecorePackage.getEString(), "token", null, 1, 1, ContributorQueryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(contributorDTOEClass, ContributorDTO.class, "ContributorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Features are configured by getter, so this order need not match the getter declarations
        // above; each getter's index is what ties name to position.
        initEAttribute(getContributorDTO_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getContributorDTO_EmailAddress(), ecorePackage.getEString(), "emailAddress", null, 0, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getContributorDTO_Name(), ecorePackage.getEString(), "name", null, 1, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getContributorDTO_PhotoExists(), ecorePackage.getEBoolean(), "photoExists", null, 0, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // getContributorDTO_Uri reads index 4, created with id 7, so uri keeps its place between
        // photoExists and userId.
        initEAttribute(getContributorDTO_Uri(), ecorePackage.getEString(), "uri", null, 1, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getContributorDTO_UserId(), ecorePackage.getEString(), "userId", null, 1, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // roles is many-valued, the only list in ContributorDTO.
        initEAttribute(getContributorDTO_Roles(), ecorePackage.getEString(), "roles", null, 0, -1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(ldapPropertyValuesDTOEClass, LDAPPropertyValuesDTO.class, "LDAPPropertyValuesDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Four optional string attributes; as a Helper subclass, each getter reads its creation id
        // minus one.
        initEAttribute(getLDAPPropertyValuesDTO_FindUsersByUserIdQuery(), ecorePackage.getEString(), "findUsersByUserIdQuery", null, 0, 1, LDAPPropertyValuesDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getLDAPPropertyValuesDTO_FindUsersByNameQuery(), ecorePackage.getEString(), "findUsersByNameQuery", null, 0, 1, LDAPPropertyValuesDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getLDAPPropertyValuesDTO_FindUsersByAnyNameQuery(), ecorePackage.getEString(), "findUsersByAnyNameQuery", null, 0, 1, LDAPPropertyValuesDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getLDAPPropertyValuesDTO_FindGroupsForUserQuery(), ecorePackage.getEString(), "findGroupsForUserQuery", null, 0, 1, LDAPPropertyValuesDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(repoItemEClass, RepoItem.class, "RepoItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // itemId and stateId are inherited by ContributorDTO through the supertype set above.
        initEAttribute(getRepoItem_ItemId(), ecorePackage.getEString(), "itemId", null, 0, 1, RepoItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getRepoItem_StateId(), ecorePackage.getEString(), "stateId", null, 0, 1, RepoItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(userRegistryInfoDTOEClass, UserRegistryInfoDTO.class, "UserRegistryInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getUserRegistryInfoDTO_Queryable(), ecorePackage.getEBoolean(), "queryable", null, 0, 1, UserRegistryInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Many-valued string list between two optional booleans.
        initEAttribute(getUserRegistryInfoDTO_ReadOnlyAttributes(), ecorePackage.getEString(), "readOnlyAttributes", null, 0, -1, UserRegistryInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getUserRegistryInfoDTO_Writable(), ecorePackage.getEBoolean(), "writable", null, 0, 1, UserRegistryInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(resultSetDTOEClass, ResultSetDTO.class, "ResultSetDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getResultSetDTO_Count(), ecorePackage.getEInt(), "count", null, 0, 1, ResultSetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Elements are typed as RepoItem, the class defined in this package.
        initEReference(getResultSetDTO_Elements(), this.getRepoItem(), null, "elements", null, 0, -1, ResultSetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(componentConfigDTOEClass, ComponentConfigDTO.class, "ComponentConfigDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Both lists in ComponentConfigDTO are non-containing and resolve proxies.
        initEReference(getComponentConfigDTO_ExtensionServices(), this.getComponentExtensionServiceConfigDTO(), null, "extensionServices", null, 0, -1, ComponentConfigDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getComponentConfigDTO_Services(), this.getComponentServiceConfigDTO(), null, "services", null, 0, -1, ComponentConfigDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Upper bound 1 makes componentInfo a single ComponentDTO reference rather than a list.
        initEReference(getComponentConfigDTO_ComponentInfo(), this.getComponentDTO(), null, "componentInfo", null, 0, 1, ComponentConfigDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(componentExtensionServiceConfigDTOEClass, ComponentExtensionServiceConfigDTO.class, "ComponentExtensionServiceConfigDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getComponentExtensionServiceConfigDTO_Service(), this.getExtensionServiceDTO(), null, "service", null, 0, 1, ComponentExtensionServiceConfigDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Both configuration pair classes point at ServiceConfigurationDTO for their config
        // reference.
        initEReference(getComponentExtensionServiceConfigDTO_Config(), this.getServiceConfigurationDTO(), null, "config", null, 0, 1, ComponentExtensionServiceConfigDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(componentServiceConfigDTOEClass, ComponentServiceConfigDTO.class, "ComponentServiceConfigDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getComponentServiceConfigDTO_Service(), this.getServiceDTO(), null, "service", null, 0, 1, ComponentServiceConfigDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getComponentServiceConfigDTO_Config(), this.getServiceConfigurationDTO(), null, "config", null, 0, 1, ComponentServiceConfigDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(licenseUploadResultDTOEClass, LicenseUploadResultDTO.class, "LicenseUploadResultDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getLicenseUploadResultDTO_FileName(), ecorePackage.getEString(), "fileName", null, 0, 1, LicenseUploadResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getLicenseUploadResultDTO_KeyType(), ecorePackage.getEString(), "keyType", null, 0, 1, LicenseUploadResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // A cross-package, containing reference: its type is LicenseTypeDTO from
        // RepositoryPackage, and the license type object it holds is owned by this result.
        initEReference(getLicenseUploadResultDTO_Policy(), theRepositoryPackage.getLicenseTypeDTO(), null, "policy", null, 0, 1, LicenseUploadResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(oAuthConsumerRegistrationDTOEClass, OAuthConsumerRegistrationDTO.class, "OAuthConsumerRegistrationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getOAuthConsumerRegistrationDTO_Key(), ecorePackage.getEString(), "key", null, 1, 1, OAuthConsumerRegistrationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // key and trusted have lower bound 1; name and userId after them are optional.
        initEAttribute(getOAuthConsumerRegistrationDTO_Trusted(), ecorePackage.getEBoolean(), "trusted", null, 1, 1, OAuthConsumerRegistrationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getOAuthConsumerRegistrationDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, OAuthConsumerRegistrationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getOAuthConsumerRegistrationDTO_UserId(), ecorePackage.getEString(), "userId", null, 0, 1, OAuthConsumerRegistrationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(productInfoDTOEClass, ProductInfoDTO.class, "ProductInfoDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // All four ProductInfoDTO attributes are required strings with no default literal.
        initEAttribute(getProductInfoDTO_Id(), ecorePackage.getEString(), "id", null, 1, 1, ProductInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getProductInfoDTO_BuildId(), ecorePackage.getEString(), "buildId", null, 1, 1, ProductInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getProductInfoDTO_Name(), ecorePackage.getEString(), "name", null, 1, 1, ProductInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getProductInfoDTO_Version(), ecorePackage.getEString(), "version", null, 1, 1, ProductInfoDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(friendDTOEClass, FriendDTO.class, "FriendDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getFriendDTO_Title(), ecorePackage.getEString(), "title", null, 0, 1, FriendDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getFriendDTO_RootServicesURL(), ecorePackage.getEString(), "rootServicesURL", null, 0, 1, FriendDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getFriendDTO_OAuthConsumerKey(), ecorePackage.getEString(), "oAuthConsumerKey", null, 0, 1, FriendDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Uniqueness is switched off only on this FriendDTO attribute, the rest keep it.
        initEAttribute(getFriendDTO_Internal(), ecorePackage.getEBoolean(), "internal", null, 0, 1, FriendDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Required, with a default literal, and passed !IS_ORDERED, which no other feature in the
        // package does.
        initEAttribute(getFriendDTO_Id(), ecorePackage.getEString(), "id", "", 1, 1, FriendDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
        initEAttribute(getFriendDTO_OAuthConsumerSecret(), ecorePackage.getEString(), "oAuthConsumerSecret", null, 0, 1, FriendDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(multiLicenseUploadResultDTOEClass, MultiLicenseUploadResultDTO.class, "MultiLicenseUploadResultDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Non-containing list, so a LicenseUploadResultDTO listed here keeps any container it
        // already has.
        initEReference(getMultiLicenseUploadResultDTO_Licenses(), this.getLicenseUploadResultDTO(), null, "licenses", null, 0, -1, MultiLicenseUploadResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        // Initialize enums and add enum literals
        initEEnum(counterTypeEEnum, CounterType.class, "CounterType"); //$NON-NLS-1$
        // addEEnumLiteral appends in call order, so the order of these calls sets the literal
        // order the EEnum reports.
        addEEnumLiteral(counterTypeEEnum, CounterType.RANGE_LITERAL);
        addEEnumLiteral(counterTypeEEnum, CounterType.SCALAR_LITERAL);

        initEEnum(serviceVisibilityEEnum, ServiceVisibility.class, "ServiceVisibility"); //$NON-NLS-1$
        // Two literals for ServiceVisibility, local first.
        addEEnumLiteral(serviceVisibilityEEnum, ServiceVisibility.LOCAL_LITERAL);
        addEEnumLiteral(serviceVisibilityEEnum, ServiceVisibility.REMOTE_LITERAL);

        initEEnum(statusCodeEEnum, StatusCode.class, "StatusCode"); //$NON-NLS-1$
        // Three StatusCode literals, shared by StatusDTO and PropertyStatusDTO.
        addEEnumLiteral(statusCodeEEnum, StatusCode.ERROR_LITERAL);
        addEEnumLiteral(statusCodeEEnum, StatusCode.OK_LITERAL);
        addEEnumLiteral(statusCodeEEnum, StatusCode.WARNING_LITERAL);

        initEEnum(taskStatesEEnum, TaskStates.class, "TaskStates"); //$NON-NLS-1$
        // Six TaskStates literals; both task classes read them from this one EEnum.
        addEEnumLiteral(taskStatesEEnum, TaskStates.CREATED_LITERAL);
        addEEnumLiteral(taskStatesEEnum, TaskStates.SCHEDULED_LITERAL);
        addEEnumLiteral(taskStatesEEnum, TaskStates.WAITING_TO_RUN_LITERAL);
        addEEnumLiteral(taskStatesEEnum, TaskStates.RUNNING_LITERAL);
        addEEnumLiteral(taskStatesEEnum, TaskStates.CANCELLED_LITERAL);
        addEEnumLiteral(taskStatesEEnum, TaskStates.ERROR_LITERAL);

        initEEnum(accessPolicyEEnum, AccessPolicy.class, "AccessPolicy"); //$NON-NLS-1$
        // Three AccessPolicy literals for ConfigurationPropertyDTO.
        addEEnumLiteral(accessPolicyEEnum, AccessPolicy.OPEN_LITERAL);
        addEEnumLiteral(accessPolicyEEnum, AccessPolicy.RESTRICTED_LITERAL);
        addEEnumLiteral(accessPolicyEEnum, AccessPolicy.SENSITIVE_LITERAL);

        initEEnum(updatePolicyEEnum, UpdatePolicy.class, "UpdatePolicy"); //$NON-NLS-1$
        // Three UpdatePolicy literals for ConfigurationPropertyDTO.
        addEEnumLiteral(updatePolicyEEnum, UpdatePolicy.NO_RESTART_LITERAL);
        addEEnumLiteral(updatePolicyEEnum, UpdatePolicy.SERVICE_RESTART_LITERAL);
        addEEnumLiteral(updatePolicyEEnum, UpdatePolicy.FRAMEWORK_RESTART_LITERAL);

        initEEnum(propertyTypeEEnum, PropertyType.class, "PropertyType"); //$NON-NLS-1$
        // Four PropertyType literals; the last enum filled in this pass.
        addEEnumLiteral(propertyTypeEEnum, PropertyType.STRING_LITERAL);
        addEEnumLiteral(propertyTypeEEnum, PropertyType.INTEGER_LITERAL);
        addEEnumLiteral(propertyTypeEEnum, PropertyType.LONG_LITERAL);
        addEEnumLiteral(propertyTypeEEnum, PropertyType.BOOLEAN_LITERAL);

        // Create resource
        createResource("http:///repository_DTO/dto.ecore"); //$NON-NLS-1$

        // Create annotations
        createTeamPackageAnnotations();
        // Annotations are added last, after createResource; each call reads EClass fields that
        // exist only once the first pass has run.
        createTeamClassAnnotations();
        createComAnnotations();
    }

    /**
     * Initializes the annotations for <b>com.ibm.team.codegen.helperTypeMarker</b>.
     */
    protected void createComAnnotations() {
        // Source key of the marker annotation; every call below passes an empty details array, so
        // the marker carries no key/value pairs, only its presence.
        String source = "com.ibm.team.codegen.helperTypeMarker"; //$NON-NLS-1$
        // The thirteen classes marked with this source are exactly classifiers 21 to 33, the same
        // classes whose feature ids start above 0; ContributorQueryDTO gets neither this nor the
        // teamClass annotation.
        addAnnotation(contributorDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(ldapPropertyValuesDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(repoItemEClass,
                source,
                new String[] {

                });
        addAnnotation(userRegistryInfoDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(resultSetDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(componentConfigDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(componentExtensionServiceConfigDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(componentServiceConfigDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(licenseUploadResultDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(oAuthConsumerRegistrationDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(productInfoDTOEClass,
                source,
                new String[] {

                });
        addAnnotation(friendDTOEClass,
                source,
                new String[] {

                });
        // Last marker, on MultiLicenseUploadResultDTO, classifier 33.
        addAnnotation(multiLicenseUploadResultDTOEClass,
                source,
                new String[] {

                });
    }

    /**
     * Initializes the annotations for <b>teamPackage</b>.
     */
    protected void createTeamPackageAnnotations() {
        // Source key for the package-level annotation.
        String source = "teamPackage"; //$NON-NLS-1$
        // Annotates the package itself; the details array alternates keys and values, so it holds
        // two pairs: clientBasePackage and version.
        addAnnotation(this,
                source,
                new String[] {
                "clientBasePackage", "com.ibm.team.repository.service.internal", //$NON-NLS-1$ //$NON-NLS-2$
                "version", "0.1" //$NON-NLS-1$ //$NON-NLS-2$
            });
    }

    /**
     * Initializes the annotations for <b>teamClass</b>.
     */
    protected void createTeamClassAnnotations() {
        // Source key for the class-level annotations added below.
        String source = "teamClass"; //$NON-NLS-1$
        // Each call gives one key/value pair, dbPersistable set to "false"; the twenty classes
        // annotated here are classifiers 0 to 19.
        addAnnotation(roleInfoDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(roleDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(roleAssignmentDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(counterGroupDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(counterDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(counterFacetDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(countersInfoDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(componentDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(serviceDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(statusDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(scheduledTaskDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(postOutermostTransactionTaskDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(taskAdministrationDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(activeServiceDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(activeServiceInfoDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(serverInfoDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(serviceConfigurationDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(configurationPropertyDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        addAnnotation(extensionServiceDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
        // Last of the twenty, on PropertyStatusDTO, classifier 19; classes from
        // ContributorQueryDTO on receive no teamClass annotation.
        addAnnotation(propertyStatusDTOEClass,
                source,
                new String[] {
                "dbPersistable", "false" //$NON-NLS-1$ //$NON-NLS-2$
            });
    }

} //DtoPackageImpl
