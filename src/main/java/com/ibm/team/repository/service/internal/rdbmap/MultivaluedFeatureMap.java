package com.ibm.team.repository.service.internal.rdbmap;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Multivalued Feature Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getOwningRelationship <em>Owning Relationship</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getChildTableMap <em>Child Table Map</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getMultivaluedFeatureMap()
 * @model
 * @generated
 */
public interface MultivaluedFeatureMap extends FeatureMap {
	/**
	 * Returns the value of the '<em><b>Owning Relationship</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Owning Relationship</em>' reference.
	 * @see #setOwningRelationship(Relationship)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getMultivaluedFeatureMap_OwningRelationship()
	 * @model resolveProxies="true" required="true"
	 * @generated
	 */
	Relationship getOwningRelationship();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getOwningRelationship <em>Owning Relationship</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Owning Relationship</em>' reference.
	 * @see #getOwningRelationship()
	 * @generated
	 */
	void setOwningRelationship(Relationship value);

	/**
	 * Returns the value of the '<em><b>Child Table Map</b></em>' reference.
	 * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getFeatureMap <em>Feature Map</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Child Table Map</em>' reference.
	 * @see #setChildTableMap(ChildTableMap)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getMultivaluedFeatureMap_ChildTableMap()
	 * @see com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getFeatureMap
	 * @model opposite="featureMap" required="true"
	 * @generated
	 */
	ChildTableMap getChildTableMap();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getChildTableMap <em>Child Table Map</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Child Table Map</em>' reference.
	 * @see #getChildTableMap()
	 * @generated
	 */
	void setChildTableMap(ChildTableMap value);

	TableMap getParentTableMap();

	ColumnMap getRootJoinColumn();

	List<? extends ColumnMap> getParentJoinColumns();

	ColumnMap getPositionColumn();

	boolean isOrdered();

} // MultivaluedFeatureMap
