package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Dynamic Item Handle</b></em>'. <!--
 * end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle#getItemId <em>Item Id</em>}</li>
 * <li>{@link com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle#getStateId <em>State Id</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#getDynamicItemHandle()
 * @model
 * @generated
 */
public interface DynamicItemHandle extends DynamicElement, IDynamicItemHandle {
    /**
     * Old item id
     */
    public String ITEM_ID = "blackboarditem.itemId";             //$NON-NLS-1$
    /**
     * Old state id
     */
    public String STATE_ID = "blackboarditem.stateId";           //$NON-NLS-1$

    /**
     * Update the item id of the dynamic element, as known by the old repository
     * 
     * This is a modifier method for the '<em>Item Id</em>' attribute.
     * 
     * @param value
     *            The new item id
     * @generated NOT
     */
    void setItemId(UUID value);

    /**
     * Update the state id of the dynamic element, as known by the old repository
     * 
     * This is a modifier method for the '<em>State Id</em>' attribute.
     * 
     * @param value
     *            The new state id.
     * @generated NOT
     */
    void setStateId(UUID value);
} // DynamicItemHandle
