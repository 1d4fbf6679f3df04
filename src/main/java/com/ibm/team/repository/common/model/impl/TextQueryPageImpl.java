/*
 * Extends a query page with the list of scored results from a text search. The list is created on
 * first access as a plain reference list, not a containment list, so adding results does not
 * change their container. The reflective methods expose it as one many-valued feature, replacing
 * its contents on eSet and clearing it on eUnset.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.TextQueryPage;
import com.ibm.team.repository.common.query.IScored;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectEList;

/**
 * The implementation of the model object <em>TextQueryPage</em>: one page of text search results.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TextQueryPageImpl extends QueryPageImpl implements TextQueryPage {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("TextQueryPage"); //$NON-NLS-1$
    private static final EStructuralFeature SCORED_HANDLES = RepositoryPackageImpl.feature(ECLASS, "scoredHandles"); //$NON-NLS-1$

    /** Holds the results found, created on first use. */
    protected EList scoredHandles;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected TextQueryPageImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public List getScoredHandles() {
        if (scoredHandles == null) {
            // Created lazily with IScored as the element type; the feature ID ties the list to
            // this feature of this page.
            scoredHandles = new EObjectEList(IScored.class, this, eClass().getFeatureID(SCORED_HANDLES));
        }
        return scoredHandles;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == SCORED_HANDLES) return getScoredHandles();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == SCORED_HANDLES) {
            // Clearing and then adding replaces the contents; newValue must be a Collection.
            getScoredHandles().clear();
            getScoredHandles().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Testing the field avoids allocating the list, and an empty list counts as unset just
        // like a missing one.
        if (feature == SCORED_HANDLES) return scoredHandles != null && !scoredHandles.isEmpty();
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Creates the list if it is absent and leaves it empty, not null.
        if (feature == SCORED_HANDLES) { getScoredHandles().clear(); return; }
        super.eUnset(featureID);
    }
}
