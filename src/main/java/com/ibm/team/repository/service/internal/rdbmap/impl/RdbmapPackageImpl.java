package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnKind;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MapElement;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapFactory;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class RdbmapPackageImpl extends EPackageImpl implements RdbmapPackage {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass schemaMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass mapElementEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass itemTableMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass tableMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass abstractORMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass subclassContributionMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass featureMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass columnMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass relationshipEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass singleValuedFeatureMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass multivaluedFeatureMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass childTableMapEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum featureKindEEnum = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum columnKindEEnum = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum itemKindEEnum = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private RdbmapPackageImpl() {
		super(RdbmapPackage.eNS_URI, RdbmapFactory.eINSTANCE);
	}

	/**
	 * <!-- begin-user-doc -->
	 * Set to true once {@link #init()} has started initializing the package.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static RdbmapPackage init() {
		if (isInited) return (RdbmapPackage)EPackage.Registry.INSTANCE.getEPackage(RdbmapPackage.eNS_URI);

		// Obtain or create and register package
		RdbmapPackageImpl theRdbmapPackage = (RdbmapPackageImpl)(EPackage.Registry.INSTANCE.getEPackage(RdbmapPackage.eNS_URI) instanceof RdbmapPackageImpl ? EPackage.Registry.INSTANCE.getEPackage(RdbmapPackage.eNS_URI) : new RdbmapPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		EcorePackage.eINSTANCE.eClass();
		
		// Obtain or create and register interdependencies
		RdbPackageImpl theRdbPackage = (RdbPackageImpl)(EPackage.Registry.INSTANCE.getEPackage(RdbPackage.eNS_URI) instanceof RdbPackageImpl ? EPackage.Registry.INSTANCE.getEPackage(RdbPackage.eNS_URI) : RdbPackage.eINSTANCE);

		// Create package meta-data objects
		theRdbmapPackage.createPackageContents();
		theRdbPackage.createPackageContents();

		// Initialize created meta-data
		theRdbmapPackage.initializePackageContents();
		theRdbPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theRdbmapPackage.freeze();

		return theRdbmapPackage;
	}


	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getSchemaMap() {
		return schemaMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getSchemaMap_EPackage() {
        return (EReference)schemaMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getSchemaMap_Schema() {
        return (EReference)schemaMapEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getSchemaMap_Roots() {
        return (EReference)schemaMapEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMapElement() {
		return mapElementEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getItemTableMap() {
		return itemTableMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getItemTableMap_ItemClass() {
        return (EReference)itemTableMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getItemTableMap_Kind() {
        return (EAttribute)itemTableMapEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getTableMap() {
		return tableMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getTableMap_Table() {
        return (EReference)tableMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getTableMap_Depth() {
        return (EAttribute)tableMapEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getAbstractORMap() {
		return abstractORMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getAbstractORMap_SubclassContributions() {
        return (EReference)abstractORMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getAbstractORMap_FeatureMaps() {
        return (EReference)abstractORMapEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getAbstractORMap_ColumnMaps() {
        return (EReference)abstractORMapEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getSubclassContributionMap() {
		return subclassContributionMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getSubclassContributionMap_SubClass() {
        return (EReference)subclassContributionMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getSubclassContributionMap_Parent() {
        return (EReference)subclassContributionMapEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getFeatureMap() {
		return featureMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getFeatureMap_Kind() {
        return (EAttribute)featureMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getFeatureMap_Feature() {
        return (EReference)featureMapEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getFeatureMap_Parent() {
        return (EReference)featureMapEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getColumnMap() {
		return columnMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getColumnMap_Column() {
        return (EReference)columnMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getColumnMap_Kind() {
        return (EAttribute)columnMapEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getColumnMap_Parent() {
        return (EReference)columnMapEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getRelationship() {
		return relationshipEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getRelationship_ParentColumns() {
        return (EReference)relationshipEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getRelationship_ChildColumns() {
        return (EReference)relationshipEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getRelationship_Parent() {
        return (EReference)relationshipEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getRelationship_Child() {
        return (EReference)relationshipEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getSingleValuedFeatureMap() {
		return singleValuedFeatureMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMultivaluedFeatureMap() {
		return multivaluedFeatureMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getMultivaluedFeatureMap_OwningRelationship() {
        return (EReference)multivaluedFeatureMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getMultivaluedFeatureMap_ChildTableMap() {
        return (EReference)multivaluedFeatureMapEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getChildTableMap() {
		return childTableMapEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getChildTableMap_FeatureMap() {
        return (EReference)childTableMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getFeatureKind() {
		return featureKindEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getColumnKind() {
		return columnKindEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EEnum getItemKind() {
		return itemKindEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public RdbmapFactory getRdbmapFactory() {
		return (RdbmapFactory)getEFactoryInstance();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		schemaMapEClass = createEClass(SCHEMA_MAP);
		createEReference(schemaMapEClass, SCHEMA_MAP__EPACKAGE);
		createEReference(schemaMapEClass, SCHEMA_MAP__SCHEMA);
		createEReference(schemaMapEClass, SCHEMA_MAP__ROOTS);

		mapElementEClass = createEClass(MAP_ELEMENT);

		itemTableMapEClass = createEClass(ITEM_TABLE_MAP);
		createEReference(itemTableMapEClass, ITEM_TABLE_MAP__ITEM_CLASS);
		createEAttribute(itemTableMapEClass, ITEM_TABLE_MAP__KIND);

		tableMapEClass = createEClass(TABLE_MAP);
		createEReference(tableMapEClass, TABLE_MAP__TABLE);
		createEAttribute(tableMapEClass, TABLE_MAP__DEPTH);

		abstractORMapEClass = createEClass(ABSTRACT_OR_MAP);
		createEReference(abstractORMapEClass, ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS);
		createEReference(abstractORMapEClass, ABSTRACT_OR_MAP__FEATURE_MAPS);
		createEReference(abstractORMapEClass, ABSTRACT_OR_MAP__COLUMN_MAPS);

		subclassContributionMapEClass = createEClass(SUBCLASS_CONTRIBUTION_MAP);
		createEReference(subclassContributionMapEClass, SUBCLASS_CONTRIBUTION_MAP__SUB_CLASS);
		createEReference(subclassContributionMapEClass, SUBCLASS_CONTRIBUTION_MAP__PARENT);

		featureMapEClass = createEClass(FEATURE_MAP);
		createEAttribute(featureMapEClass, FEATURE_MAP__KIND);
		createEReference(featureMapEClass, FEATURE_MAP__FEATURE);
		createEReference(featureMapEClass, FEATURE_MAP__PARENT);

		columnMapEClass = createEClass(COLUMN_MAP);
		createEReference(columnMapEClass, COLUMN_MAP__COLUMN);
		createEAttribute(columnMapEClass, COLUMN_MAP__KIND);
		createEReference(columnMapEClass, COLUMN_MAP__PARENT);

		multivaluedFeatureMapEClass = createEClass(MULTIVALUED_FEATURE_MAP);
		createEReference(multivaluedFeatureMapEClass, MULTIVALUED_FEATURE_MAP__OWNING_RELATIONSHIP);
		createEReference(multivaluedFeatureMapEClass, MULTIVALUED_FEATURE_MAP__CHILD_TABLE_MAP);

		relationshipEClass = createEClass(RELATIONSHIP);
		createEReference(relationshipEClass, RELATIONSHIP__PARENT_COLUMNS);
		createEReference(relationshipEClass, RELATIONSHIP__CHILD_COLUMNS);
		createEReference(relationshipEClass, RELATIONSHIP__PARENT);
		createEReference(relationshipEClass, RELATIONSHIP__CHILD);

		singleValuedFeatureMapEClass = createEClass(SINGLE_VALUED_FEATURE_MAP);

		childTableMapEClass = createEClass(CHILD_TABLE_MAP);
		createEReference(childTableMapEClass, CHILD_TABLE_MAP__FEATURE_MAP);

		// Create enums
		featureKindEEnum = createEEnum(FEATURE_KIND);
		columnKindEEnum = createEEnum(COLUMN_KIND);
		itemKindEEnum = createEEnum(ITEM_KIND);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Obtain other dependent packages
		EcorePackage theEcorePackage = (EcorePackage)EPackage.Registry.INSTANCE.getEPackage(EcorePackage.eNS_URI);
		RdbPackage theRdbPackage = (RdbPackage)EPackage.Registry.INSTANCE.getEPackage(RdbPackage.eNS_URI);

		// Add supertypes to classes
		schemaMapEClass.getESuperTypes().add(this.getMapElement());
		itemTableMapEClass.getESuperTypes().add(this.getTableMap());
		tableMapEClass.getESuperTypes().add(this.getAbstractORMap());
		abstractORMapEClass.getESuperTypes().add(this.getMapElement());
		subclassContributionMapEClass.getESuperTypes().add(this.getAbstractORMap());
		featureMapEClass.getESuperTypes().add(this.getAbstractORMap());
		columnMapEClass.getESuperTypes().add(this.getMapElement());
		multivaluedFeatureMapEClass.getESuperTypes().add(this.getFeatureMap());
		singleValuedFeatureMapEClass.getESuperTypes().add(this.getFeatureMap());
		childTableMapEClass.getESuperTypes().add(this.getTableMap());

		// Initialize classes and features; add operations and parameters
		initEClass(schemaMapEClass, SchemaMap.class, "SchemaMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getSchemaMap_EPackage(), theEcorePackage.getEPackage(), null, "ePackage", null, 1, 1, SchemaMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getSchemaMap_Schema(), theRdbPackage.getSchema(), null, "schema", null, 1, 1, SchemaMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getSchemaMap_Roots(), this.getItemTableMap(), null, "roots", null, 0, -1, SchemaMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(mapElementEClass, MapElement.class, "MapElement", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(itemTableMapEClass, ItemTableMap.class, "ItemTableMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getItemTableMap_ItemClass(), theEcorePackage.getEClass(), null, "itemClass", null, 1, 1, ItemTableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getItemTableMap_Kind(), this.getItemKind(), "kind", null, 1, 1, ItemTableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(tableMapEClass, TableMap.class, "TableMap", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTableMap_Table(), theRdbPackage.getTable(), null, "table", null, 1, 1, TableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getTableMap_Depth(), ecorePackage.getEInt(), "depth", null, 0, 1, TableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(abstractORMapEClass, AbstractORMap.class, "AbstractORMap", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getAbstractORMap_SubclassContributions(), this.getSubclassContributionMap(), this.getSubclassContributionMap_Parent(), "subclassContributions", null, 0, -1, AbstractORMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getAbstractORMap_FeatureMaps(), this.getFeatureMap(), this.getFeatureMap_Parent(), "featureMaps", null, 0, -1, AbstractORMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getAbstractORMap_ColumnMaps(), this.getColumnMap(), this.getColumnMap_Parent(), "columnMaps", null, 0, -1, AbstractORMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(subclassContributionMapEClass, SubclassContributionMap.class, "SubclassContributionMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getSubclassContributionMap_SubClass(), theEcorePackage.getEClass(), null, "subClass", null, 1, 1, SubclassContributionMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getSubclassContributionMap_Parent(), this.getAbstractORMap(), this.getAbstractORMap_SubclassContributions(), "parent", null, 0, 1, SubclassContributionMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(featureMapEClass, FeatureMap.class, "FeatureMap", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFeatureMap_Kind(), this.getFeatureKind(), "kind", null, 1, 1, FeatureMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getFeatureMap_Feature(), theEcorePackage.getEStructuralFeature(), null, "feature", null, 1, 1, FeatureMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getFeatureMap_Parent(), this.getAbstractORMap(), this.getAbstractORMap_FeatureMaps(), "parent", null, 0, 1, FeatureMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(columnMapEClass, ColumnMap.class, "ColumnMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getColumnMap_Column(), theRdbPackage.getColumn(), null, "column", null, 1, 1, ColumnMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getColumnMap_Kind(), this.getColumnKind(), "kind", null, 1, 1, ColumnMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getColumnMap_Parent(), this.getAbstractORMap(), this.getAbstractORMap_ColumnMaps(), "parent", null, 0, 1, ColumnMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(multivaluedFeatureMapEClass, MultivaluedFeatureMap.class, "MultivaluedFeatureMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getMultivaluedFeatureMap_OwningRelationship(), this.getRelationship(), null, "owningRelationship", null, 1, 1, MultivaluedFeatureMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getMultivaluedFeatureMap_ChildTableMap(), this.getChildTableMap(), this.getChildTableMap_FeatureMap(), "childTableMap", null, 0, 1, MultivaluedFeatureMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(relationshipEClass, Relationship.class, "Relationship", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getRelationship_ParentColumns(), this.getColumnMap(), null, "parentColumns", null, 0, -1, Relationship.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getRelationship_ChildColumns(), this.getColumnMap(), null, "childColumns", null, 0, -1, Relationship.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getRelationship_Parent(), this.getTableMap(), null, "parent", null, 1, 1, Relationship.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getRelationship_Child(), this.getTableMap(), null, "child", null, 1, 1, Relationship.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(singleValuedFeatureMapEClass, SingleValuedFeatureMap.class, "SingleValuedFeatureMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(childTableMapEClass, ChildTableMap.class, "ChildTableMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getChildTableMap_FeatureMap(), this.getMultivaluedFeatureMap(), this.getMultivaluedFeatureMap_ChildTableMap(), "featureMap", null, 0, 1, ChildTableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Initialize enums and add enum literals
		initEEnum(featureKindEEnum, FeatureKind.class, "FeatureKind");
		addEEnumLiteral(featureKindEEnum, FeatureKind.ATTRIBUTE_LITERAL);
		addEEnumLiteral(featureKindEEnum, FeatureKind.ITEM_LITERAL);
		addEEnumLiteral(featureKindEEnum, FeatureKind.ITEM_BUILTIN_LITERAL);
		addEEnumLiteral(featureKindEEnum, FeatureKind.ITEM_HIERARCHY_LITERAL);
		addEEnumLiteral(featureKindEEnum, FeatureKind.HELPER_LITERAL);
		addEEnumLiteral(featureKindEEnum, FeatureKind.HELPER_HIERARCHY_LITERAL);

		initEEnum(columnKindEEnum, ColumnKind.class, "ColumnKind");
		addEEnumLiteral(columnKindEEnum, ColumnKind.ATTRIBUTE_LITERAL);
		addEEnumLiteral(columnKindEEnum, ColumnKind.INHERITANCE_DISCRIMINATOR_LITERAL);
		addEEnumLiteral(columnKindEEnum, ColumnKind.REFERENCE_TARGET_DISCRIMINATOR_LITERAL);
		addEEnumLiteral(columnKindEEnum, ColumnKind.PARENT_KEY_LITERAL);
		addEEnumLiteral(columnKindEEnum, ColumnKind.CHILD_KEY_LITERAL);
		addEEnumLiteral(columnKindEEnum, ColumnKind.POSITION_LITERAL);
		addEEnumLiteral(columnKindEEnum, ColumnKind.ROOT_KEY_LITERAL);

		initEEnum(itemKindEEnum, ItemKind.class, "ItemKind");
		addEEnumLiteral(itemKindEEnum, ItemKind.AUDITABLE_LITERAL);
		addEEnumLiteral(itemKindEEnum, ItemKind.UNMANAGED_LITERAL);
		addEEnumLiteral(itemKindEEnum, ItemKind.SIMPLE_LITERAL);

		// Create resource
		createResource(eNS_URI);
	}

} //RdbmapPackageImpl
