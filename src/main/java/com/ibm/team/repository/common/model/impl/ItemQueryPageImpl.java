/*
 * Holds one page of an item query's results: the handles found, kept in a reference list built on
 * first use, added to what QueryPageImpl keeps. The reflective methods route itemHandles to the
 * list and pass other features to QueryPageImpl. handlesAsArray gives the same handles as an
 * array.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.ItemQueryPage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectEList;

/**
 * The implementation of the model object <em>ItemQueryPage</em>: one page of item query results.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ItemQueryPageImpl extends QueryPageImpl implements ItemQueryPage {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ItemQueryPage"); //$NON-NLS-1$
    private static final EStructuralFeature ITEM_HANDLES = RepositoryPackageImpl.feature(ECLASS, "itemHandles"); //$NON-NLS-1$

    /** Holds the handles found, created on first use. */
    protected EList itemHandles;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ItemQueryPageImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public List getItemHandles() {
        if (itemHandles == null) {
            // A plain reference list, so handles added here are not taken from their containers;
            // the feature id comes from eClass() so it matches the runtime class.
            itemHandles = new EObjectEList(IItemHandle.class, this, eClass().getFeatureID(ITEM_HANDLES));
        }
        return itemHandles;
    }

    public IItemHandle[] handlesAsArray() {
        // The array is sized to the list, so toArray fills it and returns it; for an empty page it
        // has length zero. It is a copy, so changing it leaves the list unchanged.
        return (IItemHandle[]) getItemHandles().toArray(new IItemHandle[getItemHandles().size()]);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM_HANDLES) return getItemHandles();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM_HANDLES) {
            getItemHandles().clear();
            getItemHandles().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // An empty page and one whose list was never built both read as unset; eUnset builds the
        // list if needed and then empties it.
        if (feature == ITEM_HANDLES) return itemHandles != null && !itemHandles.isEmpty();
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM_HANDLES) { getItemHandles().clear(); return; }
        super.eUnset(featureID);
    }
}
