package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Relationship</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getParentColumns <em>Parent Columns</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getChildColumns <em>Child Columns</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getParent <em>Parent</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getChild <em>Child</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getRelationship()
 * @model
 * @generated
 */
public interface Relationship extends EObject {
	/**
	 * Returns the value of the '<em><b>Parent Columns</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Parent Columns</em>' reference list.
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getRelationship_ParentColumns()
	 * @model
	 * @generated
	 */
	EList<ColumnMap> getParentColumns();

	/**
	 * Returns the value of the '<em><b>Child Columns</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Child Columns</em>' reference list.
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getRelationship_ChildColumns()
	 * @model
	 * @generated
	 */
	EList<ColumnMap> getChildColumns();

	/**
	 * Returns the value of the '<em><b>Parent</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Parent</em>' reference.
	 * @see #setParent(TableMap)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getRelationship_Parent()
	 * @generated
	 */
	TableMap getParent();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getParent <em>Parent</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Parent</em>' reference.
	 * @see #getParent()
	 * @generated
	 */
	void setParent(TableMap value);

	/**
	 * Returns the value of the '<em><b>Child</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Child</em>' reference.
	 * @see #setChild(TableMap)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getRelationship_Child()
	 * @generated
	 */
	TableMap getChild();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getChild <em>Child</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Child</em>' reference.
	 * @see #getChild()
	 * @generated
	 */
	void setChild(TableMap value);

} // Relationship
