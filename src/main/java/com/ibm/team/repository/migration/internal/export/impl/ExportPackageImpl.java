/*
 * Builds and holds the export metamodel, which has four classes. Package has string attributes
 * namespaceURI and version, Repository has a containment list of packages, ExportedItem has one
 * item reference, and ExportedAuditable extends ExportedItem and adds a boolean current flag. init
 * runs createPackageContents to make the empty classes and features by ID. It then runs
 * initializePackageContents to name and type them, link the supertype and add the marshal
 * annotation, and finally freezes the package. Each step has its own guard flag, so a repeated
 * call does nothing.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.export.Repository;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ExportPackageImpl extends EPackageImpl implements ExportPackage {
	
	private EClass packageEClass = null;

	
	private EClass repositoryEClass = null;

	
	private EClass exportedAuditableEClass = null;

	
	private EClass exportedItemEClass = null;

	
	private ExportPackageImpl() {
		super("http:///com/ibm/team/core/export.ecore", ExportFactory.eINSTANCE);
	}

	
	private static boolean isInited = false;

	
	public static ExportPackage init() {
		// isInited is set before the contents are built, so any later call, including one made
		// while building, returns whatever the registry holds for the URI instead of building
		// again.
		if (isInited) return (ExportPackage)EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/core/export.ecore");

		// Reuses an ExportPackageImpl already registered under the URI, otherwise constructs a new
		// one.
		ExportPackageImpl theExportPackage = (ExportPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/core/export.ecore") instanceof ExportPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/core/export.ecore") : new ExportPackageImpl());

		isInited = true;

		theExportPackage.createPackageContents();

		theExportPackage.initializePackageContents();

		theExportPackage.freeze();

		return theExportPackage;
	}

	
	public EClass getPackage() {
		return packageEClass;
	}

	
	public EAttribute getPackage_NamespaceURI() {
		// The feature getters read by position in the class's own feature list: here index 0 is
		// namespaceURI and index 1 is version, matching the creation order in
		// createPackageContents.
		return (EAttribute)packageEClass.getEStructuralFeatures().get(0);
	}

	
	public EAttribute getPackage_Version() {
		return (EAttribute)packageEClass.getEStructuralFeatures().get(1);
	}

	
	public EClass getRepository() {
		return repositoryEClass;
	}

	
	public EReference getRepository_Packages() {
		return (EReference)repositoryEClass.getEStructuralFeatures().get(0);
	}

	
	public EClass getExportedAuditable() {
		return exportedAuditableEClass;
	}

	
	public EAttribute getExportedAuditable_Current() {
		// Index 0 of the local list is current; the inherited item reference is not in this
		// class's own feature list.
		return (EAttribute)exportedAuditableEClass.getEStructuralFeatures().get(0);
	}

	
	public EClass getExportedItem() {
		return exportedItemEClass;
	}

	
	public EReference getExportedItem_Item() {
		return (EReference)exportedItemEClass.getEStructuralFeatures().get(0);
	}

	
	public ExportFactory getExportFactory() {
		return (ExportFactory)getEFactoryInstance();
	}

	
	private boolean isCreated = false;

	
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Classes get IDs 0 to 3, the same IDs ExportFactoryImpl.create switches on.
		packageEClass = createEClass(0);
		createEAttribute(packageEClass, 0);
		createEAttribute(packageEClass, 1);

		repositoryEClass = createEClass(1);
		createEReference(repositoryEClass, 0);

		exportedAuditableEClass = createEClass(2);
		// The attribute gets feature ID 1 because ID 0 is taken by the item reference that
		// ExportedAuditable inherits from ExportedItem; ExportedAuditableImpl dispatches current
		// on ID 1.
		createEAttribute(exportedAuditableEClass, 1);

		exportedItemEClass = createEClass(3);
		createEReference(exportedItemEClass, 0);
	}

	
	private boolean isInitialized = false;

	
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		setName("export");
		setNsPrefix("com.ibm.team.repository.common.export");
		setNsURI("http:///com/ibm/team/core/export.ecore");

		// Adding ExportedItem as supertype gives ExportedAuditable the item feature at ID 0, which
		// is why its own attribute starts at 1.
		exportedAuditableEClass.getESuperTypes().add(this.getExportedItem());

		initEClass(packageEClass, com.ibm.team.repository.migration.internal.export.Package.class, "Package", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPackage_NamespaceURI(), ecorePackage.getEString(), "namespaceURI", null, 0, 1, com.ibm.team.repository.migration.internal.export.Package.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPackage_Version(), ecorePackage.getEString(), "version", null, 0, 1, com.ibm.team.repository.migration.internal.export.Package.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(repositoryEClass, Repository.class, "Repository", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Upper bound -1 makes packages an unbounded list, and composite means the repository owns
		// the packages it holds.
		initEReference(getRepository_Packages(), this.getPackage(), null, "packages", null, 0, -1, Repository.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(exportedAuditableEClass, ExportedAuditable.class, "ExportedAuditable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// current is unsettable, so a model tracks whether the flag was set, not only its boolean
		// value.
		initEAttribute(getExportedAuditable_Current(), ecorePackage.getEBoolean(), "current", null, 0, 1, ExportedAuditable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(exportedItemEClass, ExportedItem.class, "ExportedItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// item may refer to any EObject and is not composite; proxies are resolved on access,
		// which ExportedItemImpl.getItem carries out.
		initEReference(getExportedItem_Item(), ecorePackage.getEObject(), null, "item", null, 0, 1, ExportedItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		createResource("http:///com/ibm/team/core/export.ecore");

		createMarshalAnnotations();
	}

	
	protected void createMarshalAnnotations() {
		// Attaches one detail pair, containment = true, to the item reference under the marshal
		// source URI.
		String source = "http:///com/ibm/team/core/marshal";	
		addAnnotation
		  (getExportedItem_Item(), 
		   source, 
		   new String[] {
			 "containment", "true"
		   });
	}

}
