/*
 * Implements ExportedItem, which holds one non-containing reference named item to any EObject.
 * getItem resolves a proxy lazily and replaces the stored field with the result, while
 * basicGetItem returns the stored value untouched. The reflective methods route feature ID 0 to
 * these accessors.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.ExportedItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ExportedItemImpl extends EObjectImpl implements ExportedItem {
	
	protected EObject item = null;

	
	protected ExportedItemImpl() {
		super();
	}

	
	protected EClass eStaticClass() {
		return ExportPackage.Literals.EXPORTED_ITEM;
	}

	
	public EObject getItem() {
		// If eResolveProxy cannot resolve the proxy, it returns it unchanged, so item stays the
		// same and no RESOLVE notification is sent.
		if (item != null && item.eIsProxy()) {
			InternalEObject oldItem = (InternalEObject)item;
			item = (EObject)eResolveProxy(oldItem);
			if (item != oldItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldItem, item));
			}
		}
		return item;
	}

	
	public EObject basicGetItem() {
		return item;
	}

	
	public void setItem(EObject newItem) {
		EObject oldItem = item;
		item = newItem;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldItem, item));
	}

	
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				// With resolve false, the stored proxy is returned without loading its target.
				if (resolve) return getItem();
				return basicGetItem();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setItem((EObject)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				// Unsetting stores null, so eIsSet then reports false; any non-null item counts as
				// set.
				setItem((EObject)null);
				return;
		}
		super.eUnset(featureID);
	}

	
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return item != null;
		}
		return super.eIsSet(featureID);
	}

}
