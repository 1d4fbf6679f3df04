/*
 * Records, as a simple item, the model version of one component: a namespace ID and a version
 * string. Both are plain strings, and their setters run checkMutable and then changed with the old
 * and new values. The reflective methods route these two feature IDs to the setters and everything
 * else to SimpleItemImpl.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ServerVersionRecord;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>ServerVersionRecord</em>: the recorded model version of one component.
 */
public class ServerVersionRecordImpl extends SimpleItemImpl implements ServerVersionRecord {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ServerVersionRecord"); //$NON-NLS-1$
    /**
     * Resolved by name against ECLASS, so these strings must match the feature names in the model.
     */
    private static final EStructuralFeature VERTICAL_ID = RepositoryPackageImpl.feature(ECLASS, "verticalId"); //$NON-NLS-1$
    private static final EStructuralFeature VERTICAL_VERSION = RepositoryPackageImpl.feature(ECLASS, "verticalVersion"); //$NON-NLS-1$

    /** Holds the namespace URI of the component model. */
    protected String verticalId;

    /** Holds the version of the component model. */
    protected String verticalVersion;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ServerVersionRecordImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getVerticalId() { return verticalId; }

    public void setVerticalId(String value) {
        checkMutable();
        // changed receives the previous ID and the new one; the field is updated while the
        // arguments are evaluated, before changed runs.
        changed(VERTICAL_ID, verticalId, verticalId = value);
    }

    public String getVerticalVersion() { return verticalVersion; }

    public void setVerticalVersion(String value) {
        checkMutable();
        changed(VERTICAL_VERSION, verticalVersion, verticalVersion = value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == VERTICAL_ID) return getVerticalId();
        if (feature == VERTICAL_VERSION) return getVerticalVersion();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == VERTICAL_ID) { setVerticalId((String) newValue); return; }
        if (feature == VERTICAL_VERSION) { setVerticalVersion((String) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Null means unset for both strings, so an empty string still counts as set.
        if (feature == VERTICAL_ID) return verticalId != null;
        if (feature == VERTICAL_VERSION) return verticalVersion != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unsetting goes through the setter, so it passes through checkMutable and changed like
        // any other assignment of null.
        if (feature == VERTICAL_ID) { setVerticalId(null); return; }
        if (feature == VERTICAL_VERSION) { setVerticalVersion(null); return; }
        super.eUnset(featureID);
    }
}
