/*
 * Adds a maximum contributor count to the license type description inherited from
 * LicenseTypeDTOImpl. The count is available through a typed getter and setter and through the
 * reflective feature methods, which handle only this feature and pass every other ID to the
 * superclass.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>ServerLicenseTypeDTO</em>: the description of the server license.
 */
public class ServerLicenseTypeDTOImpl extends LicenseTypeDTOImpl implements ServerLicenseTypeDTO {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ServerLicenseTypeDTO"); //$NON-NLS-1$
    private static final EStructuralFeature MAX_CONTRIBUTORS = RepositoryPackageImpl.feature(ECLASS, "maxContributors"); //$NON-NLS-1$

    /** Holds the maximum number of contributors. */
    protected int maxContributors;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ServerLicenseTypeDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public int getMaxContributors() { return maxContributors; }

    public void setMaxContributors(int value) {
        checkMutable();
        // The int is boxed with Integer.valueOf for changed; the old value is read before the
        // assignment in the argument list overwrites the field.
        changed(MAX_CONTRIBUTORS, Integer.valueOf(maxContributors), Integer.valueOf(maxContributors = value));
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == MAX_CONTRIBUTORS) return Integer.valueOf(getMaxContributors());
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // newValue must be an Integer; null fails on unboxing.
        if (feature == MAX_CONTRIBUTORS) { setMaxContributors(((Integer) newValue).intValue()); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Zero doubles as the unset value: after setMaxContributors(25) this returns true, and
        // after setMaxContributors(0) or eUnset it returns false.
        if (feature == MAX_CONTRIBUTORS) return maxContributors != 0;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == MAX_CONTRIBUTORS) { setMaxContributors(0); return; }
        super.eUnset(featureID);
    }
}
