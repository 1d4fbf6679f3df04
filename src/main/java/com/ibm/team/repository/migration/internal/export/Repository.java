package com.ibm.team.repository.migration.internal.export;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Repository</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.migration.internal.export.Repository#getPackages <em>Packages</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.migration.internal.export.ExportPackage#getRepository()
 * @model
 * @generated
 */
public interface Repository extends EObject {
	/**
	 * Returns the value of the '<em><b>Packages</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.repository.migration.internal.export.Package}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Packages</em>' containment reference list.
	 * @see com.ibm.team.repository.migration.internal.export.ExportPackage#getRepository_Packages()
	 * @model containment="true"
	 * @generated
	 */
	EList getPackages();

} // Repository
