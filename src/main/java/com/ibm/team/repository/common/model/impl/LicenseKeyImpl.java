/*
 * Stores a license key item with two features, a string id and a contained content value. It
 * exposes both through typed accessors and through the reflective EMF methods, which look the
 * feature up by id and route to those same accessors. Every setter first calls checkMutable and
 * then reports the change through the inherited changed method, so reflective and direct writes
 * produce the same notifications.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.LicenseKey;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>LicenseKey</em>: a stored license key.
 */
public class LicenseKeyImpl extends SimpleItemImpl implements LicenseKey {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("LicenseKey"); //$NON-NLS-1$
    /**
     * The reflective methods below compare the feature looked up for an id against these constants
     * by identity.
     */
    private static final EStructuralFeature ID = RepositoryPackageImpl.feature(ECLASS, "id"); //$NON-NLS-1$
    private static final EStructuralFeature CONTENT = RepositoryPackageImpl.feature(ECLASS, "content"); //$NON-NLS-1$

    /** Holds the id of the license. */
    protected String id;

    /** Holds the key file. */
    protected IContent content;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected LicenseKeyImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getId() { return id; }

    public void setId(String value) {
        checkMutable();
        // The field is read before the assignment runs, so changed gets the previous id as old
        // value and the new id as new value.
        changed(ID, id, id = value);
    }

    public IContent getContent() { return content; }

    /**
     * The old and new values go through contain before the field is assigned; contain detaches the
     * old child and attaches the new one under the inverse container id. contain casts both values
     * to InternalEObject, so a non-null value must be an EMF object. Setting the same instance
     * again skips contain but still sends a SET notification.
     */
    public void setContent(IContent value) {
        checkMutable();
        IContent old = content;
        if (old != value) {
            contain(CONTENT, old, value);
        }
        content = value;
        changed(CONTENT, old, value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The id is turned into a feature through the instance's class; an id of a feature not
        // declared here goes to the superclass.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ID) return getId();
        if (feature == CONTENT) return getContent();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ID) { setId((String) newValue); return; }
        if (feature == CONTENT) { setContent((IContent) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unset means null, so eIsSet is false both on a fresh object and after eUnset, which
        // stores null through the setters.
        if (feature == ID) return id != null;
        if (feature == CONTENT) return content != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unsetting content goes through setContent, so the old child is detached from this
        // container as well.
        if (feature == ID) { setId(null); return; }
        if (feature == CONTENT) { setContent(null); return; }
        super.eUnset(featureID);
    }
}
