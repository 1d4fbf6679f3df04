package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Feature Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getKind <em>Kind</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getFeature <em>Feature</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent <em>Parent</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getFeatureMap()
 * @model
 * @generated
 */
public interface FeatureMap extends AbstractORMap {
	/**
	 * Returns the value of the '<em><b>Kind</b></em>' attribute.
	 * The literals are from the enumeration {@link com.ibm.team.repository.service.internal.rdbmap.FeatureKind}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Kind</em>' attribute.
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureKind
	 * @see #setKind(FeatureKind)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getFeatureMap_Kind()
	 * @model required="true"
	 * @generated
	 */
	FeatureKind getKind();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getKind <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Kind</em>' attribute.
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureKind
	 * @see #getKind()
	 * @generated
	 */
	void setKind(FeatureKind value);

	/**
	 * Returns the value of the '<em><b>Feature</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Feature</em>' reference.
	 * @see #setFeature(EStructuralFeature)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getFeatureMap_Feature()
	 * @model resolveProxies="true" required="true"
	 * @generated
	 */
	EStructuralFeature getFeature();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getFeature <em>Feature</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Feature</em>' reference.
	 * @see #getFeature()
	 * @generated
	 */
	void setFeature(EStructuralFeature value);

	/**
	 * Returns the value of the '<em><b>Parent</b></em>' reference.
	 * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getFeatureMaps <em>Feature Maps</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Parent</em>' reference.
	 * @see #setParent(AbstractORMap)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getFeatureMap_Parent()
	 * @see com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getFeatureMaps
	 * @model opposite="featureMaps" required="true"
	 * @generated
	 */
	AbstractORMap getParent();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent <em>Parent</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Parent</em>' reference.
	 * @see #getParent()
	 * @generated
	 */
	void setParent(AbstractORMap value);

	EClass getEReferenceType();

	boolean isMany();

	ColumnMap getReferenceDiscriminatorColumn();

	ColumnMap getFirstAttributeColumn();

	boolean isAbstractReferenceType();

	boolean isItemRef();

	boolean isHelperRef();

} // FeatureMap
