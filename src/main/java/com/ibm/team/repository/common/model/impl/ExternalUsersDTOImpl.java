/*
 * Holds the external users returned by a search in a containment list that is built on first
 * access. The reflective methods route the externalUsers feature to that list and everything else
 * to ModelObjectImpl. There is no setter, so callers change the contents through the list itself.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.model.ExternalUsersDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * The implementation of the model object <em>ExternalUsersDTO</em>: the external users found by a search.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ExternalUsersDTOImpl extends ModelObjectImpl implements ExternalUsersDTO {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ExternalUsersDTO"); //$NON-NLS-1$
    private static final EStructuralFeature EXTERNAL_USERS = RepositoryPackageImpl.feature(ECLASS, "externalUsers"); //$NON-NLS-1$

    /** Holds the users, created on first use. */
    protected EList externalUsers;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ExternalUsersDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public List getExternalUsers() {
        if (externalUsers == null) {
            // A containment list makes this object the container of each user added, so a user
            // added here leaves the container it had before. The feature id comes from eClass() so
            // the list names the feature of the runtime class.
            externalUsers = new EObjectContainmentEList(IExternalUser.class, this, eClass().getFeatureID(EXTERNAL_USERS));
        }
        return externalUsers;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == EXTERNAL_USERS) return getExternalUsers();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == EXTERNAL_USERS) {
            // Replacing works by clearing the list and then adding every element of the given
            // collection, so the old contents are gone before the new ones are read.
            getExternalUsers().clear();
            getExternalUsers().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // A list that was never created and an empty list both read as unset; eUnset creates the
        // list if needed and then empties it.
        if (feature == EXTERNAL_USERS) return externalUsers != null && !externalUsers.isEmpty();
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == EXTERNAL_USERS) { getExternalUsers().clear(); return; }
        super.eUnset(featureID);
    }
}
