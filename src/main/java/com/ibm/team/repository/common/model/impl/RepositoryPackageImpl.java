/*
 * Builds the repository metamodel at run time: data types for UUID and Timestamp, an enum for
 * OAuthSecretType, the class hierarchy of items, handles, helpers, pages and transfer objects, and
 * their attributes, references and annotations. init must run before anything else uses the
 * package; it calls createPackageContents, which relies on the small builders dataType, cls, attr,
 * ref and annotate, and then freezes and registers the package and records an item type for each
 * class under Item. The getters look classifiers and features up by name in the built package, and
 * the static eclass and feature helpers give the Impl classes the same lookup for their constants.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableBaseline;
import com.ibm.team.repository.common.model.AuditableBaselineHandle;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.BaselineComparison;
import com.ibm.team.repository.common.model.BaselineMember;
import com.ibm.team.repository.common.model.BaselineMemberComparison;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.ChangeEventHandle;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.common.model.ContributorDetailsHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.ExternalUserStatus;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemQueryPage;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.LicenseAssignment;
import com.ibm.team.repository.common.model.LicenseAssignmentHandle;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicenseKeyHandle;
import com.ibm.team.repository.common.model.LicenseLeaseDTO;
import com.ibm.team.repository.common.model.LicenseType;
import com.ibm.team.repository.common.model.LicenseTypeDTO;
import com.ibm.team.repository.common.model.LicenseTypeHandle;
import com.ibm.team.repository.common.model.LicensesInfo2DTO;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.OAuthConsumerRegistrationHandle;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.QueryPage;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRootHandle;
import com.ibm.team.repository.common.model.Scored;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.ServerVersionRecordHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.TextQueryPage;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.model.Virtual;

import java.sql.Timestamp;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The implementation of the repository package. The classes, features and data types are built at
 * run time when the package is first used.
 */
public class RepositoryPackageImpl extends EPackageImpl implements RepositoryPackage {

    /** The annotation source that marks a feature as queryable (indexed). */
    private static final String QUERYABLE_PROPERTY = "queryableProperty"; //$NON-NLS-1$

    /** Whether {@link #init()} has run. */
    private static boolean isInited;

    /**
     * Private, so init is the only place that creates the package.
     */
    private RepositoryPackageImpl() {
        super(eNS_URI, RepositoryFactory.eINSTANCE);
    }

