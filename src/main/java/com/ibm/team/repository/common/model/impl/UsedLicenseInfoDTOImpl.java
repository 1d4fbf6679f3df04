/*
 * Reports license use on the server as a list of floating license leases held by containment. The
 * list is built on first access. The reflective methods compare the looked-up feature directly
 * instead of through a local variable, expose the list as a single many-valued feature and pass
 * every other ID to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.LicenseLeaseDTO;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * The implementation of the model object <em>UsedLicenseInfoDTO</em>: the usage of the licenses of the server.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UsedLicenseInfoDTOImpl extends ModelObjectImpl implements UsedLicenseInfoDTO {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("UsedLicenseInfoDTO"); //$NON-NLS-1$
    private static final EStructuralFeature LEASES = RepositoryPackageImpl.feature(ECLASS, "leases"); //$NON-NLS-1$

    /** Holds the floating license leases, created on first use. */
    protected EList leases;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected UsedLicenseInfoDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public List getLeases() {
        if (leases == null) {
            // A containment list: each added LicenseLeaseDTO gets this object as its container,
            // and one already contained elsewhere is moved here.
            leases = new EObjectContainmentEList(LicenseLeaseDTO.class, this, eClass().getFeatureID(LEASES));
        }
        return leases;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        if (eClass().getEStructuralFeature(featureID) == LEASES) return getLeases();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        if (eClass().getEStructuralFeature(featureID) == LEASES) {
            // Replaces the contents rather than appending to them; newValue must be a Collection.
            getLeases().clear();
            getLeases().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Null and empty both count as unset, and the check does not create the list.
        if (eClass().getEStructuralFeature(featureID) == LEASES) return leases != null && !leases.isEmpty();
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        // Leaves an empty list behind, creating it if needed.
        if (eClass().getEStructuralFeature(featureID) == LEASES) { getLeases().clear(); return; }
        super.eUnset(featureID);
    }
}
