package com.ibm.team.repository.migration.internal.export;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Exported Item</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.migration.internal.export.ExportedItem#getItem <em>Item</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.migration.internal.export.ExportPackage#getExportedItem()
 * @model
 * @generated
 */
public interface ExportedItem extends EObject {
	/**
	 * Returns the value of the '<em><b>Item</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Item</em>' containment reference.
	 * @see #setItem(EObject)
	 * @see com.ibm.team.repository.migration.internal.export.ExportPackage#getExportedItem_Item()
	 * @model containment="true"
	 * @generated
	 */
	EObject getItem();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.migration.internal.export.ExportedItem#getItem <em>Item</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Item</em>' containment reference.
	 * @see #getItem()
	 * @generated
	 */
	void setItem(EObject value);

} // ExportedItem
