/*
 * Holds one optional string, implementationClassName, as an EMF object, and records whether it has
 * been set apart from its value, so an explicit null differs from never set. The typed accessors
 * update the value and a bit in ALL_FLAGS and notify listeners when required; the reflective eGet,
 * eSet, eUnset and eIsSet map feature ID 0 to those accessors and pass every other ID to
 * EObjectImpl.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ExtensionServiceDTOImpl extends EObjectImpl implements ExtensionServiceDTO {
		/**
		 * Bit set of "has been set" markers; only bit 0, for implementationClassName, is used
		 * here.
		 */
		protected int ALL_FLAGS = 0;

	protected static final String IMPLEMENTATION_CLASS_NAME_EDEFAULT = null;

	protected String implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;

		protected static final int IMPLEMENTATION_CLASS_NAME_ESETFLAG = 1 << 0;

	protected ExtensionServiceDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.EXTENSION_SERVICE_DTO;
	}

	public String getImplementationClassName() {
		return implementationClassName;
	}

	/**
	 * Marks the feature as set even when the new value is null; the old set-state is read before
	 * the bit changes, and its negation tells listeners whether this call moved the feature from
	 * unset to set.
	 */
	public void setImplementationClassName(String newImplementationClassName) {
		String oldImplementationClassName = implementationClassName;
		implementationClassName = newImplementationClassName;
		boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= IMPLEMENTATION_CLASS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldImplementationClassName, implementationClassName, !oldImplementationClassNameESet));
	}

	/**
	 * Restores the null default and clears the bit; the notification's last argument is true only
	 * if the feature had been set, meaning the call changed its set-state.
	 */
	public void unsetImplementationClassName() {
		String oldImplementationClassName = implementationClassName;
		boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
		implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;
		ALL_FLAGS &= ~IMPLEMENTATION_CLASS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldImplementationClassName, IMPLEMENTATION_CLASS_NAME_EDEFAULT, oldImplementationClassNameESet));
	}

	public boolean isSetImplementationClassName() {
		if ((ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0) return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getImplementationClassName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// A value of ID 0 that is not a String throws ClassCastException before any state
				// changes.
				setImplementationClassName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetImplementationClassName();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetImplementationClassName();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (implementationClassName: ");
		// Tests the flag, not the value, so a null that was set prints "null" while an unset field
		// prints "<unset>", as in "(implementationClassName: <unset>)" for a new object.
		if ((ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0) result.append(implementationClassName); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ExtensionServiceDTOImpl
