package com.ibm.team.repository.migration.internal.blackboard;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Reference Collection</b></em>'. <!--
 * end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection#getItems <em>Items</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#getReferenceCollection()
 * @model
 * @generated
 */
public interface ReferenceCollection extends EObject {
    /**
     * Returns the value of the '<em><b>Items</b></em>' containment reference list. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the value of the '<em>Items</em>' containment reference list.
     * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#getReferenceCollection_Items()
     * @model containment="true"
     * @generated
     */
    EList getItems();

} // ReferenceCollection
