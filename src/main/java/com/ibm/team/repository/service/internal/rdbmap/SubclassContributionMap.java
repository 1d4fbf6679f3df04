package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Subclass Contribution Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getSubClass <em>Sub Class</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getParent <em>Parent</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSubclassContributionMap()
 * @model
 * @generated
 */
public interface SubclassContributionMap extends AbstractORMap {
    /**
	 * Returns the value of the '<em><b>Sub Class</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Sub Class</em>' reference.
	 * @see #setSubClass(EClass)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSubclassContributionMap_SubClass()
	 * @generated
	 */
    EClass getSubClass();

    /**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getSubClass <em>Sub Class</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Sub Class</em>' reference.
	 * @see #getSubClass()
	 * @generated
	 */
    void setSubClass(EClass value);

    /**
	 * Returns the value of the '<em><b>Parent</b></em>' container reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Parent</em>' container reference.
	 * @see #setParent(AbstractORMap)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSubclassContributionMap_Parent()
	 * @generated
	 */
    AbstractORMap getParent();

    /**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getParent <em>Parent</em>}' container reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Parent</em>' container reference.
	 * @see #getParent()
	 * @generated
	 */
    void setParent(AbstractORMap value);

} // SubclassContributionMap
