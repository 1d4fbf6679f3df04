package com.ibm.team.repository.service.internal.rdbmap;

import com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapFactory
 * @generated
 */
public interface RdbmapPackage extends EPackage {
	String eNAME = "rdbmap";

	String eNS_URI = "com.ibm.team.repository.service.interanl.rdbMapping";

	String eNS_PREFIX = "rdbmap";

	RdbmapPackage eINSTANCE = RdbmapPackageImpl.init();

	int MAP_ELEMENT = 1;

	int MAP_ELEMENT_FEATURE_COUNT = 0;

	int SCHEMA_MAP = 0;

	int SCHEMA_MAP__EPACKAGE = MAP_ELEMENT_FEATURE_COUNT + 0;

	int SCHEMA_MAP__SCHEMA = MAP_ELEMENT_FEATURE_COUNT + 1;

	int SCHEMA_MAP__ROOTS = MAP_ELEMENT_FEATURE_COUNT + 2;

	int SCHEMA_MAP_FEATURE_COUNT = MAP_ELEMENT_FEATURE_COUNT + 3;

	int ABSTRACT_OR_MAP = 4;

	int ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS = MAP_ELEMENT_FEATURE_COUNT + 0;

	int ABSTRACT_OR_MAP__FEATURE_MAPS = MAP_ELEMENT_FEATURE_COUNT + 1;

	int ABSTRACT_OR_MAP__COLUMN_MAPS = MAP_ELEMENT_FEATURE_COUNT + 2;

	int ABSTRACT_OR_MAP_FEATURE_COUNT = MAP_ELEMENT_FEATURE_COUNT + 3;

	int TABLE_MAP = 3;

	int TABLE_MAP__SUBCLASS_CONTRIBUTIONS = ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS;

	int TABLE_MAP__FEATURE_MAPS = ABSTRACT_OR_MAP__FEATURE_MAPS;

	int TABLE_MAP__COLUMN_MAPS = ABSTRACT_OR_MAP__COLUMN_MAPS;

	int TABLE_MAP__TABLE = ABSTRACT_OR_MAP_FEATURE_COUNT + 0;

	int TABLE_MAP__DEPTH = ABSTRACT_OR_MAP_FEATURE_COUNT + 1;

	int TABLE_MAP_FEATURE_COUNT = ABSTRACT_OR_MAP_FEATURE_COUNT + 2;

	int ITEM_TABLE_MAP = 2;

	int ITEM_TABLE_MAP__SUBCLASS_CONTRIBUTIONS = TABLE_MAP__SUBCLASS_CONTRIBUTIONS;

	int ITEM_TABLE_MAP__FEATURE_MAPS = TABLE_MAP__FEATURE_MAPS;

	int ITEM_TABLE_MAP__COLUMN_MAPS = TABLE_MAP__COLUMN_MAPS;

	int ITEM_TABLE_MAP__TABLE = TABLE_MAP__TABLE;

	int ITEM_TABLE_MAP__DEPTH = TABLE_MAP__DEPTH;

	int ITEM_TABLE_MAP__ITEM_CLASS = TABLE_MAP_FEATURE_COUNT + 0;

	int ITEM_TABLE_MAP__KIND = TABLE_MAP_FEATURE_COUNT + 1;

	int ITEM_TABLE_MAP_FEATURE_COUNT = TABLE_MAP_FEATURE_COUNT + 2;

	int SUBCLASS_CONTRIBUTION_MAP = 5;

	int SUBCLASS_CONTRIBUTION_MAP__SUBCLASS_CONTRIBUTIONS = ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS;

	int SUBCLASS_CONTRIBUTION_MAP__FEATURE_MAPS = ABSTRACT_OR_MAP__FEATURE_MAPS;

	int SUBCLASS_CONTRIBUTION_MAP__COLUMN_MAPS = ABSTRACT_OR_MAP__COLUMN_MAPS;

	int SUBCLASS_CONTRIBUTION_MAP__SUB_CLASS = ABSTRACT_OR_MAP_FEATURE_COUNT + 0;

