/*
 * Stores the attributes of the repository root: a name, a mode, a reset-required flag and a
 * license state. Each typed setter calls checkMutable and then changed with the feature, the old
 * value and the new value. The reflective eGet, eSet, eIsSet and eUnset methods turn a feature ID
 * into one of the static features and route to the typed accessors, passing any other ID to the
 * superclass. Only the license state keeps a separate set flag, so an unset license state can be
 * told apart from one explicitly set to null.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.RepositoryRoot;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>RepositoryRoot</em>: the single root item of the repository.
 */
public class RepositoryRootImpl extends AuditableImpl implements RepositoryRoot {

    /**
     * Looked up once when the class loads; the four features below are resolved against it by
     * name, so those strings must match the model's feature names.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("RepositoryRoot"); //$NON-NLS-1$
    private static final EStructuralFeature NAME = RepositoryPackageImpl.feature(ECLASS, "name"); //$NON-NLS-1$
    private static final EStructuralFeature MODE = RepositoryPackageImpl.feature(ECLASS, "mode"); //$NON-NLS-1$
    private static final EStructuralFeature RESET_REQUIRED = RepositoryPackageImpl.feature(ECLASS, "resetRequired"); //$NON-NLS-1$
    private static final EStructuralFeature LICENSE_STATE = RepositoryPackageImpl.feature(ECLASS, "licenseState"); //$NON-NLS-1$

    /** Holds the name. */
    protected String name;

    /** Holds the mode of the repository. */
    protected String mode;

    /** Holds whether the repository must be reset. */
    protected boolean resetRequired;

    /** Holds the recorded license state. */
    protected String licenseState;

    /** Whether the recorded license state is set. */
    protected boolean licenseStateESet;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected RepositoryRootImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getName() { return name; }

    public void setName(String value) {
        checkMutable();
        // Arguments are evaluated left to right, so changed gets the old name first, and the field
        // already holds the new value before changed runs.
        changed(NAME, name, name = value);
    }

    public String getMode() { return mode; }

    public void setMode(String value) {
        checkMutable();
        changed(MODE, mode, mode = value);
    }

    public boolean isResetRequired() { return resetRequired; }

    public void setResetRequired(boolean value) {
        checkMutable();
        // The boolean is boxed because changed takes objects; a change from false to true arrives
        // as Boolean.FALSE and Boolean.TRUE.
        changed(RESET_REQUIRED, Boolean.valueOf(resetRequired), Boolean.valueOf(resetRequired = value));
    }

    public String getLicenseState() { return licenseState; }

    public void setLicenseState(String value) {
        checkMutable();
        // The flag is raised before the value is stored, so even setLicenseState(null) leaves the
        // feature counted as set; only unsetLicenseState lowers it again.
        licenseStateESet = true;
        changed(LICENSE_STATE, licenseState, licenseState = value);
    }

    public boolean isSetLicenseState() { return licenseStateESet; }

    public void unsetLicenseState() {
        checkMutable();
        licenseStateESet = false;
        changed(LICENSE_STATE, licenseState, licenseState = null);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Features are matched by identity against the static lookups; any ID that is not one of
        // the four falls through to the superclass.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) return getName();
        if (feature == MODE) return getMode();
        if (feature == RESET_REQUIRED) return Boolean.valueOf(isResetRequired());
        if (feature == LICENSE_STATE) return getLicenseState();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) { setName((String) newValue); return; }
        if (feature == MODE) { setMode((String) newValue); return; }
        // newValue must be a Boolean here; null or another type fails in the cast or the unboxing.
        if (feature == RESET_REQUIRED) { setResetRequired(((Boolean) newValue).booleanValue()); return; }
        if (feature == LICENSE_STATE) { setLicenseState((String) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) return name != null;
        if (feature == MODE) return mode != null;
        // False counts as unset, so a flag explicitly set to false cannot be told apart from the
        // default.
        if (feature == RESET_REQUIRED) return resetRequired;
        // Unlike name and mode, a null license state can still report set: after
        // setLicenseState(null) this returns true, and after eUnset it returns false.
        if (feature == LICENSE_STATE) return licenseStateESet;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) { setName(null); return; }
        if (feature == MODE) { setMode(null); return; }
        if (feature == RESET_REQUIRED) { setResetRequired(false); return; }
        if (feature == LICENSE_STATE) { unsetLicenseState(); return; }
        super.eUnset(featureID);
    }
}
