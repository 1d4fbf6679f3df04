/*
 * Holds what an external user registry returned for one user: lists of user ids, full names and
 * email addresses, plus a status object saying whether the entry is valid. The string lists are
 * created on first access by their getters, and the reflective methods use those getters, so they
 * replace or clear list contents rather than the lists themselves. The two isValidUser methods
 * turn this data into an IStatus: one reads only the status object, the other checks selected
 * properties against the lists and reports the first failure.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.ExternalUserStatus;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EDataTypeEList;

/**
 * The implementation of the model object <em>ExternalUser</em>: a user of an external user registry.
 */
public class ExternalUserImpl extends ModelObjectImpl implements ExternalUser {

    /**
     * ECLASS stays first because the feature lookups below take it and static fields initialize in
     * textual order.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ExternalUser"); //$NON-NLS-1$
    private static final EStructuralFeature USER_IDS = RepositoryPackageImpl.feature(ECLASS, "userIds"); //$NON-NLS-1$
    private static final EStructuralFeature FULL_NAMES = RepositoryPackageImpl.feature(ECLASS, "fullNames"); //$NON-NLS-1$
    private static final EStructuralFeature EMAIL_ADDRESSES = RepositoryPackageImpl.feature(ECLASS, "emailAddresses"); //$NON-NLS-1$
    private static final EStructuralFeature STATUS = RepositoryPackageImpl.feature(ECLASS, "status"); //$NON-NLS-1$

    /** Holds the user ids, created on first use. */
    protected EList<String> userIds;

    /** Holds the full names, created on first use. */
    protected EList<String> fullNames;

    /** Holds the email addresses, created on first use. */
    protected EList<String> emailAddresses;

    /** Holds the validity. */
    protected ExternalUserStatus status;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ExternalUserImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public List<String> getUserIds() {
        if (userIds == null) {
            // The feature id ties the list to userIds so its changes are reported against that
            // feature.
            userIds = new EDataTypeEList<String>(String.class, this, eClass().getFeatureID(USER_IDS));
        }
        return userIds;
    }

    public List<String> getFullNames() {
        if (fullNames == null) {
            fullNames = new EDataTypeEList<String>(String.class, this, eClass().getFeatureID(FULL_NAMES));
        }
        return fullNames;
    }

    public List<String> getEmailAddresses() {
        if (emailAddresses == null) {
            emailAddresses = new EDataTypeEList<String>(String.class, this, eClass().getFeatureID(EMAIL_ADDRESSES));
        }
        return emailAddresses;
    }

    public ExternalUserStatus getStatus() { return status; }

    public void setStatus(ExternalUserStatus value) {
        checkMutable();
        ExternalUserStatus old = status;
        // contain is called only when the reference changes and before the field is reassigned, so
        // it still sees the old status; changed is called either way.
        if (old != value) {
            contain(STATUS, old, value);
        }
        status = value;
        changed(STATUS, old, value);
    }

    /**
     * @return the first user id, or <code>null</code> if there is none
     */
    public String getUserId() {
        // Only the first entry counts: ids ["u1", "u2"] give "u1", and an empty list gives null.
        return getUserIds().isEmpty() ? null : (String) getUserIds().get(0);
    }

    public IStatus isValidUser() {
        ExternalUserStatus status = getStatus();
        // No status at all is treated as valid, the same as a status that reports itself valid.
        if (status == null || status.isValid()) {
            return Status.OK_STATUS;
        }
        return new Status(IStatus.ERROR, PLUGIN_ID, status.getMessage());
    }

    /**
     * Checks the given properties: exactly one user id, and at least one non-blank full name and
     * email address.
     *
     * @param propertiesToTest the names of the contributor properties to check
     * @return the status of the first failing property, or an OK status
     */
    public IStatus isValidUser(List<String> propertiesToTest) {
        // The id check needs exactly one entry that is not blank: [] and ["u1", "u2"] fail on
        // size, [" "] fails in hasText, ["u1"] passes. A property missing from propertiesToTest is
        // skipped.
        if (propertiesToTest.contains(IContributor.USERID_PROPERTY)
                && (getUserIds().size() != 1 || !hasText(getUserIds()))) {
            return new Status(IStatus.ERROR, PLUGIN_ID, "The user must have exactly one user id"); //$NON-NLS-1$
        }
        // Names and email addresses need only one non-blank entry among any number, so [null, " ",
        // "Jo"] passes.
        if (propertiesToTest.contains(IContributor.NAME_PROPERTY) && !hasText(getFullNames())) {
            return new Status(IStatus.ERROR, PLUGIN_ID, "The user has no name"); //$NON-NLS-1$
        }
        if (propertiesToTest.contains(IContributor.EMAIL_ADDRESS_PROPERTY) && !hasText(getEmailAddresses())) {
            return new Status(IStatus.ERROR, PLUGIN_ID, "The user has no email address"); //$NON-NLS-1$
        }
        // Reached only when every requested property passes, including when propertiesToTest is
        // empty.
        return Status.OK_STATUS;
    }

    private static boolean hasText(List<String> values) {
        // An empty list yields false; trim drops leading and trailing characters at or below
        // space, so an entry of only spaces or tabs counts as blank.
        for (String value : values) {
            if (value != null && value.trim().length() != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == USER_IDS) return getUserIds();
        if (feature == FULL_NAMES) return getFullNames();
        if (feature == EMAIL_ADDRESSES) return getEmailAddresses();
        if (feature == STATUS) return getStatus();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == USER_IDS) {
            getUserIds().clear();
            // Replaces the contents: the list is cleared, then filled from newValue, which must be
            // a Collection.
            getUserIds().addAll((Collection) newValue);
            return;
        }
        if (feature == FULL_NAMES) {
            getFullNames().clear();
            getFullNames().addAll((Collection) newValue);
            return;
        }
        if (feature == EMAIL_ADDRESSES) {
            getEmailAddresses().clear();
            getEmailAddresses().addAll((Collection) newValue);
            return;
        }
        if (feature == STATUS) { setStatus((ExternalUserStatus) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // An empty list counts as unset, the same as one never created; eUnset clears the list
        // rather than dropping it, so afterwards this reports false.
        if (feature == USER_IDS) return userIds != null && !userIds.isEmpty();
        if (feature == FULL_NAMES) return fullNames != null && !fullNames.isEmpty();
        if (feature == EMAIL_ADDRESSES) return emailAddresses != null && !emailAddresses.isEmpty();
        if (feature == STATUS) return status != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == USER_IDS) { getUserIds().clear(); return; }
        if (feature == FULL_NAMES) { getFullNames().clear(); return; }
        if (feature == EMAIL_ADDRESSES) { getEmailAddresses().clear(); return; }
        // Goes through setStatus so the mutability check and the change report still apply.
        if (feature == STATUS) { setStatus(null); return; }
        super.eUnset(featureID);
    }
}