	int SUBCLASS_CONTRIBUTION_MAP__PARENT = ABSTRACT_OR_MAP_FEATURE_COUNT + 1;

	int SUBCLASS_CONTRIBUTION_MAP_FEATURE_COUNT = ABSTRACT_OR_MAP_FEATURE_COUNT + 2;

	int FEATURE_MAP = 6;

	int FEATURE_MAP__SUBCLASS_CONTRIBUTIONS = ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS;

	int FEATURE_MAP__FEATURE_MAPS = ABSTRACT_OR_MAP__FEATURE_MAPS;

	int FEATURE_MAP__COLUMN_MAPS = ABSTRACT_OR_MAP__COLUMN_MAPS;

	int FEATURE_MAP__KIND = ABSTRACT_OR_MAP_FEATURE_COUNT + 0;

	int FEATURE_MAP__FEATURE = ABSTRACT_OR_MAP_FEATURE_COUNT + 1;

	int FEATURE_MAP__PARENT = ABSTRACT_OR_MAP_FEATURE_COUNT + 2;

	int FEATURE_MAP_FEATURE_COUNT = ABSTRACT_OR_MAP_FEATURE_COUNT + 3;

	int COLUMN_MAP = 7;

	int COLUMN_MAP__COLUMN = MAP_ELEMENT_FEATURE_COUNT + 0;

	int COLUMN_MAP__KIND = MAP_ELEMENT_FEATURE_COUNT + 1;

	int COLUMN_MAP__PARENT = MAP_ELEMENT_FEATURE_COUNT + 2;

	int COLUMN_MAP_FEATURE_COUNT = MAP_ELEMENT_FEATURE_COUNT + 3;

	int RELATIONSHIP = 9;

	int SINGLE_VALUED_FEATURE_MAP = 10;

	int MULTIVALUED_FEATURE_MAP = 8;

	int MULTIVALUED_FEATURE_MAP__SUBCLASS_CONTRIBUTIONS = FEATURE_MAP__SUBCLASS_CONTRIBUTIONS;

	int MULTIVALUED_FEATURE_MAP__FEATURE_MAPS = FEATURE_MAP__FEATURE_MAPS;

	int MULTIVALUED_FEATURE_MAP__COLUMN_MAPS = FEATURE_MAP__COLUMN_MAPS;

	int MULTIVALUED_FEATURE_MAP__KIND = FEATURE_MAP__KIND;

	int MULTIVALUED_FEATURE_MAP__FEATURE = FEATURE_MAP__FEATURE;

	int MULTIVALUED_FEATURE_MAP__PARENT = FEATURE_MAP__PARENT;

	int MULTIVALUED_FEATURE_MAP__OWNING_RELATIONSHIP = FEATURE_MAP_FEATURE_COUNT + 0;

	int MULTIVALUED_FEATURE_MAP__CHILD_TABLE_MAP = FEATURE_MAP_FEATURE_COUNT + 1;

	int MULTIVALUED_FEATURE_MAP_FEATURE_COUNT = FEATURE_MAP_FEATURE_COUNT + 2;

	int RELATIONSHIP__PARENT_COLUMNS = 0;

	int RELATIONSHIP__CHILD_COLUMNS = 1;

	int RELATIONSHIP__PARENT = 2;

	int RELATIONSHIP__CHILD = 3;

	int RELATIONSHIP_FEATURE_COUNT = 4;

	int SINGLE_VALUED_FEATURE_MAP__SUBCLASS_CONTRIBUTIONS = FEATURE_MAP__SUBCLASS_CONTRIBUTIONS;

	int SINGLE_VALUED_FEATURE_MAP__FEATURE_MAPS = FEATURE_MAP__FEATURE_MAPS;

	int SINGLE_VALUED_FEATURE_MAP__COLUMN_MAPS = FEATURE_MAP__COLUMN_MAPS;

	int SINGLE_VALUED_FEATURE_MAP__KIND = FEATURE_MAP__KIND;

