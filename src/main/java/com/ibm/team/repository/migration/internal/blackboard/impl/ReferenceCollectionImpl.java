/*
 * Implements the items reference of ReferenceCollection by hand, as a lazily built list exposed
 * through getItems and through the reflective eGet, eSet, eUnset and eIsSet switches. Feature id 0
 * in each switch is items, and any other id goes to EObjectImpl.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection;

import java.util.Collection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

public class ReferenceCollectionImpl extends EObjectImpl implements
		ReferenceCollection {
	/**
	 * Null until the first getItems call.
	 */
	protected EList items;

	protected ReferenceCollectionImpl() {
		super();
	}

	@Override
    protected EClass eStaticClass() {
		return BlackboardPackage.Literals.REFERENCE_COLLECTION;
	}

	public EList getItems() {
		if (items == null) {
			// The list is bound to this object with feature id 0 and holds EObjects without owning
			// them, which matches the non-containment reference declared in the package.
			items = new EObjectResolvingEList(EObject.class, this, 0);
		}
		return items;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// Replacing the list means clear, then addAll. newValue must be a Collection, or the
			// cast fails.
			getItems().clear();
			getItems().addAll((Collection<EObject>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			getItems().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			// Reports unset both when the list was never created and when it is empty, so after
			// eUnset's clear this returns false.
			return items != null && !items.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
