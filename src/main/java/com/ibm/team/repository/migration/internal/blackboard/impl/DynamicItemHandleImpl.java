/*
 * Adds item and state UUIDs to the dynamic element, stored as UUID properties under fixed keys,
 * and a toString that prints all four identifying values on one line.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;

import org.eclipse.emf.ecore.EClass;

public class DynamicItemHandleImpl extends DynamicElementImpl implements
		DynamicItemHandle {
	protected DynamicItemHandleImpl() {
		super();
	}

	@Override
    protected EClass eStaticClass() {
		return BlackboardPackage.Literals.DYNAMIC_ITEM_HANDLE;
	}

	public UUID getItemId() {
		return getUUID("blackboarditem.itemId"); //$NON-NLS-1$
	}

	public UUID getStateId() {
		return getUUID("blackboarditem.stateId"); //$NON-NLS-1$
	}

	public void setItemId(UUID itemId) {
		this.setUUID("blackboarditem.itemId", itemId); //$NON-NLS-1$
	}

	public void setStateId(UUID stateId) {
		this.setUUID("blackboarditem.stateId", stateId); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		// A state-id lookup that throws PropertyNotFoundException prints as stateId=null. The
		// other three reads sit outside the try, so their exceptions reach the caller.
		UUID stateUUID;
		try {
			stateUUID = getStateId();
		} catch (PropertyNotFoundException e) {
			stateUUID = null;
		}
		return String.format("itemId=%s stateId=%s nsURI=%s typeName=%s", getItemId(), stateUUID, getNamespaceURI(), getTypeName()); //$NON-NLS-1$
	}
}
