/*
 * Wraps a single external user found by id, held in one reference that may be null. Whenever the
 * reference changes, the setter passes both the old and the new user to contain, then reports the
 * change. The reflective methods route the externaluser feature to the accessors and the rest to
 * ModelObjectImpl.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.model.FetchUserDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>FetchUserDTO</em>: the external user found by id.
 */
public class FetchUserDTOImpl extends ModelObjectImpl implements FetchUserDTO {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("FetchUserDTO"); //$NON-NLS-1$
    private static final EStructuralFeature EXTERNALUSER = RepositoryPackageImpl.feature(ECLASS, "externaluser"); //$NON-NLS-1$

    /** Holds the user, or <code>null</code>. */
    protected IExternalUser externaluser;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected FetchUserDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public IExternalUser getExternaluser() { return externaluser; }

    public void setExternaluser(IExternalUser value) {
        checkMutable();
        // The old value is kept before the field is overwritten, because both contain and changed
        // need it; setting the same user again skips contain but still calls changed with equal
        // values.
        IExternalUser old = externaluser;
        if (old != value) {
            contain(EXTERNALUSER, old, value);
        }
        externaluser = value;
        changed(EXTERNALUSER, old, value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == EXTERNALUSER) return getExternaluser();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == EXTERNALUSER) { setExternaluser((IExternalUser) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // A null user means unset. eUnset goes through the setter with null, so contain and
        // changed run as they do for any other change.
        if (feature == EXTERNALUSER) return externaluser != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == EXTERNALUSER) { setExternaluser(null); return; }
        super.eUnset(featureID);
    }
}