	int SINGLE_VALUED_FEATURE_MAP__FEATURE = FEATURE_MAP__FEATURE;

	int SINGLE_VALUED_FEATURE_MAP__PARENT = FEATURE_MAP__PARENT;

	int SINGLE_VALUED_FEATURE_MAP_FEATURE_COUNT = FEATURE_MAP_FEATURE_COUNT + 0;

	int CHILD_TABLE_MAP = 11;

	int CHILD_TABLE_MAP__SUBCLASS_CONTRIBUTIONS = TABLE_MAP__SUBCLASS_CONTRIBUTIONS;

	int CHILD_TABLE_MAP__FEATURE_MAPS = TABLE_MAP__FEATURE_MAPS;

	int CHILD_TABLE_MAP__COLUMN_MAPS = TABLE_MAP__COLUMN_MAPS;

	int CHILD_TABLE_MAP__TABLE = TABLE_MAP__TABLE;

	int CHILD_TABLE_MAP__DEPTH = TABLE_MAP__DEPTH;

	int CHILD_TABLE_MAP__FEATURE_MAP = TABLE_MAP_FEATURE_COUNT + 0;

	int CHILD_TABLE_MAP_FEATURE_COUNT = TABLE_MAP_FEATURE_COUNT + 1;

	int FEATURE_KIND = 12;

	int COLUMN_KIND = 13;

	int ITEM_KIND = 14;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap <em>Schema Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Schema Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.SchemaMap
	 * @generated
	 */
	EClass getSchemaMap();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getEPackage <em>EPackage</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>EPackage</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getEPackage()
	 * @see #getSchemaMap()
	 * @generated
	 */
	EReference getSchemaMap_EPackage();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getSchema <em>Schema</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Schema</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getSchema()
	 * @see #getSchemaMap()
	 * @generated
	 */
	EReference getSchemaMap_Schema();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getRoots <em>Roots</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Roots</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getRoots()
	 * @see #getSchemaMap()
	 * @generated
	 */
	EReference getSchemaMap_Roots();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.MapElement <em>Map Element</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Map Element</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.MapElement
	 * @generated
	 */
	EClass getMapElement();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.ItemTableMap <em>Item Table Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Table Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ItemTableMap
	 * @generated
	 */
	EClass getItemTableMap();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.ItemTableMap#getItemClass <em>Item Class</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Item Class</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ItemTableMap#getItemClass()
	 * @see #getItemTableMap()
	 * @generated
	 */
	EReference getItemTableMap_ItemClass();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.rdbmap.ItemTableMap#getKind <em>Kind</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Kind</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ItemTableMap#getKind()
	 * @see #getItemTableMap()
	 * @generated
	 */
	EAttribute getItemTableMap_Kind();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.TableMap <em>Table Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Table Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.TableMap
	 * @generated
	 */
	EClass getTableMap();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getTable <em>Table</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Table</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.TableMap#getTable()
	 * @see #getTableMap()
	 * @generated
	 */
	EReference getTableMap_Table();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getDepth <em>Depth</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Depth</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.TableMap#getDepth()
	 * @see #getTableMap()
	 * @generated
	 */
	EAttribute getTableMap_Depth();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap <em>Abstract OR Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Abstract OR Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.AbstractORMap
	 * @generated
	 */
	EClass getAbstractORMap();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getSubclassContributions <em>Subclass Contributions</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Subclass Contributions</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getSubclassContributions()
	 * @see #getAbstractORMap()
	 * @generated
	 */
	EReference getAbstractORMap_SubclassContributions();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getFeatureMaps <em>Feature Maps</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Feature Maps</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getFeatureMaps()
	 * @see #getAbstractORMap()
	 * @generated
	 */
	EReference getAbstractORMap_FeatureMaps();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getColumnMaps <em>Column Maps</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Column Maps</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getColumnMaps()
	 * @see #getAbstractORMap()
	 * @generated
	 */
	EReference getAbstractORMap_ColumnMaps();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap <em>Subclass Contribution Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Subclass Contribution Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap
	 * @generated
	 */
	EClass getSubclassContributionMap();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getSubClass <em>Sub Class</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Sub Class</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getSubClass()
	 * @see #getSubclassContributionMap()
	 * @generated
	 */
	EReference getSubclassContributionMap_SubClass();

