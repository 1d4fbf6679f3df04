package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Item Table Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ItemTableMap#getItemClass <em>Item Class</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ItemTableMap#getKind <em>Kind</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getItemTableMap()
 * @model
 * @generated
 */
public interface ItemTableMap extends TableMap {
	/**
	 * Returns the value of the '<em><b>Item Class</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Item Class</em>' reference.
	 * @see #setItemClass(EClass)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getItemTableMap_ItemClass()
	 * @model resolveProxies="true"
	 * @generated
	 */
	EClass getItemClass();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.ItemTableMap#getItemClass <em>Item Class</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Item Class</em>' reference.
	 * @see #getItemClass()
	 * @generated
	 */
	void setItemClass(EClass value);

	/**
	 * Returns the value of the '<em><b>Kind</b></em>' attribute.
	 * The literals are from the enumeration {@link com.ibm.team.repository.service.internal.rdbmap.ItemKind}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Kind</em>' attribute.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ItemKind
	 * @see #setKind(ItemKind)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getItemTableMap_Kind()
	 * @model required="true"
	 * @generated
	 */
	ItemKind getKind();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.ItemTableMap#getKind <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Kind</em>' attribute.
	 * @see com.ibm.team.repository.service.internal.rdbmap.ItemKind
	 * @see #getKind()
	 * @generated
	 */
	void setKind(ItemKind value);

	boolean isAuditable();

	boolean isUnmanaged();

	boolean isSimple();

	boolean isMapForSelfOrSubclass(EClass eClass);

	boolean isRoot(EClass targetEClass);

	boolean isSubclass(EClass targetEClass);

} // ItemTableMap
