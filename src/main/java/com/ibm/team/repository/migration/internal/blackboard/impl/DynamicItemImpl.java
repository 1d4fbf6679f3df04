/*
 * Extends the item handle with a current flag, kept as a boolean property under its own key, and
 * binds instances to the DynamicItem metaclass.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;

import org.eclipse.emf.ecore.EClass;

public class DynamicItemImpl extends DynamicItemHandleImpl implements 
		DynamicItem {
	protected DynamicItemImpl() {
		super();
	}

	@Override
    protected EClass eStaticClass() {
		return BlackboardPackage.Literals.DYNAMIC_ITEM;
	}

	public boolean isCurrent() {
		// Reads through the inherited getBoolean, so the result for an unset flag depends on that
		// method.
		return this.getBoolean("blackboarditem.current"); //$NON-NLS-1$
	}

	public void setCurrent(boolean isCurrent) {
		this.setBoolean("blackboarditem.current", isCurrent); //$NON-NLS-1$
	}
}