	/**
	 * Returns the meta object for the container reference '{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getParent <em>Parent</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the container reference '<em>Parent</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getParent()
	 * @see #getSubclassContributionMap()
	 * @generated
	 */
	EReference getSubclassContributionMap_Parent();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap <em>Feature Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Feature Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureMap
	 * @generated
	 */
	EClass getFeatureMap();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getKind <em>Kind</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Kind</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getKind()
	 * @see #getFeatureMap()
	 * @generated
	 */
	EAttribute getFeatureMap_Kind();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getFeature <em>Feature</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Feature</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getFeature()
	 * @see #getFeatureMap()
	 * @generated
	 */
	EReference getFeatureMap_Feature();

	/**
	 * Returns the meta object for the container reference '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent <em>Parent</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the container reference '<em>Parent</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent()
	 * @see #getFeatureMap()
	 * @generated
	 */
	EReference getFeatureMap_Parent();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap <em>Column Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Column Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ColumnMap
	 * @generated
	 */
	EClass getColumnMap();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getColumn <em>Column</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Column</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getColumn()
	 * @see #getColumnMap()
	 * @generated
	 */
	EReference getColumnMap_Column();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getKind <em>Kind</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Kind</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getKind()
	 * @see #getColumnMap()
	 * @generated
	 */
	EAttribute getColumnMap_Kind();

	/**
	 * Returns the meta object for the container reference '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getParent <em>Parent</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the container reference '<em>Parent</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getParent()
	 * @see #getColumnMap()
	 * @generated
	 */
	EReference getColumnMap_Parent();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.Relationship <em>Relationship</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Relationship</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.Relationship
	 * @generated
	 */
	EClass getRelationship();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getParentColumns <em>Parent Columns</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Parent Columns</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.Relationship#getParentColumns()
	 * @see #getRelationship()
	 * @generated
	 */
	EReference getRelationship_ParentColumns();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getChildColumns <em>Child Columns</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Child Columns</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.Relationship#getChildColumns()
	 * @see #getRelationship()
	 * @generated
	 */
	EReference getRelationship_ChildColumns();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getParent <em>Parent</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Parent</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.Relationship#getParent()
	 * @see #getRelationship()
	 * @generated
	 */
	EReference getRelationship_Parent();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getChild <em>Child</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Child</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.Relationship#getChild()
	 * @see #getRelationship()
	 * @generated
	 */
	EReference getRelationship_Child();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap <em>Single Valued Feature Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Single Valued Feature Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap
	 * @generated
	 */
	EClass getSingleValuedFeatureMap();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap <em>Multivalued Feature Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Multivalued Feature Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap
	 * @generated
	 */
	EClass getMultivaluedFeatureMap();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getOwningRelationship <em>Owning Relationship</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Owning Relationship</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getOwningRelationship()
	 * @see #getMultivaluedFeatureMap()
	 * @generated
	 */
	EReference getMultivaluedFeatureMap_OwningRelationship();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getChildTableMap <em>Child Table Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Child Table Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getChildTableMap()
	 * @see #getMultivaluedFeatureMap()
	 * @generated
	 */
	EReference getMultivaluedFeatureMap_ChildTableMap();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap <em>Child Table Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Child Table Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ChildTableMap
	 * @generated
	 */
	EClass getChildTableMap();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getFeatureMap <em>Feature Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Feature Map</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getFeatureMap()
	 * @see #getChildTableMap()
	 * @generated
	 */
	EReference getChildTableMap_FeatureMap();

	/**
	 * Returns the meta object for enum '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureKind <em>Feature Kind</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for enum '<em>Feature Kind</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureKind
	 * @generated
	 */
	EEnum getFeatureKind();

