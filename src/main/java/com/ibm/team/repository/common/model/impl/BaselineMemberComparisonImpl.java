/*
 * Records one item together with its state IDs in the earlier and the later baseline, as an
 * element of a baseline comparison's changed list. Each state ID has its own set flag, so an
 * explicitly set null differs from a value never set. The item reference has no flag and counts as
 * set only when it is non-null. Each setter and unsetter calls checkMutable before changing a
 * field, then passes the old and new value to changed. The reflective eGet, eSet, eIsSet and
 * eUnset route to these same methods.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.BaselineMemberComparison;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>BaselineMemberComparison</em>: the states of one item in two baselines.
 */
public class BaselineMemberComparisonImpl extends ModelObjectImpl implements BaselineMemberComparison {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("BaselineMemberComparison"); //$NON-NLS-1$
    private static final EStructuralFeature ITEM = RepositoryPackageImpl.feature(ECLASS, "item"); //$NON-NLS-1$
    private static final EStructuralFeature PRIOR_STATE_ID = RepositoryPackageImpl.feature(ECLASS, "priorStateId"); //$NON-NLS-1$
    private static final EStructuralFeature AFTER_STATE_ID = RepositoryPackageImpl.feature(ECLASS, "afterStateId"); //$NON-NLS-1$

    /** Holds the item. */
    protected IAuditableHandle item;

    /** Holds the state in the earlier baseline. */
    protected UUID priorStateId;

    /** Whether the state in the earlier baseline is set. */
    protected boolean priorStateIdESet;

    /** Holds the state in the later baseline. */
    protected UUID afterStateId;

    /** Whether the state in the later baseline is set. */
    protected boolean afterStateIdESet;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected BaselineMemberComparisonImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public IAuditableHandle getItem() { return item; }

    public void setItem(IAuditableHandle value) {
        checkMutable();
        // Java evaluates arguments left to right, so the second argument reads the old item before
        // the assignment in the third stores the new one.
        changed(ITEM, item, item = value);
    }

    public UUID getPriorStateId() { return priorStateId; }

    public void setPriorStateId(UUID value) {
        checkMutable();
        // The flag is raised even when value is null, so setPriorStateId(null) leaves
        // isSetPriorStateId true with a null ID; only unsetPriorStateId clears it. The flag
        // changes before changed runs, so any code changed reaches already sees it.
        priorStateIdESet = true;
        changed(PRIOR_STATE_ID, priorStateId, priorStateId = value);
    }

    public boolean isSetPriorStateId() { return priorStateIdESet; }

    public void unsetPriorStateId() {
        checkMutable();
        priorStateIdESet = false;
        // Clears both the flag and the value. Afterwards eIsSet reports false, whereas after
        // setPriorStateId(null) it reports true.
        changed(PRIOR_STATE_ID, priorStateId, priorStateId = null);
    }

    public UUID getAfterStateId() { return afterStateId; }

    public void setAfterStateId(UUID value) {
        checkMutable();
        afterStateIdESet = true;
        changed(AFTER_STATE_ID, afterStateId, afterStateId = value);
    }

    public boolean isSetAfterStateId() { return afterStateIdESet; }

    public void unsetAfterStateId() {
        checkMutable();
        afterStateIdESet = false;
        changed(AFTER_STATE_ID, afterStateId, afterStateId = null);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM) return getItem();
        if (feature == PRIOR_STATE_ID) return getPriorStateId();
        if (feature == AFTER_STATE_ID) return getAfterStateId();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Casts directly, so a value of the wrong type throws ClassCastException before
        // checkMutable or any field is touched.
        if (feature == ITEM) { setItem((IAuditableHandle) newValue); return; }
        if (feature == PRIOR_STATE_ID) { setPriorStateId((UUID) newValue); return; }
        if (feature == AFTER_STATE_ID) { setAfterStateId((UUID) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // The item has no set flag, so null means unset. The two state IDs answer from their flags
        // instead, whatever their values.
        if (feature == ITEM) return item != null;
        if (feature == PRIOR_STATE_ID) return priorStateIdESet;
        if (feature == AFTER_STATE_ID) return afterStateIdESet;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unsetting the item is the same as setting it to null, so the reflective path still
        // passes through checkMutable.
        if (feature == ITEM) { setItem(null); return; }
        if (feature == PRIOR_STATE_ID) { unsetPriorStateId(); return; }
        if (feature == AFTER_STATE_ID) { unsetAfterStateId(); return; }
        super.eUnset(featureID);
    }
}
