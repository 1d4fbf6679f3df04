/*
 * Models the result of comparing two baselines as four lists: added, removed, identical and
 * changed items. Each getter creates its list on first use, so the fields stay null until
 * something reads or writes them. The reflective eGet, eSet and eUnset all go through those
 * getters. eIsSet reads the fields directly, so asking whether a feature is set never creates a
 * list. The first three lists hold IAuditableHandle references, while the changed list contains
 * BaselineMemberComparison objects owned by this comparison.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.BaselineComparison;
import com.ibm.team.repository.common.model.BaselineMemberComparison;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectEList;

/**
 * The implementation of the model object <em>BaselineComparison</em>: the difference between two baselines.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BaselineComparisonImpl extends ModelObjectImpl implements BaselineComparison {

    // Static fields initialise in textual order, so this class is resolved before the four feature
    // lookups below, which all read it.
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("BaselineComparison"); //$NON-NLS-1$
    private static final EStructuralFeature ADDED_ITEMS = RepositoryPackageImpl.feature(ECLASS, "addedItems"); //$NON-NLS-1$
    private static final EStructuralFeature REMOVED_ITEMS = RepositoryPackageImpl.feature(ECLASS, "removedItems"); //$NON-NLS-1$
    private static final EStructuralFeature IDENTICAL_ITEMS = RepositoryPackageImpl.feature(ECLASS, "identicalItems"); //$NON-NLS-1$
    private static final EStructuralFeature CHANGED_ITEMS = RepositoryPackageImpl.feature(ECLASS, "changedItems"); //$NON-NLS-1$

    /** Holds the items only in the later baseline, created on first use. */
    protected EList addedItems;

    /** Holds the items only in the earlier baseline, created on first use. */
    protected EList removedItems;

    /** Holds the items in the same state in both, created on first use. */
    protected EList identicalItems;

    /** Holds the items in different states, created on first use. */
    protected EList changedItems;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected BaselineComparisonImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public List getAddedItems() {
        if (addedItems == null) {
            // A plain reference list. The feature ID given here is the one the list reports in its
            // notifications, so it must be the ID of ADDED_ITEMS.
            addedItems = new EObjectEList(IAuditableHandle.class, this, eClass().getFeatureID(ADDED_ITEMS));
        }
        return addedItems;
    }

    public List getRemovedItems() {
        if (removedItems == null) {
            removedItems = new EObjectEList(IAuditableHandle.class, this, eClass().getFeatureID(REMOVED_ITEMS));
        }
        return removedItems;
    }

    public List getIdenticalItems() {
        if (identicalItems == null) {
            identicalItems = new EObjectEList(IAuditableHandle.class, this, eClass().getFeatureID(IDENTICAL_ITEMS));
        }
        return identicalItems;
    }

    public List getChangedItems() {
        if (changedItems == null) {
            // Unlike the other three, this is an EMF containment list: adding a
            // BaselineMemberComparison makes this comparison its container and removes it from any
            // previous one.
            changedItems = new EObjectContainmentEList(BaselineMemberComparison.class, this, eClass().getFeatureID(CHANGED_ITEMS));
        }
        return changedItems;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Features are matched by identity against the constants resolved at class load. resolve
        // and coreType are ignored for these four, and any other ID falls through to
        // ModelObjectImpl.
        if (feature == ADDED_ITEMS) return getAddedItems();
        if (feature == REMOVED_ITEMS) return getRemovedItems();
        if (feature == IDENTICAL_ITEMS) return getIdenticalItems();
        if (feature == CHANGED_ITEMS) return getChangedItems();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ADDED_ITEMS) {
            // Replaces the whole list by clearing it and then adding the new elements. The cast is
            // evaluated after the clear, so a value that is not a Collection leaves the list empty
            // and then throws ClassCastException.
            getAddedItems().clear();
            getAddedItems().addAll((Collection) newValue);
            return;
        }
        if (feature == REMOVED_ITEMS) {
            getRemovedItems().clear();
            getRemovedItems().addAll((Collection) newValue);
            return;
        }
        if (feature == IDENTICAL_ITEMS) {
            getIdenticalItems().clear();
            getIdenticalItems().addAll((Collection) newValue);
            return;
        }
        if (feature == CHANGED_ITEMS) {
            getChangedItems().clear();
            getChangedItems().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // A null field and an empty list both count as unset, so setting a list to empty cannot be
        // told apart from never touching it.
        if (feature == ADDED_ITEMS) return addedItems != null && !addedItems.isEmpty();
        if (feature == REMOVED_ITEMS) return removedItems != null && !removedItems.isEmpty();
        if (feature == IDENTICAL_ITEMS) return identicalItems != null && !identicalItems.isEmpty();
        if (feature == CHANGED_ITEMS) return changedItems != null && !changedItems.isEmpty();
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Goes through the getter, so unsetting a list that was never read creates it, empty.
        if (feature == ADDED_ITEMS) { getAddedItems().clear(); return; }
        if (feature == REMOVED_ITEMS) { getRemovedItems().clear(); return; }
        if (feature == IDENTICAL_ITEMS) { getIdenticalItems().clear(); return; }
        if (feature == CHANGED_ITEMS) { getChangedItems().clear(); return; }
        super.eUnset(featureID);
    }
}
