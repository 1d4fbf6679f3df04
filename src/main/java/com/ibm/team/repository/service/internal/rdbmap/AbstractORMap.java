package com.ibm.team.repository.service.internal.rdbmap;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Abstract OR Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getSubclassContributions <em>Subclass Contributions</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getFeatureMaps <em>Feature Maps</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getColumnMaps <em>Column Maps</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getAbstractORMap()
 * @model abstract="true"
 * @generated
 */
public interface AbstractORMap extends MapElement {
	/**
	 * Returns the value of the '<em><b>Subclass Contributions</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap}.
	 * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getParent <em>Parent</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Subclass Contributions</em>' reference list.
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getAbstractORMap_SubclassContributions()
	 * @see com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getParent
	 * @model opposite="parent"
	 * @generated
	 */
	EList<SubclassContributionMap> getSubclassContributions();

	/**
	 * Returns the value of the '<em><b>Feature Maps</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap}.
	 * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent <em>Parent</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Feature Maps</em>' reference list.
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getAbstractORMap_FeatureMaps()
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent
	 * @model opposite="parent"
	 * @generated
	 */
	EList<FeatureMap> getFeatureMaps();

	/**
	 * Returns the value of the '<em><b>Column Maps</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap}.
	 * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getParent <em>Parent</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Column Maps</em>' reference list.
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getAbstractORMap_ColumnMaps()
	 * @see com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getParent
	 * @model opposite="parent"
	 * @generated
	 */
	EList<ColumnMap> getColumnMaps();

	FeatureMap getFeatureMap(EStructuralFeature eSF);

	FeatureMap primGetFeatureMap(EStructuralFeature eSF);

	String computeFeaturePath();

	ColumnMap findColumnByKind(int kind);

	List getFeatureMaps(EClass eFromClass);

	boolean isInlined();

	abstract boolean isRequiredInTable();

	TableMap getTableMap();

	boolean ownsTable();

} // AbstractORMap
