package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Map Element</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getMapElement()
 * @model abstract="true"
 * @generated
 */
public interface MapElement extends EObject {
	void appendFeaturePathSegment(StringBuffer strbuf);

	void appendFeaturePathFull(StringBuffer strbuf);

} // MapElement
