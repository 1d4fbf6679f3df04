/*
 * Reports the outcome of fetching several items in three lists built on first use: the items read
 * in full, the handles of items not found, and the handles of items the caller may not read. The
 * lists hold references only, so adding an item does not take it from its own container. The
 * reflective methods route each of the three features to its list and the rest to ModelObjectImpl.
 * Replacing a list clears it and copies the new elements in, and a list counts as set only when it
 * has at least one element.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.FetchResult;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectEList;

/**
 * The implementation of the model object <em>FetchResult</em>: the outcome of fetching several items.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FetchResultImpl extends ModelObjectImpl implements FetchResult {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("FetchResult"); //$NON-NLS-1$
    private static final EStructuralFeature RETRIEVED_ITEMS = RepositoryPackageImpl.feature(ECLASS, "retrievedItems"); //$NON-NLS-1$
    private static final EStructuralFeature NOT_FOUND_ITEMS = RepositoryPackageImpl.feature(ECLASS, "notFoundItems"); //$NON-NLS-1$
    private static final EStructuralFeature PERMISSION_DENIED_ITEMS = RepositoryPackageImpl.feature(ECLASS, "permissionDeniedItems"); //$NON-NLS-1$

    /** Holds the fetched items, created on first use. */
    protected EList retrievedItems;

    /** Holds the handles of the items not found, created on first use. */
    protected EList notFoundItems;

    /** Holds the handles of the items that may not be read, created on first use. */
    protected EList permissionDeniedItems;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected FetchResultImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public List getRetrievedItems() {
        if (retrievedItems == null) {
            // A plain reference list, unlike a containment list, so retrieved items stay where
            // they are contained; it is typed to IItem here, while the two other lists are typed
            // to IItemHandle.
            retrievedItems = new EObjectEList(IItem.class, this, eClass().getFeatureID(RETRIEVED_ITEMS));
        }
        return retrievedItems;
    }

    public List getNotFoundItems() {
        if (notFoundItems == null) {
            notFoundItems = new EObjectEList(IItemHandle.class, this, eClass().getFeatureID(NOT_FOUND_ITEMS));
        }
        return notFoundItems;
    }

    public List getPermissionDeniedItems() {
        if (permissionDeniedItems == null) {
            permissionDeniedItems = new EObjectEList(IItemHandle.class, this, eClass().getFeatureID(PERMISSION_DENIED_ITEMS));
        }
        return permissionDeniedItems;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The feature id is relative to the runtime class, so it is resolved through eClass()
        // before the identity tests against the static features.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == RETRIEVED_ITEMS) return getRetrievedItems();
        if (feature == NOT_FOUND_ITEMS) return getNotFoundItems();
        if (feature == PERMISSION_DENIED_ITEMS) return getPermissionDeniedItems();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Clear first, then add all, so afterwards the list holds exactly the given elements in
        // their order; the list object itself is kept, so callers already holding it see the new
        // contents.
        if (feature == RETRIEVED_ITEMS) {
            getRetrievedItems().clear();
            getRetrievedItems().addAll((Collection) newValue);
            return;
        }
        if (feature == NOT_FOUND_ITEMS) {
            getNotFoundItems().clear();
            getNotFoundItems().addAll((Collection) newValue);
            return;
        }
        if (feature == PERMISSION_DENIED_ITEMS) {
            getPermissionDeniedItems().clear();
            getPermissionDeniedItems().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Example: two retrieved items and an empty not-found list give true for retrievedItems
        // and false for notFoundItems, the same answer as if notFoundItems had never been created.
        if (feature == RETRIEVED_ITEMS) return retrievedItems != null && !retrievedItems.isEmpty();
        if (feature == NOT_FOUND_ITEMS) return notFoundItems != null && !notFoundItems.isEmpty();
        if (feature == PERMISSION_DENIED_ITEMS) return permissionDeniedItems != null && !permissionDeniedItems.isEmpty();
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unsetting empties the list rather than dropping it, and creates it first if it was never
        // built.
        if (feature == RETRIEVED_ITEMS) { getRetrievedItems().clear(); return; }
        if (feature == NOT_FOUND_ITEMS) { getNotFoundItems().clear(); return; }
        if (feature == PERMISSION_DENIED_ITEMS) { getPermissionDeniedItems().clear(); return; }
        super.eUnset(featureID);
    }
}
