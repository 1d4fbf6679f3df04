/*
 * Implements ExportedAuditable as an ExportedItem with an unsettable boolean current flag. The
 * field holds the value, and currentESet records whether it was explicitly set, so a false set by
 * a caller differs from the default. The reflective eGet, eSet, eUnset and eIsSet handle feature
 * ID 1 and pass every other ID, including item at 0, to ExportedItemImpl.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ExportedAuditableImpl extends ExportedItemImpl implements ExportedAuditable {
	
	protected static final boolean CURRENT_EDEFAULT = false;

	
	protected boolean current = CURRENT_EDEFAULT;

	
	protected boolean currentESet = false;

	
	protected ExportedAuditableImpl() {
		super();
	}

	
	protected EClass eStaticClass() {
		return ExportPackage.Literals.EXPORTED_AUDITABLE;
	}

	
	public boolean isCurrent() {
		return current;
	}

	
	public void setCurrent(boolean newCurrent) {
		boolean oldCurrent = current;
		current = newCurrent;
		boolean oldCurrentESet = currentESet;
		// Any set marks the flag as set, even to the default. setCurrent(false) on a fresh object
		// leaves current false but makes isSetCurrent true, and toString then prints false instead
		// of <unset>.
		currentESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldCurrent, this.current, !oldCurrentESet));
	}

	
	public void unsetCurrent() {
		boolean oldCurrent = current;
		boolean oldCurrentESet = currentESet;
		// Unsetting restores the default false and clears the set flag; the notification reports
		// whether the feature was set before.
		this.current = CURRENT_EDEFAULT;
		currentESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldCurrent, CURRENT_EDEFAULT, oldCurrentESet));
	}

	
	public boolean isSetCurrent() {
		return currentESet;
	}

	
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 1:
				return isCurrent() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 1:
				setCurrent(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	
	public void eUnset(int featureID) {
		switch (featureID) {
			case 1:
				unsetCurrent();
				return;
		}
		super.eUnset(featureID);
	}

	
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 1:
				return isSetCurrent();
		}
		return super.eIsSet(featureID);
	}

	
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (current: ");
		if (currentESet) result.append(current); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
