package com.ibm.team.repository.service.internal.rdbmap;

import com.ibm.team.repository.service.internal.rdbmodel.Schema;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Schema Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getEPackage <em>EPackage</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getSchema <em>Schema</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getRoots <em>Roots</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSchemaMap()
 * @model
 * @generated
 */
public interface SchemaMap extends MapElement {
    /**
	 * Returns the value of the '<em><b>EPackage</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>EPackage</em>' reference.
	 * @see #setEPackage(EPackage)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSchemaMap_EPackage()
	 * @generated
	 */
    EPackage getEPackage();

    /**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getEPackage <em>EPackage</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>EPackage</em>' reference.
	 * @see #getEPackage()
	 * @generated
	 */
    void setEPackage(EPackage value);

    /**
	 * Returns the value of the '<em><b>Schema</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Schema</em>' reference.
	 * @see #setSchema(Schema)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSchemaMap_Schema()
	 * @generated
	 */
    Schema getSchema();

    /**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.SchemaMap#getSchema <em>Schema</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Schema</em>' reference.
	 * @see #getSchema()
	 * @generated
	 */
    void setSchema(Schema value);

    /**
	 * Returns the value of the '<em><b>Roots</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.service.internal.rdbmap.ItemTableMap}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Roots</em>' reference list.
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSchemaMap_Roots()
	 * @model
	 * @generated
	 */
    EList<ItemTableMap> getRoots();

    String getDbName();
    
    ItemTableMap getTableMap(EClass eClass);
} // SchemaMap
