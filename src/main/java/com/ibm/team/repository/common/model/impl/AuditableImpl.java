/*
 * Keeps four state ids that tie an auditable item's state to earlier states: the saved predecessor
 * and merge predecessor, and the state a working copy was made from and the state merged into it.
 * The setters call checkMutable and report each change. getPredecessorState and
 * getMergePredecessorState turn a stored id into a handle through the item type. initWorkingCopy
 * resets the working copy fields. The reflective accessors map feature IDs onto the typed methods
 * and hand any other ID to ManagedItemImpl.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>Auditable</em>: an item whose every saved state is kept.
 */
public abstract class AuditableImpl extends ManagedItemImpl implements Auditable {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("Auditable"); //$NON-NLS-1$
    private static final EStructuralFeature PREDECESSOR = RepositoryPackageImpl.feature(ECLASS, "predecessor"); //$NON-NLS-1$
    private static final EStructuralFeature MERGE_PREDECESSOR = RepositoryPackageImpl.feature(ECLASS, "mergePredecessor"); //$NON-NLS-1$
    private static final EStructuralFeature WORKING_COPY_PREDECESSOR = RepositoryPackageImpl.feature(ECLASS, "workingCopyPredecessor"); //$NON-NLS-1$
    private static final EStructuralFeature WORKING_COPY_MERGE_PREDECESSOR = RepositoryPackageImpl.feature(ECLASS, "workingCopyMergePredecessor"); //$NON-NLS-1$

    /** Holds the state id of the previous state. */
    protected UUID predecessor;

    /** Holds the state id of the merged state. */
    protected UUID mergePredecessor;

    /** Holds the state id this working copy was made from. */
    protected UUID workingCopyPredecessor;

    /** Holds the state id of the state merged into this working copy. */
    protected UUID workingCopyMergePredecessor;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected AuditableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public UUID getPredecessor() { return predecessor; }

    public void setPredecessor(UUID value) {
        checkMutable();
        // The old id is read in the argument list before the assignment runs, so changed gets the
        // old id and then the new id.
        changed(PREDECESSOR, predecessor, predecessor = value);
    }

    public UUID getMergePredecessor() { return mergePredecessor; }

    public void setMergePredecessor(UUID value) {
        checkMutable();
        changed(MERGE_PREDECESSOR, mergePredecessor, mergePredecessor = value);
    }

    public UUID getWorkingCopyPredecessor() { return workingCopyPredecessor; }

    public void setWorkingCopyPredecessor(UUID value) {
        checkMutable();
        changed(WORKING_COPY_PREDECESSOR, workingCopyPredecessor, workingCopyPredecessor = value);
    }

    public UUID getWorkingCopyMergePredecessor() { return workingCopyMergePredecessor; }

    public void setWorkingCopyMergePredecessor(UUID value) {
        checkMutable();
        changed(WORKING_COPY_MERGE_PREDECESSOR, workingCopyMergePredecessor, workingCopyMergePredecessor = value);
    }

    /**
     * An auditable is new until a working copy of a saved state is made of it.
     *
     * @return <code>true</code> if the item has no saved predecessor
     */
    public boolean isNewItem() {
        // Both ids must be null. A fresh item has neither, so it counts as new. Once
        // initWorkingCopy records, for example, state s1, the working copy predecessor is s1 and
        // this returns false, even though predecessor is still null.
        return getWorkingCopyPredecessor() == null && getPredecessor() == null;
    }

    public IAuditableHandle getPredecessorState() {
        return stateHandle(getPredecessor());
    }

    public IAuditableHandle getMergePredecessorState() {
        return stateHandle(getMergePredecessor());
    }

    private IAuditableHandle stateHandle(UUID stateId) {
        // A null id gives null instead of a handle. Otherwise the handle pairs this item's id with
        // the given state id, so it names one particular state of the same item.
        return stateId == null ? null : (IAuditableHandle) getItemType().createItemHandle(getItemId(), stateId);
    }

    @Override
    protected void initWorkingCopy(UUID predecessorStateId) {
        // The working copy records the state it came from and drops any merge id left from an
        // earlier copy. Both changes go through the setters, so the object must still be mutable
        // when this runs.
        setWorkingCopyPredecessor(predecessorStateId);
        setWorkingCopyMergePredecessor(null);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Feature IDs are resolved through eClass(), the runtime class, and compared by identity
        // with the features looked up from Auditable. The mapping therefore still holds in
        // subclasses where the same feature has another ID.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == PREDECESSOR) return getPredecessor();
        if (feature == MERGE_PREDECESSOR) return getMergePredecessor();
        if (feature == WORKING_COPY_PREDECESSOR) return getWorkingCopyPredecessor();
        if (feature == WORKING_COPY_MERGE_PREDECESSOR) return getWorkingCopyMergePredecessor();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == PREDECESSOR) { setPredecessor((UUID) newValue); return; }
        if (feature == MERGE_PREDECESSOR) { setMergePredecessor((UUID) newValue); return; }
        if (feature == WORKING_COPY_PREDECESSOR) { setWorkingCopyPredecessor((UUID) newValue); return; }
        if (feature == WORKING_COPY_MERGE_PREDECESSOR) { setWorkingCopyMergePredecessor((UUID) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == PREDECESSOR) return predecessor != null;
        if (feature == MERGE_PREDECESSOR) return mergePredecessor != null;
        if (feature == WORKING_COPY_PREDECESSOR) return workingCopyPredecessor != null;
        if (feature == WORKING_COPY_MERGE_PREDECESSOR) return workingCopyMergePredecessor != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unsetting means setting null through the setter, so it passes checkMutable and is
        // reported like any other change; eIsSet then returns false.
        if (feature == PREDECESSOR) { setPredecessor(null); return; }
        if (feature == MERGE_PREDECESSOR) { setMergePredecessor(null); return; }
        if (feature == WORKING_COPY_PREDECESSOR) { setWorkingCopyPredecessor(null); return; }
        if (feature == WORKING_COPY_MERGE_PREDECESSOR) { setWorkingCopyMergePredecessor(null); return; }
        super.eUnset(featureID);
    }
}
