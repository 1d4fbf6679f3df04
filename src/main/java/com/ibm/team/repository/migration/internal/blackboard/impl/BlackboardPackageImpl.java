/*
 * Builds the Ecore metamodel for the blackboard package: eight classes, their attributes and
 * references, the supertype chain and the marshal annotations. init() reuses the registry's entry
 * for the package URI when it is a BlackboardPackageImpl, otherwise it constructs one. It then
 * calls createPackageContents, initializePackageContents and freeze, in that order. The first pass
 * allocates each class and feature by index, and the second names and types them. The feature
 * getters read by position, so they only work after the first pass. Three flags make init and each
 * pass run at most once.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.DynamicElement;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.WrappedElement;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class BlackboardPackageImpl extends EPackageImpl implements
		BlackboardPackage {
	/**
	 * Each EClass field stays null until createPackageContents runs, and the getters below return
	 * these fields directly.
	 */
	private EClass dynamicElementEClass = null;

	private EClass dynamicItemHandleEClass = null;

	private EClass dynamicItemEClass = null;

	private EClass elementPropertyEClass = null;

	private EClass referenceCollectionEClass = null;

	private EClass unknownPropertiesEClass = null;

	private EClass wrappedElementEClass = null;

	private EClass arbitraryPropertiesEClass = null;

	private BlackboardPackageImpl() {
		super("com.ibm.team.migration.blackboard", BlackboardFactory.eINSTANCE);
	}

	/**
	 * This flag is static, so it is shared by the whole JVM. Once it is true, init returns
	 * whatever the registry holds for the package URI instead of building again.
	 */
	private static boolean isInited = false;

	public static BlackboardPackage init() {
		if (isInited)
			return (BlackboardPackage) EPackage.Registry.INSTANCE
					.getEPackage("com.ibm.team.migration.blackboard");
		BlackboardPackageImpl theBlackboardPackage = (BlackboardPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.migration.blackboard") instanceof BlackboardPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.migration.blackboard")
				: new BlackboardPackageImpl());
		// The flag is set before the contents are built, so a nested init call during construction
		// takes the early-return branch instead of rebuilding.
		isInited = true;
		theBlackboardPackage.createPackageContents();
		theBlackboardPackage.initializePackageContents();
		// Freezing happens last, after both passes have filled in the classes.
		theBlackboardPackage.freeze();
		return theBlackboardPackage;
	}

	public EClass getDynamicElement() {
		return dynamicElementEClass;
	}

	public EClass getDynamicItemHandle() {
		return dynamicItemHandleEClass;
	}

	public EClass getDynamicItem() {
		return dynamicItemEClass;
	}

	public EClass getElementProperty() {
		return elementPropertyEClass;
	}

	/**
	 * Position 0 in the feature list is the first attribute created for ElementProperty in
	 * createPackageContents, which is key; value is position 1. Reordering those create calls
	 * changes which feature each getter returns.
	 */
	public EAttribute getElementProperty_Key() {
		return (EAttribute) elementPropertyEClass.getEStructuralFeatures().get(
				0);
	}

	public EAttribute getElementProperty_Value() {
		return (EAttribute) elementPropertyEClass.getEStructuralFeatures().get(
				1);
	}

	public EClass getReferenceCollection() {
		return referenceCollectionEClass;
	}

	public EReference getReferenceCollection_Items() {
		return (EReference) referenceCollectionEClass.getEStructuralFeatures()
				.get(0);
	}

	public EClass getUnknownProperties() {
		return unknownPropertiesEClass;
	}

	public EClass getWrappedElement() {
		return wrappedElementEClass;
	}

	public EReference getWrappedElement_UnknownProperties() {
		return (EReference) wrappedElementEClass.getEStructuralFeatures().get(0);
	}

	public EReference getWrappedElement_Element() {
		return (EReference) wrappedElementEClass.getEStructuralFeatures().get(1);
	}

	public EClass getArbitraryProperties() {
		return arbitraryPropertiesEClass;
	}

	public EReference getArbitraryProperties_Properties() {
		return (EReference) arbitraryPropertiesEClass.getEStructuralFeatures()
				.get(0);
	}

	public BlackboardFactory getBlackboardFactory() {
		return (BlackboardFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		// The guard makes repeated calls no-ops, so the EClass fields are assigned only once.
		if (isCreated)
			return;
		isCreated = true;
		// Class ids 0 through 7 follow the order of these calls. Features are created in the order
		// their getters index them; for example, WrappedElement gets unknownProperties at 0 and
		// element at 1.
		dynamicElementEClass = createEClass(0);
		dynamicItemHandleEClass = createEClass(1);
		dynamicItemEClass = createEClass(2);
		elementPropertyEClass = createEClass(3);
		createEAttribute(elementPropertyEClass, 0);
		createEAttribute(elementPropertyEClass, 1);
		referenceCollectionEClass = createEClass(4);
		createEReference(referenceCollectionEClass,
				0);
		unknownPropertiesEClass = createEClass(5);
		wrappedElementEClass = createEClass(6);
		createEReference(wrappedElementEClass,
				0);
		createEReference(wrappedElementEClass, 1);
		arbitraryPropertiesEClass = createEClass(7);
		createEReference(arbitraryPropertiesEClass,
				0);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;
		setName("blackboard");
		setNsPrefix("blackboard");
		setNsURI("com.ibm.team.migration.blackboard");
		// The supertypes form one chain, DynamicItem to DynamicItemHandle to DynamicElement to
		// UnknownProperties to ArbitraryProperties, in the same order as the Impl class hierarchy.
		dynamicElementEClass.getESuperTypes().add(this.getUnknownProperties());
		dynamicItemHandleEClass.getESuperTypes().add(this.getDynamicElement());
		dynamicItemEClass.getESuperTypes().add(this.getDynamicItemHandle());
		unknownPropertiesEClass.getESuperTypes().add(
				this.getArbitraryProperties());
		initEClass(dynamicElementEClass, DynamicElement.class,
				"DynamicElement", false, false, true);
		initEClass(dynamicItemHandleEClass, DynamicItemHandle.class,
				"DynamicItemHandle", false, false, true);
		initEClass(dynamicItemEClass, DynamicItem.class, "DynamicItem", false,
				false, true);
		// ElementProperty takes Map.Entry as its instance class, with string key and value
		// attributes of multiplicity 0..1. This is how Ecore models a string-to-string map entry.
		initEClass(elementPropertyEClass, Map.Entry.class, "ElementProperty", false, false, false);
		initEAttribute(getElementProperty_Key(), ecorePackage.getEString(),
				"key", null, 0, 1, Map.Entry.class, false, false, true, false, false, true, false, true);
		initEAttribute(getElementProperty_Value(), ecorePackage.getEString(),
				"value", null, 0, 1, Map.Entry.class, false, false, true, false,
				false, true, false, true);
		initEClass(referenceCollectionEClass, ReferenceCollection.class,
				"ReferenceCollection", false, false, true);
		// An upper bound of -1 means unbounded. items can hold any EObject, with containment off
		// and proxy resolution on.
		initEReference(getReferenceCollection_Items(), ecorePackage.getEObject(),
				null, "items", null, 0, -1, ReferenceCollection.class, false,
				false, true, false, true, false, true, false, true);
		initEClass(unknownPropertiesEClass, UnknownProperties.class,
				"UnknownProperties", false, false, true);
		initEClass(wrappedElementEClass, WrappedElement.class, "WrappedElement",	false, false, true);
		// Unlike the other references, unknownProperties is declared as a containment reference,
		// so a WrappedElement owns its UnknownProperties object.
		initEReference(getWrappedElement_UnknownProperties(), this
				.getUnknownProperties(), null, "unknownProperties", null, 0, 1,
				WrappedElement.class, false, false, true, true, false, false,
				true, false, true);
		initEReference(getWrappedElement_Element(), ecorePackage.getEObject(), null,
				"element", null, 0, 1, WrappedElement.class, false, false, true,
				false, true, false, true, false, true);
		initEClass(arbitraryPropertiesEClass, ArbitraryProperties.class,
				"ArbitraryProperties", false, false, true);
		// properties is an unbounded list of ElementProperty entries, which gives
		// ArbitraryProperties its key-value store.
		initEReference(getArbitraryProperties_Properties(), this
				.getElementProperty(), null, "properties", null, 0, -1,
				ArbitraryProperties.class, false, false, true, false, true,
				false, true, false, true);
		createResource("com.ibm.team.migration.blackboard");
		createMarshalAnnotations();
	}

	protected void createMarshalAnnotations()
	{
		// These annotations record containment=true under this source for items and element, while
		// the Ecore containment flag set for both above stays false.
		String source = "http:///com/ibm/team/core/marshal";	
		addAnnotation
		  (getReferenceCollection_Items(), 
		   source, 
		   new String[] {"containment", "true"
		   });		
		addAnnotation
		  (getWrappedElement_Element(), 
		   source, 
		   new String[] {"containment", "true"
		   });
	}
	
} //BlackboardPackageImpl