	/**
	 * Returns the meta object for enum '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnKind <em>Column Kind</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for enum '<em>Column Kind</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ColumnKind
	 * @generated
	 */
	EEnum getColumnKind();

	/**
	 * Returns the meta object for enum '{@link com.ibm.team.repository.service.internal.rdbmap.ItemKind <em>Item Kind</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for enum '<em>Item Kind</em>'.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ItemKind
	 * @generated
	 */
	EEnum getItemKind();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	RdbmapFactory getRdbmapFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap <em>Schema Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.SchemaMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getSchemaMap()
		 * @generated
		 */
		EClass SCHEMA_MAP = eINSTANCE.getSchemaMap();

		/**
		 * The meta object literal for the '<em><b>EPackage</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference SCHEMA_MAP__EPACKAGE = eINSTANCE.getSchemaMap_EPackage();

		/**
		 * The meta object literal for the '<em><b>Schema</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference SCHEMA_MAP__SCHEMA = eINSTANCE.getSchemaMap_Schema();

		/**
		 * The meta object literal for the '<em><b>Roots</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference SCHEMA_MAP__ROOTS = eINSTANCE.getSchemaMap_Roots();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.MapElement <em>Map Element</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.MapElement
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getMapElement()
		 * @generated
		 */
		EClass MAP_ELEMENT = eINSTANCE.getMapElement();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.ItemTableMap <em>Item Table Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.ItemTableMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getItemTableMap()
		 * @generated
		 */
		EClass ITEM_TABLE_MAP = eINSTANCE.getItemTableMap();

		/**
		 * The meta object literal for the '<em><b>Item Class</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference ITEM_TABLE_MAP__ITEM_CLASS = eINSTANCE.getItemTableMap_ItemClass();

		/**
		 * The meta object literal for the '<em><b>Kind</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ITEM_TABLE_MAP__KIND = eINSTANCE.getItemTableMap_Kind();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.TableMap <em>Table Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.TableMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getTableMap()
		 * @generated
		 */
		EClass TABLE_MAP = eINSTANCE.getTableMap();

		/**
		 * The meta object literal for the '<em><b>Table</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference TABLE_MAP__TABLE = eINSTANCE.getTableMap_Table();

		/**
		 * The meta object literal for the '<em><b>Depth</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute TABLE_MAP__DEPTH = eINSTANCE.getTableMap_Depth();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap <em>Abstract OR Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.AbstractORMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getAbstractORMap()
		 * @generated
		 */
		EClass ABSTRACT_OR_MAP = eINSTANCE.getAbstractORMap();

		/**
		 * The meta object literal for the '<em><b>Subclass Contributions</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS = eINSTANCE.getAbstractORMap_SubclassContributions();

		/**
		 * The meta object literal for the '<em><b>Feature Maps</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference ABSTRACT_OR_MAP__FEATURE_MAPS = eINSTANCE.getAbstractORMap_FeatureMaps();

		/**
		 * The meta object literal for the '<em><b>Column Maps</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference ABSTRACT_OR_MAP__COLUMN_MAPS = eINSTANCE.getAbstractORMap_ColumnMaps();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap <em>Subclass Contribution Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getSubclassContributionMap()
		 * @generated
		 */
		EClass SUBCLASS_CONTRIBUTION_MAP = eINSTANCE.getSubclassContributionMap();

		/**
		 * The meta object literal for the '<em><b>Sub Class</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference SUBCLASS_CONTRIBUTION_MAP__SUB_CLASS = eINSTANCE.getSubclassContributionMap_SubClass();

		/**
		 * The meta object literal for the '<em><b>Parent</b></em>' container reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference SUBCLASS_CONTRIBUTION_MAP__PARENT = eINSTANCE.getSubclassContributionMap_Parent();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap <em>Feature Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getFeatureMap()
		 * @generated
		 */
		EClass FEATURE_MAP = eINSTANCE.getFeatureMap();

