/*
 * Adds a predecessor state ID to managed items and uses it to decide whether an item is new: a
 * null predecessor marks an initial state. initWorkingCopy records the state a working copy was
 * made from by calling setPredecessor, so the usual checkMutable and changed steps apply. The
 * reflective methods expose the same field as one feature.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.SimpleItem;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>SimpleItem</em>: an item of which only the current state is kept.
 */
public abstract class SimpleItemImpl extends ManagedItemImpl implements SimpleItem {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("SimpleItem"); //$NON-NLS-1$
    private static final EStructuralFeature PREDECESSOR = RepositoryPackageImpl.feature(ECLASS, "predecessor"); //$NON-NLS-1$

    /** Holds the state id the working copy was made from. */
    protected UUID predecessor;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected SimpleItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public UUID getPredecessor() { return predecessor; }

    public void setPredecessor(UUID value) {
        checkMutable();
        changed(PREDECESSOR, predecessor, predecessor = value);
    }

    /**
     * New and initial state use the same test here; both return true exactly when no predecessor
     * is recorded.
     */
    public boolean isNewItem() {
        return isInitialState();
    }

    public boolean isInitialState() {
        return getPredecessor() == null;
    }

    @Override
    protected void initWorkingCopy(UUID predecessorStateId) {
        // Passing null keeps the copy counted as new; passing a state ID makes isNewItem return
        // false from then on.
        setPredecessor(predecessorStateId);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == PREDECESSOR) return getPredecessor();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == PREDECESSOR) { setPredecessor((UUID) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Only a non-null predecessor counts as set, which matches isInitialState.
        if (feature == PREDECESSOR) return predecessor != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unsetting the predecessor makes the item report itself as new again.
        if (feature == PREDECESSOR) { setPredecessor(null); return; }
        super.eUnset(featureID);
    }
}
