package com.ibm.team.repository.migration.internal.export;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Exported Auditable</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.migration.internal.export.ExportedAuditable#isCurrent <em>Current</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.migration.internal.export.ExportPackage#getExportedAuditable()
 * @model
 * @generated
 */
public interface ExportedAuditable extends ExportedItem {
	/**
	 * Returns the value of the '<em><b>Current</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Current</em>' attribute.
	 * @see #isSetCurrent()
	 * @see #unsetCurrent()
	 * @see #setCurrent(boolean)
	 * @see com.ibm.team.repository.migration.internal.export.ExportPackage#getExportedAuditable_Current()
	 * @model unsettable="true"
	 * @generated
	 */
	boolean isCurrent();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.migration.internal.export.ExportedAuditable#isCurrent <em>Current</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Current</em>' attribute.
	 * @see #isSetCurrent()
	 * @see #unsetCurrent()
	 * @see #isCurrent()
	 * @generated
	 */
	void setCurrent(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.migration.internal.export.ExportedAuditable#isCurrent <em>Current</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCurrent()
	 * @see #isCurrent()
	 * @see #setCurrent(boolean)
	 * @generated
	 */
	void unsetCurrent();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.migration.internal.export.ExportedAuditable#isCurrent <em>Current</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Current</em>' attribute is set.
	 * @see #unsetCurrent()
	 * @see #isCurrent()
	 * @see #setCurrent(boolean)
	 * @generated
	 */
	boolean isSetCurrent();

} // ExportedAuditable
