/*
 * Pairs an auditable item with the state ID it has in one baseline. Both features are nullable
 * references with no separate set flags, so null is the unset value and eUnset just stores null
 * through the normal setters. Each setter calls checkMutable first, then passes the old and new
 * value to changed, and the reflective methods route to these setters and getters.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.BaselineMember;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>BaselineMember</em>: one auditable state in a baseline.
 */
public class BaselineMemberImpl extends HelperImpl implements BaselineMember {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("BaselineMember"); //$NON-NLS-1$
    private static final EStructuralFeature ITEM = RepositoryPackageImpl.feature(ECLASS, "item"); //$NON-NLS-1$
    private static final EStructuralFeature STATE_ID = RepositoryPackageImpl.feature(ECLASS, "stateId"); //$NON-NLS-1$

    /** Holds the item. */
    protected IAuditableHandle item;

    /** Holds the state id of the item in the baseline. */
    protected UUID stateId;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected BaselineMemberImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public IAuditableHandle getItem() { return item; }

    public void setItem(IAuditableHandle value) {
        checkMutable();
        // The old item is read as the second argument before the assignment in the third stores
        // the new one, because Java evaluates arguments left to right.
        changed(ITEM, item, item = value);
    }

    public UUID getStateId() { return stateId; }

    public void setStateId(UUID value) {
        checkMutable();
        changed(STATE_ID, stateId, stateId = value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM) return getItem();
        if (feature == STATE_ID) return getStateId();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM) { setItem((IAuditableHandle) newValue); return; }
        if (feature == STATE_ID) { setStateId((UUID) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM) return item != null;
        // With no set flag, setStateId(null) and eUnset leave the same state, and both make this
        // return false.
        if (feature == STATE_ID) return stateId != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM) { setItem(null); return; }
        // Goes through setStateId, so checkMutable applies to reflective unsets too.
        if (feature == STATE_ID) { setStateId(null); return; }
        super.eUnset(featureID);
    }
}
