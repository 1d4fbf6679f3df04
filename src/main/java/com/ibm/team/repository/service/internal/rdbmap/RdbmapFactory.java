package com.ibm.team.repository.service.internal.rdbmap;

import com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage
 * @generated
 */
public interface RdbmapFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	RdbmapFactory eINSTANCE = RdbmapFactoryImpl
			.init();

	/**
	 * Returns a new object of class '<em>Schema Map</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Schema Map</em>'.
	 * @generated
	 */
	SchemaMap createSchemaMap();

	/**
	 * Returns a new object of class '<em>Item Table Map</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Item Table Map</em>'.
	 * @generated
	 */
	ItemTableMap createItemTableMap();

	/**
	 * Returns a new object of class '<em>Subclass Contribution Map</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Subclass Contribution Map</em>'.
	 * @generated
	 */
	SubclassContributionMap createSubclassContributionMap();

	/**
	 * Returns a new object of class '<em>Column Map</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Column Map</em>'.
	 * @generated
	 */
	ColumnMap createColumnMap();

	/**
	 * Returns a new object of class '<em>Relationship</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Relationship</em>'.
	 * @generated
	 */
	Relationship createRelationship();

	/**
	 * Returns a new object of class '<em>Single Valued Feature Map</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Single Valued Feature Map</em>'.
	 * @generated
	 */
	SingleValuedFeatureMap createSingleValuedFeatureMap();

	/**
	 * Returns a new object of class '<em>Multivalued Feature Map</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Multivalued Feature Map</em>'.
	 * @generated
	 */
	MultivaluedFeatureMap createMultivaluedFeatureMap();

	/**
	 * Returns a new object of class '<em>Child Table Map</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Child Table Map</em>'.
	 * @generated
	 */
	ChildTableMap createChildTableMap();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	RdbmapPackage getRdbmapPackage();

} // RdbmapFactory
