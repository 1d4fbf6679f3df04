/*
 * Holds a contributor's photo content as a single EMF feature and routes the reflective eGet,
 * eSet, eIsSet and eUnset calls for that feature to the typed getter and setter, passing every
 * other feature id to SimpleItemImpl.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.ContributorDetails;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>ContributorDetails</em>: the additional details of a contributor.
 */
public class ContributorDetailsImpl extends SimpleItemImpl implements ContributorDetails {

    /**
     * Static fields initialize in textual order, so ECLASS must stay above PHOTO, whose lookup
     * takes it.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ContributorDetails"); //$NON-NLS-1$
    private static final EStructuralFeature PHOTO = RepositoryPackageImpl.feature(ECLASS, "photo"); //$NON-NLS-1$

    /** Holds the photo. */
    protected IContent photo;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ContributorDetailsImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public IContent getPhoto() { return photo; }

    public void setPhoto(IContent value) {
        checkMutable();
        IContent old = photo;
        // contain is called only when the reference actually changes, and before the field is
        // reassigned, so it still receives the old value; setting the same object again skips it
        // but still calls changed.
        if (old != value) {
            contain(PHOTO, old, value);
        }
        photo = value;
        changed(PHOTO, old, value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == PHOTO) return getPhoto();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == PHOTO) { setPhoto((IContent) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unset means null; eUnset goes through setPhoto(null), so after it this returns false.
        if (feature == PHOTO) return photo != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == PHOTO) { setPhoto(null); return; }
        super.eUnset(featureID);
    }
}
