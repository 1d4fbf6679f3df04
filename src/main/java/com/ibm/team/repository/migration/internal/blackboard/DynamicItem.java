package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IDynamicItem;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Dynamic Item</b></em>'. <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.migration.internal.blackboard.DynamicItem#isCurrent <em>Current</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#getDynamicItem()
 * @model
 * @generated
 */
public interface DynamicItem extends DynamicItemHandle, IDynamicItem {
    /**
     * Old item state
     */
    public String CURRENT        = "blackboarditem.current";        //$NON-NLS-1$

    /**
     * Update the state of the dynamic item/
     * 
     * This is a modifier method for the '<em>Current</em>' attribute.
     * 
     * @param value
     *            The new current state.
     * @generated NOT
     */
    void setCurrent(boolean value);
} // DynamicItem