    /**
     * Creates, registers and builds the package, and registers the item types of its item classes.
     * Later calls return the registered package.
     *
     * @return the package
     */
    public static RepositoryPackage init() {
        // A later call does not rebuild anything; it returns whatever the global registry holds
        // for eNS_URI, which after a completed first call is the package registered below.
        if (isInited) {
            return (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
        }
        RepositoryPackageImpl thePackage = new RepositoryPackageImpl();
        // The flag is set before the contents are built, so a nested init call made while building
        // returns early instead of constructing a second package; at that point this method has
        // not yet written the registry entry.
        isInited = true;
        thePackage.createPackageContents();
        // freeze comes only after every classifier, feature and annotation has been added.
        thePackage.freeze();
        // Registration follows freezing, so lookups through the registry see the finished package.
        EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
        EClass item = thePackage.getItem();
        for (EClassifier classifier : thePackage.getEClassifiers()) {
            // isSuperTypeOf is also true for Item itself and there is no abstract check, so Item,
            // ManagedItem, Auditable, SimpleItem and UnmanagedItem are registered along with the
            // ten concrete item classes such as Contributor and LicenseKey; handle classes are
            // skipped because none has Item as a supertype.
            if (classifier instanceof EClass && item.isSuperTypeOf((EClass) classifier)) {
                IItemType.IRegistry.INSTANCE.addItemType(new ItemType((EClass) classifier));
            }
        }
        return thePackage;
    }

    /**
     * @param name the class name
     * @return the class of the package with that name
     */
    static EClass eclass(String name) {
        // Goes through RepositoryPackage.eINSTANCE, so the static constants of the Impl classes
        // that call this need the package to be available when those classes initialize; an
        // unknown name yields null.
        return (EClass) RepositoryPackage.eINSTANCE.getEClassifier(name);
    }

    /**
     * @param eClass the class
     * @param name the feature name
     * @return the feature of the class with that name
     */
    static EStructuralFeature feature(EClass eClass, String name) {
        // EClass.getEStructuralFeature(String) also searches inherited features and returns null
        // for an unknown name.
        return eClass.getEStructuralFeature(name);
    }

    /**
     * Each getter below looks its classifier up by name on every call rather than caching it, and
     * returns null if the name is absent; the names must match the cls calls in
     * createPackageContents.
     */
    public EClass getItemHandle() { return (EClass) getEClassifier("ItemHandle"); } //$NON-NLS-1$

    public EClass getManagedItemHandle() { return (EClass) getEClassifier("ManagedItemHandle"); } //$NON-NLS-1$

    public EClass getAuditableHandle() { return (EClass) getEClassifier("AuditableHandle"); } //$NON-NLS-1$

    public EClass getSimpleItemHandle() { return (EClass) getEClassifier("SimpleItemHandle"); } //$NON-NLS-1$

    public EClass getUnmanagedItemHandle() { return (EClass) getEClassifier("UnmanagedItemHandle"); } //$NON-NLS-1$

    public EClass getItem() { return (EClass) getEClassifier("Item"); } //$NON-NLS-1$

    public EClass getManagedItem() { return (EClass) getEClassifier("ManagedItem"); } //$NON-NLS-1$

    public EClass getAuditable() { return (EClass) getEClassifier("Auditable"); } //$NON-NLS-1$

    public EClass getSimpleItem() { return (EClass) getEClassifier("SimpleItem"); } //$NON-NLS-1$

    public EClass getUnmanagedItem() { return (EClass) getEClassifier("UnmanagedItem"); } //$NON-NLS-1$

    public EClass getContributorHandle() { return (EClass) getEClassifier("ContributorHandle"); } //$NON-NLS-1$

    public EClass getContributor() { return (EClass) getEClassifier("Contributor"); } //$NON-NLS-1$

    public EClass getContributorDetailsHandle() { return (EClass) getEClassifier("ContributorDetailsHandle"); } //$NON-NLS-1$

    public EClass getContributorDetails() { return (EClass) getEClassifier("ContributorDetails"); } //$NON-NLS-1$

    public EClass getRepositoryRootHandle() { return (EClass) getEClassifier("RepositoryRootHandle"); } //$NON-NLS-1$

    public EClass getRepositoryRoot() { return (EClass) getEClassifier("RepositoryRoot"); } //$NON-NLS-1$

    public EClass getChangeEventHandle() { return (EClass) getEClassifier("ChangeEventHandle"); } //$NON-NLS-1$

    public EClass getChangeEvent() { return (EClass) getEClassifier("ChangeEvent"); } //$NON-NLS-1$

    public EClass getAuditableBaselineHandle() { return (EClass) getEClassifier("AuditableBaselineHandle"); } //$NON-NLS-1$

    public EClass getAuditableBaseline() { return (EClass) getEClassifier("AuditableBaseline"); } //$NON-NLS-1$

    public EClass getServerVersionRecordHandle() { return (EClass) getEClassifier("ServerVersionRecordHandle"); } //$NON-NLS-1$

    public EClass getServerVersionRecord() { return (EClass) getEClassifier("ServerVersionRecord"); } //$NON-NLS-1$

    public EClass getOAuthConsumerRegistrationHandle() { return (EClass) getEClassifier("OAuthConsumerRegistrationHandle"); } //$NON-NLS-1$

    public EClass getOAuthConsumerRegistration() { return (EClass) getEClassifier("OAuthConsumerRegistration"); } //$NON-NLS-1$

    public EClass getLicenseKeyHandle() { return (EClass) getEClassifier("LicenseKeyHandle"); } //$NON-NLS-1$

    public EClass getLicenseKey() { return (EClass) getEClassifier("LicenseKey"); } //$NON-NLS-1$

    public EClass getLicenseTypeHandle() { return (EClass) getEClassifier("LicenseTypeHandle"); } //$NON-NLS-1$

    public EClass getLicenseType() { return (EClass) getEClassifier("LicenseType"); } //$NON-NLS-1$

    public EClass getLicenseAssignmentHandle() { return (EClass) getEClassifier("LicenseAssignmentHandle"); } //$NON-NLS-1$

    public EClass getLicenseAssignment() { return (EClass) getEClassifier("LicenseAssignment"); } //$NON-NLS-1$

    public EClass getHelper() { return (EClass) getEClassifier("Helper"); } //$NON-NLS-1$

    public EClass getVirtual() { return (EClass) getEClassifier("Virtual"); } //$NON-NLS-1$

    public EClass getContent() { return (EClass) getEClassifier("Content"); } //$NON-NLS-1$

    public EClass getBaselineMember() { return (EClass) getEClassifier("BaselineMember"); } //$NON-NLS-1$

    public EClass getLicenseTypeDTO() { return (EClass) getEClassifier("LicenseTypeDTO"); } //$NON-NLS-1$

    public EClass getContributorLicenseTypeDTO() { return (EClass) getEClassifier("ContributorLicenseTypeDTO"); } //$NON-NLS-1$

    public EClass getServerLicenseTypeDTO() { return (EClass) getEClassifier("ServerLicenseTypeDTO"); } //$NON-NLS-1$

    public EClass getLicenseLeaseDTO() { return (EClass) getEClassifier("LicenseLeaseDTO"); } //$NON-NLS-1$

    public EClass getLicensesInfo2DTO() { return (EClass) getEClassifier("LicensesInfo2DTO"); } //$NON-NLS-1$

    public EClass getUsedLicenseInfoDTO() { return (EClass) getEClassifier("UsedLicenseInfoDTO"); } //$NON-NLS-1$

    public EClass getFetchResult() { return (EClass) getEClassifier("FetchResult"); } //$NON-NLS-1$

    public EClass getExternalUserStatus() { return (EClass) getEClassifier("ExternalUserStatus"); } //$NON-NLS-1$

    public EClass getExternalUser() { return (EClass) getEClassifier("ExternalUser"); } //$NON-NLS-1$

    public EClass getExternalUsersDTO() { return (EClass) getEClassifier("ExternalUsersDTO"); } //$NON-NLS-1$

    public EClass getFetchUserDTO() { return (EClass) getEClassifier("FetchUserDTO"); } //$NON-NLS-1$

    public EClass getPackageDescription() { return (EClass) getEClassifier("PackageDescription"); } //$NON-NLS-1$

    public EClass getServerDescription() { return (EClass) getEClassifier("ServerDescription"); } //$NON-NLS-1$

    public EClass getBaselineComparison() { return (EClass) getEClassifier("BaselineComparison"); } //$NON-NLS-1$

    public EClass getBaselineMemberComparison() { return (EClass) getEClassifier("BaselineMemberComparison"); } //$NON-NLS-1$

    public EClass getQueryPage() { return (EClass) getEClassifier("QueryPage"); } //$NON-NLS-1$

    public EClass getItemQueryPage() { return (EClass) getEClassifier("ItemQueryPage"); } //$NON-NLS-1$

    public EClass getTextQueryPage() { return (EClass) getEClassifier("TextQueryPage"); } //$NON-NLS-1$

    public EClass getDataQueryPage() { return (EClass) getEClassifier("DataQueryPage"); } //$NON-NLS-1$

    public EClass getDataField() { return (EClass) getEClassifier("DataField"); } //$NON-NLS-1$

    public EClass getScored() { return (EClass) getEClassifier("Scored"); } //$NON-NLS-1$

    public EClass getOAuthServiceProviderInfo() { return (EClass) getEClassifier("OAuthServiceProviderInfo"); } //$NON-NLS-1$

    /**
     * Feature getters resolve the class through its getter and then the feature by name; the cast
     * must match how createPackageContents builds the feature, e.g. modifiedBy is built with ref,
     * so its getter casts to EReference.
     */
    public EAttribute getItemHandle_ItemId() {
        return (EAttribute) getItemHandle().getEStructuralFeature("itemId"); //$NON-NLS-1$
    }

    public EAttribute getItemHandle_StateId() {
        return (EAttribute) getItemHandle().getEStructuralFeature("stateId"); //$NON-NLS-1$
    }

    public EAttribute getItemHandle_Immutable() {
        return (EAttribute) getItemHandle().getEStructuralFeature("immutable"); //$NON-NLS-1$
    }

    /**
     * internalId is declared on Helper, so Content and BaselineMember objects carry it as well.
     */
    public EAttribute getHelper_InternalId() {
        return (EAttribute) getHelper().getEStructuralFeature("internalId"); //$NON-NLS-1$
    }

    /**
     * contextId, modified, modifiedBy and workingCopy are declared on Item, not on ItemHandle, so
     * handle classes do not have them.
     */
    public EAttribute getItem_ContextId() {
        return (EAttribute) getItem().getEStructuralFeature("contextId"); //$NON-NLS-1$
    }

    public EAttribute getItem_Modified() {
        return (EAttribute) getItem().getEStructuralFeature("modified"); //$NON-NLS-1$
    }

    public EReference getItem_ModifiedBy() {
        return (EReference) getItem().getEStructuralFeature("modifiedBy"); //$NON-NLS-1$
    }

    public EAttribute getItem_WorkingCopy() {
        return (EAttribute) getItem().getEStructuralFeature("workingCopy"); //$NON-NLS-1$
    }

    public EAttribute getAuditable_Predecessor() {
        return (EAttribute) getAuditable().getEStructuralFeature("predecessor"); //$NON-NLS-1$
    }

    public EAttribute getAuditable_MergePredecessor() {
        return (EAttribute) getAuditable().getEStructuralFeature("mergePredecessor"); //$NON-NLS-1$
    }

    public EAttribute getAuditable_WorkingCopyPredecessor() {
        return (EAttribute) getAuditable().getEStructuralFeature("workingCopyPredecessor"); //$NON-NLS-1$
    }

    public EAttribute getAuditable_WorkingCopyMergePredecessor() {
        return (EAttribute) getAuditable().getEStructuralFeature("workingCopyMergePredecessor"); //$NON-NLS-1$
    }

    /**
     * Auditable and SimpleItem each declare their own feature named predecessor; this getter and
     * the one above return different features, and only the SimpleItem one is transient.
     */
    public EAttribute getSimpleItem_Predecessor() {
        return (EAttribute) getSimpleItem().getEStructuralFeature("predecessor"); //$NON-NLS-1$
    }

    /**
     * The ChangeEvent feature named item is a reference to ItemHandle, separate from
     * BaselineMember's item feature, which points at AuditableHandle.
     */
    public EReference getChangeEvent_Item() {
        return (EReference) getChangeEvent().getEStructuralFeature("item"); //$NON-NLS-1$
    }

    public EAttribute getChangeEvent_EventTitle() {
        return (EAttribute) getChangeEvent().getEStructuralFeature("eventTitle"); //$NON-NLS-1$
    }

    public EAttribute getChangeEvent_EventDescription() {
        return (EAttribute) getChangeEvent().getEStructuralFeature("eventDescription"); //$NON-NLS-1$
    }

    public EAttribute getChangeEvent_EventCategory() {
        return (EAttribute) getChangeEvent().getEStructuralFeature("eventCategory"); //$NON-NLS-1$
    }

    public EReference getChangeEvent_EventAuthor() {
        return (EReference) getChangeEvent().getEStructuralFeature("eventAuthor"); //$NON-NLS-1$
    }

    public EReference getChangeEvent_EventContributors() {
        return (EReference) getChangeEvent().getEStructuralFeature("eventContributors"); //$NON-NLS-1$
    }

    public EReference getChangeEvent_EventProcessArea() {
        return (EReference) getChangeEvent().getEStructuralFeature("eventProcessArea"); //$NON-NLS-1$
    }

    /**
     * UUID and Timestamp are plain data types bound to the repository UUID class and
     * java.sql.Timestamp; RepositoryFactoryImpl converts both to and from strings.
     */
    public EDataType getUUID() {
        return (EDataType) getEClassifier("UUID"); //$NON-NLS-1$
    }

    public EDataType getTimestamp() {
        return (EDataType) getEClassifier("Timestamp"); //$NON-NLS-1$
    }

    /**
     * OAuthSecretType is the only enum classifier; the cast works because createPackageContents
     * builds it with createEEnum rather than with dataType.
     */
    public EEnum getOAuthSecretType() {
        return (EEnum) getEClassifier("OAuthSecretType"); //$NON-NLS-1$
    }

    public RepositoryFactory getRepositoryFactory() {
        // getEFactoryInstance returns the factory given to the constructor, which is
        // RepositoryFactory.eINSTANCE.
        return (RepositoryFactory) getEFactoryInstance();
    }

    private void createPackageContents() {
        // Name, prefix and namespace URI come first, from the interface constants; eNS_URI is also
        // the key under which init registers the package.
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        // Data types and the enum are created before any class so that attr can use them as
        // feature types.
        EDataType uuid = dataType("UUID", UUID.class); //$NON-NLS-1$
        EDataType timestamp = dataType("Timestamp", Timestamp.class); //$NON-NLS-1$
        EEnum secretType = EcoreFactory.eINSTANCE.createEEnum();
        secretType.setName("OAuthSecretType"); //$NON-NLS-1$
        secretType.setInstanceClass(OAuthSecretType.class);
        // Each EMF literal copies value, name and literal text from one Java enum constant and is
        // bound to it with setInstance, keeping the EMF literals and the Java constants one-to-one
        // and in the order of VALUES.
        for (OAuthSecretType literal : OAuthSecretType.VALUES) {
            EEnumLiteral eLiteral = EcoreFactory.eINSTANCE.createEEnumLiteral();
            eLiteral.setValue(literal.getValue());
            eLiteral.setName(literal.getName());
            eLiteral.setLiteral(literal.getLiteral());
            eLiteral.setInstance(literal);
            secretType.getELiterals().add(eLiteral);
        }
        // The enum is added only after its literals are filled in, whereas dataType adds its
        // classifier at once.
        getEClassifiers().add(secretType);

        // All classes are created before any feature, so a feature such as Item.modifiedBy can
        // point at ContributorHandle, which is built later in this list; supertypes must come
        // before their subtypes because cls receives them as objects.
        EClass itemHandle = cls("ItemHandle", ItemHandle.class, true); //$NON-NLS-1$
        EClass managedItemHandle = cls("ManagedItemHandle", ManagedItemHandle.class, true, itemHandle); //$NON-NLS-1$
        EClass auditableHandle = cls("AuditableHandle", AuditableHandle.class, true, managedItemHandle); //$NON-NLS-1$
        EClass simpleItemHandle = cls("SimpleItemHandle", SimpleItemHandle.class, true, managedItemHandle); //$NON-NLS-1$
        EClass unmanagedItemHandle = cls("UnmanagedItemHandle", UnmanagedItemHandle.class, true, itemHandle); //$NON-NLS-1$
        EClass item = cls("Item", Item.class, true, itemHandle); //$NON-NLS-1$
        // Item classes inherit from both their item base and the matching handle class;
        // Contributor, for example, reaches ItemHandle through Auditable, ManagedItem and Item and
        // also through ContributorHandle, AuditableHandle and ManagedItemHandle.
        EClass managedItem = cls("ManagedItem", ManagedItem.class, true, item, managedItemHandle); //$NON-NLS-1$
        EClass auditable = cls("Auditable", Auditable.class, true, managedItem, auditableHandle); //$NON-NLS-1$
        EClass simpleItem = cls("SimpleItem", SimpleItem.class, true, managedItem, simpleItemHandle); //$NON-NLS-1$
        EClass unmanagedItem = cls("UnmanagedItem", UnmanagedItem.class, true, item, unmanagedItemHandle); //$NON-NLS-1$
        EClass contributorHandle = cls("ContributorHandle", ContributorHandle.class, false, auditableHandle); //$NON-NLS-1$
        EClass contributor = cls("Contributor", Contributor.class, false, auditable, contributorHandle); //$NON-NLS-1$
        // annotate takes the source and then key and value pairs: this gives one TEAM_CLASS
        // annotation that maps READ_ACCESS_POLICY to PUBLIC and ID_PROPERTY to userId, the
        // attribute declared further down.
        annotate(contributor, ItemType.TEAM_CLASS, ItemType.READ_ACCESS_POLICY, ItemType.PUBLIC, ItemType.ID_PROPERTY, "userId"); //$NON-NLS-1$
        EClass contributorDetailsHandle = cls("ContributorDetailsHandle", ContributorDetailsHandle.class, false, simpleItemHandle); //$NON-NLS-1$
        EClass contributorDetails = cls("ContributorDetails", ContributorDetails.class, false, simpleItem, contributorDetailsHandle); //$NON-NLS-1$
        // ContributorDetails and RepositoryRoot get the same annotation as Contributor minus the
        // ID_PROPERTY pair.
        annotate(contributorDetails, ItemType.TEAM_CLASS, ItemType.READ_ACCESS_POLICY, ItemType.PUBLIC);
        EClass repositoryRootHandle = cls("RepositoryRootHandle", RepositoryRootHandle.class, false, auditableHandle); //$NON-NLS-1$
        EClass repositoryRoot = cls("RepositoryRoot", RepositoryRoot.class, false, auditable, repositoryRootHandle); //$NON-NLS-1$
        annotate(repositoryRoot, ItemType.TEAM_CLASS, ItemType.READ_ACCESS_POLICY, ItemType.PUBLIC);
        EClass changeEventHandle = cls("ChangeEventHandle", ChangeEventHandle.class, false, simpleItemHandle); //$NON-NLS-1$
        EClass changeEvent = cls("ChangeEvent", ChangeEvent.class, false, simpleItem, changeEventHandle); //$NON-NLS-1$
        // ChangeEvent's annotation carries only ALLOWS_STATE_EXTENSIONS, with no
        // READ_ACCESS_POLICY entry.
        annotate(changeEvent, ItemType.TEAM_CLASS, ItemType.ALLOWS_STATE_EXTENSIONS, "true"); //$NON-NLS-1$
        EClass auditableBaselineHandle = cls("AuditableBaselineHandle", AuditableBaselineHandle.class, false, auditableHandle); //$NON-NLS-1$
        // AuditableBaseline gets no TEAM_CLASS annotation here, unlike the other concrete item
        // classes.
        EClass auditableBaseline = cls("AuditableBaseline", AuditableBaseline.class, false, auditable, auditableBaselineHandle); //$NON-NLS-1$
        EClass serverVersionRecordHandle = cls("ServerVersionRecordHandle", ServerVersionRecordHandle.class, false, simpleItemHandle); //$NON-NLS-1$
        EClass serverVersionRecord = cls("ServerVersionRecord", ServerVersionRecord.class, false, simpleItem, serverVersionRecordHandle); //$NON-NLS-1$
        // ServerVersionRecord, LicenseType and LicenseAssignment use INTERNAL as their
        // READ_ACCESS_POLICY value instead of PUBLIC or APPLICATION_MANAGED.
        annotate(serverVersionRecord, ItemType.TEAM_CLASS, ItemType.READ_ACCESS_POLICY, ItemType.INTERNAL);
        EClass oAuthConsumerRegistrationHandle = cls("OAuthConsumerRegistrationHandle", OAuthConsumerRegistrationHandle.class, false, simpleItemHandle); //$NON-NLS-1$
        EClass oAuthConsumerRegistration = cls("OAuthConsumerRegistration", OAuthConsumerRegistration.class, false, simpleItem, oAuthConsumerRegistrationHandle); //$NON-NLS-1$
        // Three pairs follow the source: ALLOWS_STATE_EXTENSIONS to true, READ_ACCESS_POLICY to
        // APPLICATION_MANAGED, and ID_PROPERTY to key, the attribute OAuthConsumerRegistrationImpl
        // reads through its KEY constant.
        annotate(oAuthConsumerRegistration, ItemType.TEAM_CLASS, ItemType.ALLOWS_STATE_EXTENSIONS, "true", ItemType.READ_ACCESS_POLICY, ItemType.APPLICATION_MANAGED, ItemType.ID_PROPERTY, "key"); //$NON-NLS-1$ //$NON-NLS-2$
        EClass licenseKeyHandle = cls("LicenseKeyHandle", LicenseKeyHandle.class, false, simpleItemHandle); //$NON-NLS-1$
        EClass licenseKey = cls("LicenseKey", LicenseKey.class, false, simpleItem, licenseKeyHandle); //$NON-NLS-1$
        // LicenseKey is identified by its id attribute, which is declared below together with a
        // contained Content.
        annotate(licenseKey, ItemType.TEAM_CLASS, ItemType.READ_ACCESS_POLICY, ItemType.APPLICATION_MANAGED, ItemType.ID_PROPERTY, "id"); //$NON-NLS-1$
        EClass licenseTypeHandle = cls("LicenseTypeHandle", LicenseTypeHandle.class, false, simpleItemHandle); //$NON-NLS-1$
        EClass licenseType = cls("LicenseType", LicenseType.class, false, simpleItem, licenseTypeHandle); //$NON-NLS-1$
        annotate(licenseType, ItemType.TEAM_CLASS, ItemType.READ_ACCESS_POLICY, ItemType.INTERNAL);
        EClass licenseAssignmentHandle = cls("LicenseAssignmentHandle", LicenseAssignmentHandle.class, false, simpleItemHandle); //$NON-NLS-1$
        EClass licenseAssignment = cls("LicenseAssignment", LicenseAssignment.class, false, simpleItem, licenseAssignmentHandle); //$NON-NLS-1$
        annotate(licenseAssignment, ItemType.TEAM_CLASS, ItemType.READ_ACCESS_POLICY, ItemType.INTERNAL);
        // Helper and Virtual are abstract roots with no supertype; Content and BaselineMember
        // extend Helper and so inherit internalId.
        EClass helper = cls("Helper", Helper.class, true); //$NON-NLS-1$
        EClass virtual = cls("Virtual", Virtual.class, true); //$NON-NLS-1$
        EClass content = cls("Content", Content.class, false, helper); //$NON-NLS-1$
        EClass baselineMember = cls("BaselineMember", BaselineMember.class, false, helper); //$NON-NLS-1$
        // LicenseTypeDTO is concrete although it has two subclasses, so create(EClass) in
        // RepositoryFactoryImpl accepts it directly.
        EClass licenseTypeDTO = cls("LicenseTypeDTO", LicenseTypeDTO.class, false); //$NON-NLS-1$
        EClass contributorLicenseTypeDTO = cls("ContributorLicenseTypeDTO", ContributorLicenseTypeDTO.class, false, licenseTypeDTO); //$NON-NLS-1$
        EClass serverLicenseTypeDTO = cls("ServerLicenseTypeDTO", ServerLicenseTypeDTO.class, false, licenseTypeDTO); //$NON-NLS-1$
        EClass licenseLeaseDTO = cls("LicenseLeaseDTO", LicenseLeaseDTO.class, false); //$NON-NLS-1$
        EClass licensesInfo2DTO = cls("LicensesInfo2DTO", LicensesInfo2DTO.class, false); //$NON-NLS-1$
        EClass usedLicenseInfoDTO = cls("UsedLicenseInfoDTO", UsedLicenseInfoDTO.class, false); //$NON-NLS-1$
        EClass fetchResult = cls("FetchResult", FetchResult.class, false); //$NON-NLS-1$
        EClass externalUserStatus = cls("ExternalUserStatus", ExternalUserStatus.class, false); //$NON-NLS-1$
        EClass externalUser = cls("ExternalUser", ExternalUser.class, false); //$NON-NLS-1$
        EClass externalUsersDTO = cls("ExternalUsersDTO", ExternalUsersDTO.class, false); //$NON-NLS-1$
        EClass fetchUserDTO = cls("FetchUserDTO", FetchUserDTO.class, false); //$NON-NLS-1$
        EClass packageDescription = cls("PackageDescription", PackageDescription.class, false); //$NON-NLS-1$
        EClass serverDescription = cls("ServerDescription", ServerDescription.class, false); //$NON-NLS-1$
        EClass baselineComparison = cls("BaselineComparison", BaselineComparison.class, false); //$NON-NLS-1$
        EClass baselineMemberComparison = cls("BaselineMemberComparison", BaselineMemberComparison.class, false); //$NON-NLS-1$
        // QueryPage is abstract, matching the abstract QueryPageImpl; the three page classes below
        // add their contents to its size, resultSize, startPosition and token.
        EClass queryPage = cls("QueryPage", QueryPage.class, true); //$NON-NLS-1$
        EClass itemQueryPage = cls("ItemQueryPage", ItemQueryPage.class, false, queryPage); //$NON-NLS-1$
        EClass textQueryPage = cls("TextQueryPage", TextQueryPage.class, false, queryPage); //$NON-NLS-1$
        EClass dataQueryPage = cls("DataQueryPage", DataQueryPage.class, false, queryPage); //$NON-NLS-1$
        EClass dataField = cls("DataField", DataField.class, false); //$NON-NLS-1$
        EClass scored = cls("Scored", Scored.class, false); //$NON-NLS-1$
        // OAuthServiceProviderInfo, like the DTO, page and result classes, is not under Item, so
        // init registers no item type for it.
        EClass oAuthServiceProviderInfo = cls("OAuthServiceProviderInfo", OAuthServiceProviderInfo.class, false); //$NON-NLS-1$

        // The arguments after the type are many, unsettable, transient and default literal; itemId
        // and stateId are single-valued, not unsettable, persisted UUIDs wrapped in a
        // QUERYABLE_PROPERTY annotation that has no details.
        annotate(attr(itemHandle, "itemId", uuid, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        annotate(attr(itemHandle, "stateId", uuid, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        // immutable is transient, so EMF's default serialization skips it.
        attr(itemHandle, "immutable", EcorePackage.Literals.EBOOLEAN, false, false, true, null); //$NON-NLS-1$
        annotate(attr(item, "contextId", uuid, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        // modified is the only unsettable attribute of Item, so EMF can tell an explicitly set
        // value apart from one never set.
        annotate(attr(item, "modified", timestamp, false, true, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        // modifiedBy points at ContributorHandle, a handle rather than a full Contributor, and is
        // not containment.
        ref(item, "modifiedBy", contributorHandle, false, false, false); //$NON-NLS-1$
        attr(item, "workingCopy", EcorePackage.Literals.EBOOLEAN, false, false, true, null); //$NON-NLS-1$
        // complete is the only attribute here with a default literal, true, and being transient it
        // is not serialized with the item.
        attr(item, "complete", EcorePackage.Literals.EBOOLEAN, false, false, true, "true"); //$NON-NLS-1$ //$NON-NLS-2$
        // A many-valued containment of Ecore's string-to-string map entry class, which gives each
        // item a map of string extensions.
        ref(item, "stringExtensions", EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, true, true, false); //$NON-NLS-1$
        // Auditable keeps four UUID links to earlier states; the two working-copy ones are
        // transient.
        attr(auditable, "predecessor", uuid, false, false, false, null); //$NON-NLS-1$
        attr(auditable, "mergePredecessor", uuid, false, false, false, null); //$NON-NLS-1$
        attr(auditable, "workingCopyPredecessor", uuid, false, false, true, null); //$NON-NLS-1$
        attr(auditable, "workingCopyMergePredecessor", uuid, false, false, true, null); //$NON-NLS-1$
        attr(simpleItem, "predecessor", uuid, false, false, true, null); //$NON-NLS-1$
        // All four Contributor attributes are queryable, and userId is also the ID_PROPERTY named
        // in the class annotation.
        annotate(attr(contributor, "userId", EcorePackage.Literals.ESTRING, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        annotate(attr(contributor, "name", EcorePackage.Literals.ESTRING, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        annotate(attr(contributor, "emailAddress", EcorePackage.Literals.ESTRING, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        annotate(attr(contributor, "archived", EcorePackage.Literals.EBOOLEAN, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        // For ref the three booleans are many, containment and unsettable, not the many,
        // unsettable, transient order of attr; details is therefore a single, non-containment
        // reference and the only unsettable reference in the package.
        ref(contributor, "details", contributorDetailsHandle, false, false, true); //$NON-NLS-1$
        // photo contains its Content, as OAuthConsumerRegistration.secret and LicenseKey.content
        // do; OAuthConsumerRegistrationImpl.setSecret pairs its change with a contain call for
        // that feature.
        ref(contributorDetails, "photo", content, false, true, false); //$NON-NLS-1$
        // licenseState is the only unsettable attribute of RepositoryRoot.
        attr(repositoryRoot, "name", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(repositoryRoot, "mode", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(repositoryRoot, "resetRequired", EcorePackage.Literals.EBOOLEAN, false, false, false, null); //$NON-NLS-1$
        attr(repositoryRoot, "licenseState", EcorePackage.Literals.ESTRING, false, true, false, null); //$NON-NLS-1$
        // ref returns the reference, so annotate can wrap it the same way as an attribute.
        annotate(ref(changeEvent, "item", itemHandle, false, false, false), QUERYABLE_PROPERTY); //$NON-NLS-1$
        attr(changeEvent, "eventTitle", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(changeEvent, "eventDescription", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        annotate(attr(changeEvent, "eventCategory", EcorePackage.Literals.ESTRING, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        attr(changeEvent, "ownerNamespace", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(changeEvent, "eventTime", timestamp, false, false, false, null); //$NON-NLS-1$
        annotate(attr(changeEvent, "eventExpiration", timestamp, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        annotate(ref(changeEvent, "eventAuthor", contributorHandle, false, false, false), QUERYABLE_PROPERTY); //$NON-NLS-1$
        // eventContributors is the only many-valued reference of ChangeEvent and, unlike item,
        // eventAuthor and eventProcessArea, is not annotated as queryable.
        ref(changeEvent, "eventContributors", contributorHandle, true, false, false); //$NON-NLS-1$
        annotate(ref(changeEvent, "eventProcessArea", auditableHandle, false, false, false), QUERYABLE_PROPERTY); //$NON-NLS-1$
        attr(auditableBaseline, "name", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        ref(auditableBaseline, "owner", contributorHandle, false, false, false); //$NON-NLS-1$
        // members is a containment list, so the BaselineMember objects belong to their baseline,
        // each pairing an AuditableHandle reference with a stateId UUID.
        ref(auditableBaseline, "members", baselineMember, true, true, false); //$NON-NLS-1$
        attr(serverVersionRecord, "verticalId", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(serverVersionRecord, "verticalVersion", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        // These four names are the ones OAuthConsumerRegistrationImpl resolves for its KEY,
        // SECRET, SECRET_TYPE and TRUSTED constants; renaming one here requires the same change
        // there.
        annotate(attr(oAuthConsumerRegistration, "key", EcorePackage.Literals.ESTRING, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        ref(oAuthConsumerRegistration, "secret", content, false, true, false); //$NON-NLS-1$
        // secretType is typed by the enum built above, so RepositoryFactoryImpl's OAuthSecretType
        // case converts its string form.
        attr(oAuthConsumerRegistration, "secretType", secretType, false, false, false, null); //$NON-NLS-1$
        attr(oAuthConsumerRegistration, "trusted", EcorePackage.Literals.EBOOLEAN, false, false, false, null); //$NON-NLS-1$
        annotate(attr(licenseKey, "id", EcorePackage.Literals.ESTRING, false, false, false, null), QUERYABLE_PROPERTY); //$NON-NLS-1$
        ref(licenseKey, "content", content, false, true, false); //$NON-NLS-1$
        attr(helper, "internalId", uuid, false, false, false, null); //$NON-NLS-1$
        attr(content, "contentId", uuid, false, false, false, null); //$NON-NLS-1$
        attr(content, "contentType", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(content, "characterEncoding", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(content, "contentLength", EcorePackage.Literals.ELONG, false, false, false, null); //$NON-NLS-1$
        attr(content, "deltaPredecessor", uuid, false, false, false, null); //$NON-NLS-1$
        // checksum and both lineDelimiter attributes are unsettable, so an unset value can be told
        // apart from a stored zero.
        attr(content, "checksum", EcorePackage.Literals.ELONG, false, true, false, null); //$NON-NLS-1$
        attr(content, "lineDelimiterSetting", EcorePackage.Literals.EINT, false, true, false, null); //$NON-NLS-1$
        attr(content, "lineDelimiterCount", EcorePackage.Literals.EINT, false, true, false, null); //$NON-NLS-1$
        ref(baselineMember, "item", auditableHandle, false, false, false); //$NON-NLS-1$
        attr(baselineMember, "stateId", uuid, false, false, false, null); //$NON-NLS-1$
        attr(licenseTypeDTO, "id", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseTypeDTO, "productName", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseTypeDTO, "editionName", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseTypeDTO, "variantName", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseTypeDTO, "description", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseTypeDTO, "infoURL", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseTypeDTO, "buyURL", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseTypeDTO, "disabledReason", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        // expirationTime uses Ecore's EDate, while the other time values in this package use the
        // Timestamp data type.
        attr(licenseTypeDTO, "expirationTime", EcorePackage.Literals.EDATE, false, false, false, null); //$NON-NLS-1$
        // ContributorLicenseTypeDTO adds a name, three flags and four int counters to the
        // attributes inherited from LicenseTypeDTO; ServerLicenseTypeDTO adds only
        // maxContributors.
        attr(contributorLicenseTypeDTO, "name", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(contributorLicenseTypeDTO, "countedInServerLimit", EcorePackage.Literals.EBOOLEAN, false, false, false, null); //$NON-NLS-1$
        attr(contributorLicenseTypeDTO, "floating", EcorePackage.Literals.EBOOLEAN, false, false, false, null); //$NON-NLS-1$
        attr(contributorLicenseTypeDTO, "functional", EcorePackage.Literals.EBOOLEAN, false, false, false, null); //$NON-NLS-1$
        attr(contributorLicenseTypeDTO, "max", EcorePackage.Literals.EINT, false, false, false, null); //$NON-NLS-1$
        attr(contributorLicenseTypeDTO, "free", EcorePackage.Literals.EINT, false, false, false, null); //$NON-NLS-1$
        attr(contributorLicenseTypeDTO, "used", EcorePackage.Literals.EINT, false, false, false, null); //$NON-NLS-1$
        attr(contributorLicenseTypeDTO, "total", EcorePackage.Literals.EINT, false, false, false, null); //$NON-NLS-1$
        attr(serverLicenseTypeDTO, "maxContributors", EcorePackage.Literals.EINT, false, false, false, null); //$NON-NLS-1$
        attr(licenseLeaseDTO, "id", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseLeaseDTO, "contributorUUID", uuid, false, false, false, null); //$NON-NLS-1$
        attr(licenseLeaseDTO, "counted", EcorePackage.Literals.EBOOLEAN, false, false, false, null); //$NON-NLS-1$
        attr(licenseLeaseDTO, "endDate", timestamp, false, false, false, null); //$NON-NLS-1$
        attr(licenseLeaseDTO, "licenseId", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseLeaseDTO, "licenseName", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseLeaseDTO, "userId", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(licenseLeaseDTO, "userName", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        // types and floatingLicenseTypes both contain ContributorLicenseTypeDTO objects; as
        // separate containment features, one object can sit in only one of them at a time.
        ref(licensesInfo2DTO, "types", contributorLicenseTypeDTO, true, true, false); //$NON-NLS-1$
        ref(licensesInfo2DTO, "floatingLicenseTypes", contributorLicenseTypeDTO, true, true, false); //$NON-NLS-1$
        attr(licensesInfo2DTO, "floatingSetupStatus", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        ref(licensesInfo2DTO, "serverLicense", serverLicenseTypeDTO, false, true, false); //$NON-NLS-1$
        ref(usedLicenseInfoDTO, "leases", licenseLeaseDTO, true, true, false); //$NON-NLS-1$
        // FetchResult only references its items: retrievedItems points at full items, while
        // notFoundItems and permissionDeniedItems point at handles.
        ref(fetchResult, "retrievedItems", item, true, false, false); //$NON-NLS-1$
        ref(fetchResult, "notFoundItems", itemHandle, true, false, false); //$NON-NLS-1$
        ref(fetchResult, "permissionDeniedItems", itemHandle, true, false, false); //$NON-NLS-1$
        attr(externalUserStatus, "valid", EcorePackage.Literals.EBOOLEAN, false, false, false, null); //$NON-NLS-1$
        attr(externalUserStatus, "message", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        // attr gives many-valued attributes unique false, so userIds, fullNames and emailAddresses
        // may hold the same string more than once.
        attr(externalUser, "userIds", EcorePackage.Literals.ESTRING, true, false, false, null); //$NON-NLS-1$
        attr(externalUser, "fullNames", EcorePackage.Literals.ESTRING, true, false, false, null); //$NON-NLS-1$
        attr(externalUser, "emailAddresses", EcorePackage.Literals.ESTRING, true, false, false, null); //$NON-NLS-1$
        // status contains one ExternalUserStatus, which holds a valid flag and a message.
        ref(externalUser, "status", externalUserStatus, false, true, false); //$NON-NLS-1$
        ref(externalUsersDTO, "externalUsers", externalUser, true, true, false); //$NON-NLS-1$
        // The feature name is externaluser in lower case, unlike the ExternalUser class name, and
        // lookups by name must use this exact spelling.
        ref(fetchUserDTO, "externaluser", externalUser, false, true, false); //$NON-NLS-1$
        // The names nsURI, javaURI and version match the constants in PackageDescriptionImpl.
        attr(packageDescription, "nsURI", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(packageDescription, "javaURI", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(packageDescription, "version", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        // authenticatedContributor and repositoryRoot refer to full item classes without
        // containment, while packageDescriptions contains its PackageDescription objects.
        ref(serverDescription, "authenticatedContributor", contributor, false, false, false); //$NON-NLS-1$
        ref(serverDescription, "repositoryRoot", repositoryRoot, false, false, false); //$NON-NLS-1$
        ref(serverDescription, "packageDescriptions", packageDescription, true, true, false); //$NON-NLS-1$
        attr(serverDescription, "publicUriRoot", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        ref(baselineComparison, "addedItems", auditableHandle, true, false, false); //$NON-NLS-1$
        ref(baselineComparison, "removedItems", auditableHandle, true, false, false); //$NON-NLS-1$
        ref(baselineComparison, "identicalItems", auditableHandle, true, false, false); //$NON-NLS-1$
        // Only changed members get a contained BaselineMemberComparison holding prior and after
        // state ids; added, removed and identical members are plain handle lists.
        ref(baselineComparison, "changedItems", baselineMemberComparison, true, true, false); //$NON-NLS-1$
        ref(baselineMemberComparison, "item", auditableHandle, false, false, false); //$NON-NLS-1$
        attr(baselineMemberComparison, "priorStateId", uuid, false, true, false, null); //$NON-NLS-1$
        attr(baselineMemberComparison, "afterStateId", uuid, false, true, false, null); //$NON-NLS-1$
        // These names match the SIZE, RESULT_SIZE, START_POSITION and TOKEN constants in
        // QueryPageImpl; the three counters are EInt attributes, and eIsSet there compares them
        // against zero.
        attr(queryPage, "size", EcorePackage.Literals.EINT, false, false, false, null); //$NON-NLS-1$
        attr(queryPage, "resultSize", EcorePackage.Literals.EINT, false, false, false, null); //$NON-NLS-1$
        attr(queryPage, "startPosition", EcorePackage.Literals.EINT, false, false, false, null); //$NON-NLS-1$
        attr(queryPage, "token", uuid, false, false, false, null); //$NON-NLS-1$
        // The three page subclasses differ only in what they list: item handles, Scored objects,
        // or contained data fields together with raw string values.
        ref(itemQueryPage, "itemHandles", itemHandle, true, false, false); //$NON-NLS-1$
        ref(textQueryPage, "scoredHandles", scored, true, false, false); //$NON-NLS-1$
        ref(dataQueryPage, "dataFields", dataField, true, true, false); //$NON-NLS-1$
        // rawData is a many-valued string attribute, so like the other many-valued attributes it
        // allows duplicates.
        attr(dataQueryPage, "rawData", EcorePackage.Literals.ESTRING, true, false, false, null); //$NON-NLS-1$
        attr(dataField, "name", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(dataField, "fieldType", EcorePackage.Literals.EINT, false, false, false, null); //$NON-NLS-1$
        // realm and consumerKey are the two names OAuthServiceProviderInfoImpl resolves for REALM
        // and CONSUMER_KEY.
        attr(oAuthServiceProviderInfo, "realm", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
        attr(oAuthServiceProviderInfo, "consumerKey", EcorePackage.Literals.ESTRING, false, false, false, null); //$NON-NLS-1$
    }

    private EDataType dataType(String name, Class<?> instanceClass) {
        // Adds the data type to the package immediately and returns it for use as a feature type
        // in attr.
        EDataType type = EcoreFactory.eINSTANCE.createEDataType();
        type.setName(name);
        // The instance class ties the data type to its Java type, e.g. UUID to the repository UUID
        // class.
        type.setInstanceClass(instanceClass);
        getEClassifiers().add(type);
        return type;
    }

    private EClass cls(String name, Class<?> instanceClass, boolean isAbstract, EClass... supers) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setInstanceClass(instanceClass);
        eClass.setAbstract(isAbstract);
        // Supertypes are added in the order given, so for every item class the item-side parent
        // comes before the handle-side parent.
        for (EClass superType : supers) {
            eClass.getESuperTypes().add(superType);
        }
        // The class is added after its supertypes are set, so getEClassifiers lists classes in
        // creation order, which is the order init walks.
        getEClassifiers().add(eClass);
        return eClass;
    }

    private EAttribute attr(EClass owner, String name, EClassifier type, boolean many, boolean unsettable,
            boolean isTransient, String defaultValue) {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        // -1 is EMF's unbounded upper bound; single-valued attributes get 1.
        attribute.setUpperBound(many ? -1 : 1);
        // Many-valued attributes are not unique, so duplicates are allowed; for single-valued ones
        // the flag has no effect.
        attribute.setUnique(!many);
        attribute.setUnsettable(unsettable);
        attribute.setTransient(isTransient);
        // A null literal leaves the attribute without a default; only Item.complete passes one.
        attribute.setDefaultValueLiteral(defaultValue);
        // Adding the attribute to the owner's structural features is what places it on the class,
        // so the owner must already exist.
        owner.getEStructuralFeatures().add(attribute);
        return attribute;
    }

    private EReference ref(EClass owner, String name, EClass type, boolean many, boolean containment,
            boolean unsettable) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        // The type is an EClass, so references can only point at classes, including Ecore's
        // string-to-string map entry class.
        reference.setEType(type);
        reference.setUpperBound(many ? -1 : 1);
        // A containment reference makes the owner the container of the referenced objects.
        reference.setContainment(containment);
        // Proxy resolution is turned off for every reference built here.
        reference.setResolveProxies(false);
        reference.setUnsettable(unsettable);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }

    private static <T extends EModelElement> T annotate(T element, String source, String... details) {
        // Each call creates a new annotation, so calling annotate twice with the same source adds
        // two annotations.
        EAnnotation annotation = EcoreFactory.eINSTANCE.createEAnnotation();
        annotation.setSource(source);
        // Reads details in pairs; with an odd count the last key has no value and is ignored, and
        // with none the annotation has only its source; for example, (READ_ACCESS_POLICY,
        // INTERNAL) adds one entry.
        for (int i = 0; i + 1 < details.length; i += 2) {
            annotation.getDetails().put(details[i], details[i + 1]);
        }
        // Returns the element so calls in createPackageContents can wrap attr and ref.
        element.getEAnnotations().add(annotation);
        return element;
    }
}
