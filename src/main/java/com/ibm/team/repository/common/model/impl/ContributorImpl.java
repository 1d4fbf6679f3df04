/*
 * Stores a repository user's id, full name, email address, archived flag and a handle to the
 * details item; each setter calls checkMutable first and then passes the old and new value to
 * changed. The reflective eGet, eSet, eIsSet and eUnset methods map a feature id to one of the
 * five static features by identity and call the typed accessors, so both paths go through the same
 * checks, and unknown ids fall through to AuditableImpl. The details feature keeps a separate set
 * flag, so it can hold null and still count as set.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.model.Contributor;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>Contributor</em>: a user of the repository.
 */
public class ContributorImpl extends AuditableImpl implements Contributor {

    /**
     * Keep ECLASS first: static fields initialize top to bottom and each feature lookup below
     * takes it.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("Contributor"); //$NON-NLS-1$
    private static final EStructuralFeature USER_ID = RepositoryPackageImpl.feature(ECLASS, "userId"); //$NON-NLS-1$
    private static final EStructuralFeature NAME = RepositoryPackageImpl.feature(ECLASS, "name"); //$NON-NLS-1$
    private static final EStructuralFeature EMAIL_ADDRESS = RepositoryPackageImpl.feature(ECLASS, "emailAddress"); //$NON-NLS-1$
    private static final EStructuralFeature ARCHIVED = RepositoryPackageImpl.feature(ECLASS, "archived"); //$NON-NLS-1$
    private static final EStructuralFeature DETAILS = RepositoryPackageImpl.feature(ECLASS, "details"); //$NON-NLS-1$

    /** Holds the user id. */
    protected String userId;

    /** Holds the full name. */
    protected String name;

    /** Holds the email address. */
    protected String emailAddress;

    /** Holds whether the user is archived. */
    protected boolean archived;

    /** Holds the details item (photo). */
    protected IContributorDetailsHandle details;

    /** Whether the details item (photo) is set. */
    protected boolean detailsESet;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ContributorImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getUserId() { return userId; }

    public void setUserId(String value) {
        checkMutable();
        // Java evaluates arguments left to right, so the second argument is the old value, read
        // before the assignment in the third runs; renaming "a" to "b" passes "a" and then "b".
        changed(USER_ID, userId, userId = value);
    }

    public String getName() { return name; }

    public void setName(String value) {
        checkMutable();
        changed(NAME, name, name = value);
    }

    public String getEmailAddress() { return emailAddress; }

    public void setEmailAddress(String value) {
        checkMutable();
        changed(EMAIL_ADDRESS, emailAddress, emailAddress = value);
    }

    public boolean isArchived() { return archived; }

    public void setArchived(boolean value) {
        checkMutable();
        // The flag is boxed for the change report, and the same left-to-right order captures the
        // old flag before it is overwritten.
        changed(ARCHIVED, Boolean.valueOf(archived), Boolean.valueOf(archived = value));
    }

    public IContributorDetailsHandle getDetails() { return details; }

    public void setDetails(IContributorDetailsHandle value) {
        checkMutable();
        // The flag is raised before the value changes, so setDetails(null) leaves isSetDetails
        // true while getDetails returns null.
        detailsESet = true;
        changed(DETAILS, details, details = value);
    }

    public boolean isSetDetails() { return detailsESet; }

    public void unsetDetails() {
        checkMutable();
        // Both the flag and the handle are cleared; eUnset routes here for the details feature so
        // a reflective unset matches the typed one.
        detailsESet = false;
        changed(DETAILS, details, details = null);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == USER_ID) return getUserId();
        if (feature == NAME) return getName();
        if (feature == EMAIL_ADDRESS) return getEmailAddress();
        if (feature == ARCHIVED) return Boolean.valueOf(isArchived());
        if (feature == DETAILS) return getDetails();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == USER_ID) { setUserId((String) newValue); return; }
        if (feature == NAME) { setName((String) newValue); return; }
        if (feature == EMAIL_ADDRESS) { setEmailAddress((String) newValue); return; }
        // Unboxing a null Boolean throws NullPointerException, so ARCHIVED cannot be set
        // reflectively to null.
        if (feature == ARCHIVED) { setArchived(((Boolean) newValue).booleanValue()); return; }
        if (feature == DETAILS) { setDetails((IContributorDetailsHandle) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == USER_ID) return userId != null;
        if (feature == NAME) return name != null;
        if (feature == EMAIL_ADDRESS) return emailAddress != null;
        // For the primitive flag, set means true: after setArchived(false) this reports unset,
        // exactly as after eUnset.
        if (feature == ARCHIVED) return archived;
        if (feature == DETAILS) return detailsESet;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == USER_ID) { setUserId(null); return; }
        if (feature == NAME) { setName(null); return; }
        if (feature == EMAIL_ADDRESS) { setEmailAddress(null); return; }
        if (feature == ARCHIVED) { setArchived(false); return; }
        if (feature == DETAILS) { unsetDetails(); return; }
        super.eUnset(featureID);
    }
}
