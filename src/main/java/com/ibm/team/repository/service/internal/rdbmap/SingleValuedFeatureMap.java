package com.ibm.team.repository.service.internal.rdbmap;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Single Valued Feature Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSingleValuedFeatureMap()
 * @model
 * @generated
 */
public interface SingleValuedFeatureMap extends FeatureMap {
} // SingleValuedFeatureMap