		/**
		 * The meta object literal for the '<em><b>Kind</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute FEATURE_MAP__KIND = eINSTANCE.getFeatureMap_Kind();

		/**
		 * The meta object literal for the '<em><b>Feature</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference FEATURE_MAP__FEATURE = eINSTANCE.getFeatureMap_Feature();

		/**
		 * The meta object literal for the '<em><b>Parent</b></em>' container reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference FEATURE_MAP__PARENT = eINSTANCE.getFeatureMap_Parent();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap <em>Column Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.ColumnMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getColumnMap()
		 * @generated
		 */
		EClass COLUMN_MAP = eINSTANCE.getColumnMap();

		/**
		 * The meta object literal for the '<em><b>Column</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference COLUMN_MAP__COLUMN = eINSTANCE.getColumnMap_Column();

		/**
		 * The meta object literal for the '<em><b>Kind</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute COLUMN_MAP__KIND = eINSTANCE.getColumnMap_Kind();

		/**
		 * The meta object literal for the '<em><b>Parent</b></em>' container reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference COLUMN_MAP__PARENT = eINSTANCE.getColumnMap_Parent();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.Relationship <em>Relationship</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.Relationship
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getRelationship()
		 * @generated
		 */
		EClass RELATIONSHIP = eINSTANCE.getRelationship();

		/**
		 * The meta object literal for the '<em><b>Parent Columns</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference RELATIONSHIP__PARENT_COLUMNS = eINSTANCE.getRelationship_ParentColumns();

		/**
		 * The meta object literal for the '<em><b>Child Columns</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference RELATIONSHIP__CHILD_COLUMNS = eINSTANCE.getRelationship_ChildColumns();

		/**
		 * The meta object literal for the '<em><b>Parent</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference RELATIONSHIP__PARENT = eINSTANCE.getRelationship_Parent();

		/**
		 * The meta object literal for the '<em><b>Child</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference RELATIONSHIP__CHILD = eINSTANCE.getRelationship_Child();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap <em>Single Valued Feature Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getSingleValuedFeatureMap()
		 * @generated
		 */
		EClass SINGLE_VALUED_FEATURE_MAP = eINSTANCE.getSingleValuedFeatureMap();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap <em>Multivalued Feature Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getMultivaluedFeatureMap()
		 * @generated
		 */
		EClass MULTIVALUED_FEATURE_MAP = eINSTANCE.getMultivaluedFeatureMap();

		/**
		 * The meta object literal for the '<em><b>Owning Relationship</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference MULTIVALUED_FEATURE_MAP__OWNING_RELATIONSHIP = eINSTANCE.getMultivaluedFeatureMap_OwningRelationship();

		/**
		 * The meta object literal for the '<em><b>Child Table Map</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference MULTIVALUED_FEATURE_MAP__CHILD_TABLE_MAP = eINSTANCE.getMultivaluedFeatureMap_ChildTableMap();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap <em>Child Table Map</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.ChildTableMap
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getChildTableMap()
		 * @generated
		 */
		EClass CHILD_TABLE_MAP = eINSTANCE.getChildTableMap();

		/**
		 * The meta object literal for the '<em><b>Feature Map</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference CHILD_TABLE_MAP__FEATURE_MAP = eINSTANCE.getChildTableMap_FeatureMap();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureKind <em>Feature Kind</em>}' enum.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureKind
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getFeatureKind()
		 * @generated
		 */
		EEnum FEATURE_KIND = eINSTANCE.getFeatureKind();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnKind <em>Column Kind</em>}' enum.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.ColumnKind
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getColumnKind()
		 * @generated
		 */
		EEnum COLUMN_KIND = eINSTANCE.getColumnKind();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.service.internal.rdbmap.ItemKind <em>Item Kind</em>}' enum.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.service.internal.rdbmap.ItemKind
		 * @see com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl#getItemKind()
		 * @generated
		 */
		EEnum ITEM_KIND = eINSTANCE.getItemKind();

	}

}
