/*
 * Builds the links metamodel in code the first time init is called: one class each for links, link
 * handles and end points, with their string attributes, references and queryable annotations. init
 * then freezes the package, publishes it in the EMF package registry and registers the link item
 * type with the repository. Other classes find these classes and features only by name, through
 * eclass, the getters and the factory switch, so the names given in createPackageContents must
 * stay in step with those lookups.
 */
package com.ibm.team.links.internal.links.impl;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.AuditableLinkHandle;
import com.ibm.team.links.internal.links.LinksFactory;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The implementation of the links package. Its classes and features are built at run time when
 * the package is first used; AuditableLink extends the repository's Auditable, Reference its
 * Helper.
 */
public class LinksPackageImpl extends EPackageImpl implements LinksPackage {

    /** The annotation source that marks a feature as queryable (indexed). */
    private static final String QUERYABLE_PROPERTY = "queryableProperty"; //$NON-NLS-1$

    /**
     * Records that building has started; once set, init only reads the package back from the
     * registry.
     */
    private static boolean isInited;

    private LinksPackageImpl() {
        // Handing LinksFactory.eINSTANCE to the superclass is what first initializes the factory,
        // while no package is yet registered under eNS_URI.
        super(eNS_URI, LinksFactory.eINSTANCE);
    }

    /**
     * Creates, registers and builds the package and registers the link item type. Later calls
     * return the registered package.
     * 
     * @return the package
     */
    public static LinksPackage init() {
        if (isInited) {
            return (LinksPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
        }
        LinksPackageImpl thePackage = new LinksPackageImpl();
        // The flag is set before the contents are built, so a nested init call during building
        // does not construct a second package.
        isInited = true;
        thePackage.createPackageContents();
        // The package is frozen and fully built before the registry can hand it to anyone.
        thePackage.freeze();
        EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
        // The link item type wraps the AuditableLink class; LinksFactory recommends creating new
        // links through this item type.
        IItemType.IRegistry.INSTANCE.addItemType(new ItemType(thePackage.getAuditableLink()));
        return thePackage;
    }

    /**
     * @param name the class name
     * @return the class of the package with that name
     */
    static EClass eclass(String name) {
        // Goes through LinksPackage.eINSTANCE, so a call from a static initializer forces package
        // initialization; a name that was never built yields null.
        return (EClass) LinksPackage.eINSTANCE.getEClassifier(name);
    }

    /**
     * See inherited documentation.
     */
    public EClass getAuditableLink() {
        // Looks the class up by name on every call instead of caching it.
        return (EClass) getEClassifier("AuditableLink"); //$NON-NLS-1$
    }

    /**
     * See inherited documentation.
     */
    public EClass getAuditableLinkHandle() {
        return (EClass) getEClassifier("AuditableLinkHandle"); //$NON-NLS-1$
    }

    /**
     * See inherited documentation.
     */
    public EClass getReference() {
        return (EClass) getEClassifier("Reference"); //$NON-NLS-1$
    }

    private void createPackageContents() {
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        RepositoryPackage repository = RepositoryPackage.eINSTANCE;
        // The handle class is built first because the link class names it as its second supertype,
        // after the repository's Auditable.
        EClass linkHandle = cls("AuditableLinkHandle", AuditableLinkHandle.class, repository.getAuditableHandle()); //$NON-NLS-1$
        EClass link = cls("AuditableLink", AuditableLink.class, repository.getAuditable(), linkHandle); //$NON-NLS-1$
        // This is the only class annotation: one source carrying a single detail entry.
        annotate(link, ItemType.TEAM_CLASS, ItemType.READ_ACCESS_POLICY, ItemType.PUBLIC);
        EClass reference = cls("Reference", Reference.class, repository.getHelper()); //$NON-NLS-1$

        // The name is a plain string attribute and is not unsettable. Of the three string
        // attributes, only uri is unsettable, which backs Reference.isSetUri.
        annotate(attr(link, "name", false), QUERYABLE_PROPERTY); //$NON-NLS-1$
        // Both end points are containment references, so each Reference belongs to exactly one
        // link.
        ref(link, "sourceRef", reference, true); //$NON-NLS-1$
        ref(link, "targetRef", reference, true); //$NON-NLS-1$
        // referencedItem is not containment: the end point points at an item handle without owning
        // it.
        annotate(ref(reference, "referencedItem", repository.getItemHandle(), false), QUERYABLE_PROPERTY); //$NON-NLS-1$
        annotate(attr(reference, "uri", true), QUERYABLE_PROPERTY); //$NON-NLS-1$
        annotate(attr(reference, "contentType", false), QUERYABLE_PROPERTY); //$NON-NLS-1$
    }

    /**
     * Adding the class to the classifiers is what lets getEClassifier find it by name later.
     */
    private EClass cls(String name, Class<?> instanceClass, EClass... supers) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setInstanceClass(instanceClass);
        for (EClass superType : supers) {
            eClass.getESuperTypes().add(superType);
        }
        getEClassifiers().add(eClass);
        return eClass;
    }

    private static EAttribute attr(EClass owner, String name, boolean unsettable) {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        // Every attribute of this package is typed as a plain EString.
        attribute.setEType(EcorePackage.Literals.ESTRING);
        attribute.setUnsettable(unsettable);
        owner.getEStructuralFeatures().add(attribute);
        return attribute;
    }

    private static EReference ref(EClass owner, String name, EClassifier type, boolean containment) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setContainment(containment);
        // With proxy resolution off, reading the reference returns the stored object as it is.
        reference.setResolveProxies(false);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }

    /**
     * Adds an annotation that has a source and no details, and returns the feature so calls can be
     * chained around attr and ref.
     */
    private static <T extends EStructuralFeature> T annotate(T element, String source) {
        EAnnotation annotation = EcoreFactory.eINSTANCE.createEAnnotation();
        annotation.setSource(source);
        element.getEAnnotations().add(annotation);
        return element;
    }

    /**
     * The class variant adds an annotation with exactly one key-value detail under the given
     * source.
     */
    private static void annotate(EClass element, String source, String key, String value) {
        EAnnotation annotation = EcoreFactory.eINSTANCE.createEAnnotation();
        annotation.setSource(source);
        annotation.getDetails().put(key, value);
        element.getEAnnotations().add(annotation);
    }
}
