package com.ibm.team.repository.service.internal.rdbmap;

import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Table Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getTable <em>Table</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getDepth <em>Depth</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getTableMap()
 * @model
 * @generated
 */
public interface TableMap extends AbstractORMap {
    /**
	 * Returns the value of the '<em><b>Table</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Table</em>' reference.
	 * @see #setTable(Table)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getTableMap_Table()
	 * @generated
	 */
    Table getTable();

    /**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getTable <em>Table</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Table</em>' reference.
	 * @see #getTable()
	 * @generated
	 */
    void setTable(Table value);

    /**
	 * Returns the value of the '<em><b>Depth</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Depth</em>' attribute.
	 * @see #setDepth(int)
	 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getTableMap_Depth()
	 * @generated
	 */
    int getDepth();

    /**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getDepth <em>Depth</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Depth</em>' attribute.
	 * @see #getDepth()
	 * @generated
	 */
    void setDepth(int value);

    String getQualifiedName();

    String getDbName();
    
    List<TableMap> withAllChildTables(EClass eClass, boolean polymorphic);
    
    void collectAllChildTables(List tables);
    
    void collectChildTables(List tables);
    
    boolean isInheritanceHierarchy();
    ColumnMap getInheritanceDiscriminatorColumn();
    
    List getPrimaryKeyColumns();
    
    boolean isItem();
    boolean isHelperCollection();
    boolean isReferenceCollection();
} // TableMap
