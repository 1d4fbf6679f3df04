package com.ibm.team.repository.service.internal.rdbmap;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Child Table Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getFeatureMap <em>Feature Map</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getParentKeyColumn <em>Parent Key Column</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getRootKeyColumn <em>Root Key Column</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getPositionColumn <em>Position Column</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getChildTableMap()
 * @model
 * @generated
 */
public interface ChildTableMap extends TableMap {
	/**
	 * Returns the value of the '<em><b>Feature Map</b></em>' reference.
	 * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getChildTableMap <em>Child Table Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Feature Map</em>' reference.
	 * @see #setFeatureMap(MultivaluedFeatureMap)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getChildTableMap_FeatureMap()
	 * @see com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getChildTableMap
	 * @model opposite="childTableMap"
	 * @generated
	 */
	MultivaluedFeatureMap getFeatureMap();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getFeatureMap <em>Feature Map</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Feature Map</em>' reference.
	 * @see #getFeatureMap()
	 * @generated
	 */
	void setFeatureMap(MultivaluedFeatureMap value);

	/**
	 * Returns the value of the '<em><b>Parent Key Column</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Parent Key Column</em>' containment reference.
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getChildTableMap_ParentKeyColumn()
	 * @model containment="true"
	 * @generated
	 */
	ColumnMap getParentKeyColumn();

	/**
	 * Returns the value of the '<em><b>Root Key Column</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Root Key Column</em>' containment reference.
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getChildTableMap_RootKeyColumn()
	 * @model containment="true"
	 * @generated
	 */
	ColumnMap getRootKeyColumn();

	/**
	 * Returns the value of the '<em><b>Position Column</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Position Column</em>' containment reference.
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getChildTableMap_PositionColumn()
	 * @model containment="true"
	 * @generated
	 */
	ColumnMap getPositionColumn();

} // ChildTableMap
