package com.ibm.team.repository.service.internal.rdbmap;

import com.ibm.team.repository.service.internal.rdbmodel.Column;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Column Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getColumn <em>Column</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getKind <em>Kind</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getParent <em>Parent</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getColumnMap()
 * @model
 * @generated
 */
public interface ColumnMap extends MapElement {
	/**
     * Returns the value of the '<em><b>Column</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Column</em>' reference.
     * @see #setColumn(com.ibm.team.repository.service.internal.rdbmodel.Column)
     * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getColumnMap_Column()
     * @model resolveProxies="true"
     * @generated
     */
	Column getColumn();

	/**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getColumn <em>Column</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Column</em>' reference.
     * @see #getColumn()
     * @generated
     */
	void setColumn(Column value);

	/**
     * Returns the value of the '<em><b>Kind</b></em>' attribute.
     * The literals are from the enumeration {@link com.ibm.team.repository.service.internal.rdbmap.ColumnKind}.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Kind</em>' attribute.
     * @see com.ibm.team.repository.service.internal.rdbmap.ColumnKind
     * @see #setKind(ColumnKind)
     * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getColumnMap_Kind()
     * @model required="true"
     * @generated
     */
	ColumnKind getKind();

	/**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getKind <em>Kind</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Kind</em>' attribute.
     * @see com.ibm.team.repository.service.internal.rdbmap.ColumnKind
     * @see #getKind()
     * @generated
     */
	void setKind(ColumnKind value);

	/**
	 * Returns the value of the '<em><b>Parent</b></em>' reference.
	 * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getColumnMaps <em>Column Maps</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Parent</em>' reference.
	 * @see #setParent(AbstractORMap)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getColumnMap_Parent()
	 * @see com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getColumnMaps
	 * @model opposite="columnMaps" required="true"
	 * @generated
	 */
	AbstractORMap getParent();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getParent <em>Parent</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Parent</em>' reference.
	 * @see #getParent()
	 * @generated
	 */
	void setParent(AbstractORMap value);

	String getDbName();

	int getJdbcType();

	boolean isNullable();

	String computeFeaturePath();

	boolean isInlined();

} // ColumnMap
