/*
 * Abstract base for value objects that carry an internal id, a UUID that stays null until it is
 * set. The setter calls checkMutable before storing the id and passes the old and new values to
 * changed. The reflective methods route internalId to the accessors and pass every other feature
 * to ModelObjectImpl.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>Helper</em>: a value object owned by an item.
 */
public abstract class HelperImpl extends ModelObjectImpl implements Helper {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("Helper"); //$NON-NLS-1$
    private static final EStructuralFeature INTERNAL_ID = RepositoryPackageImpl.feature(ECLASS, "internalId"); //$NON-NLS-1$

    /** Holds the id of this helper within its item. */
    protected UUID internalId;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected HelperImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public UUID getInternalId() { return internalId; }

    public void setInternalId(UUID value) {
        checkMutable();
        // The first internalId argument is read before the assignment in the third, so changed
        // sees the previous id, for example null on the first set.
        changed(INTERNAL_ID, internalId, internalId = value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == INTERNAL_ID) return getInternalId();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == INTERNAL_ID) { setInternalId((UUID) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // A null id counts as unset, and eUnset stores null, so an unset id and one never set look
        // the same.
        if (feature == INTERNAL_ID) return internalId != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == INTERNAL_ID) { setInternalId(null); return; }
        super.eUnset(featureID);
    }
}
