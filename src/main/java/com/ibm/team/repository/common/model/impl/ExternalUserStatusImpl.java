/*
 * Carries a validity flag and an explanatory message for an external user, exposed both through
 * typed accessors and through the reflective eGet, eSet, eIsSet and eUnset. Each reflective method
 * turns the feature id into a feature of the runtime class, compares it by identity with the two
 * static features and routes the call to the matching accessor, passing anything else to
 * ModelObjectImpl. Both setters call checkMutable before touching a field, then pass the old and
 * new values to changed.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ExternalUserStatus;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>ExternalUserStatus</em>: the validity of an external user.
 */
public class ExternalUserStatusImpl extends ModelObjectImpl implements ExternalUserStatus {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ExternalUserStatus"); //$NON-NLS-1$
    private static final EStructuralFeature VALID = RepositoryPackageImpl.feature(ECLASS, "valid"); //$NON-NLS-1$
    private static final EStructuralFeature MESSAGE = RepositoryPackageImpl.feature(ECLASS, "message"); //$NON-NLS-1$

    /** Holds whether the user is valid. */
    protected boolean valid;

    /** Holds why the user is not valid. */
    protected String message;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ExternalUserStatusImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public boolean isValid() { return valid; }

    public void setValid(boolean value) {
        checkMutable();
        // Arguments are evaluated left to right, so the first Boolean holds the old flag before
        // the assignment inside the third argument stores the new one; setting true over false
        // passes false, then true.
        changed(VALID, Boolean.valueOf(valid), Boolean.valueOf(valid = value));
    }

    public String getMessage() { return message; }

    public void setMessage(String value) {
        checkMutable();
        changed(MESSAGE, message, message = value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The id is resolved against eClass(), not ECLASS, so ids stay correct when a subclass
        // numbers its features differently; the inherited feature object is the same one, so the
        // identity tests below still match.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == VALID) return Boolean.valueOf(isValid());
        if (feature == MESSAGE) return getMessage();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == VALID) { setValid(((Boolean) newValue).booleanValue()); return; }
        if (feature == MESSAGE) { setMessage((String) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // A false flag counts as unset, which matches eUnset storing false.
        if (feature == VALID) return valid;
        if (feature == MESSAGE) return message != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == VALID) { setValid(false); return; }
        if (feature == MESSAGE) { setMessage(null); return; }
        super.eUnset(featureID);
    }
}
