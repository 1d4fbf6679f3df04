/*
 * Implements Repository as the owner of a list of Package objects, held in a containment list
 * created on first use. Feature ID 0 is the only feature this class handles reflectively; other
 * IDs pass to EObjectImpl.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.Repository;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class RepositoryImpl extends EObjectImpl implements Repository {
	
	protected EList packages = null;

	
	protected RepositoryImpl() {
		super();
	}

	
	protected EClass eStaticClass() {
		return ExportPackage.Literals.REPOSITORY;
	}

	
	public EList getPackages() {
		if (packages == null) {
			// The list is bound to this object and feature ID 0, so adding a package makes this
			// repository its container.
			packages = new EObjectContainmentEList(com.ibm.team.repository.migration.internal.export.Package.class, this, 0);
		}
		return packages;
	}

	
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				// Runs when a contained package is being detached, for example when it moves under
				// another container; basicRemove drops it from the list without calling back into
				// the package.
				return ((InternalEList)getPackages()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getPackages();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getPackages().clear();
				getPackages().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getPackages().clear();
				return;
		}
		super.eUnset(featureID);
	}

	
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				// An empty list counts as unset, whether it was never created or was cleared.
				return packages != null && !packages.isEmpty();
		}
		return super.eIsSet(featureID);
	}

}
