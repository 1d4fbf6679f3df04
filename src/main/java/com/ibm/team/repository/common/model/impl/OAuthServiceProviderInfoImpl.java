/*
 * Holds the realm and consumer key of a remote OAuth service provider as a plain model object with
 * no item supertype. Both setters call checkMutable before assigning and pass the old and new
 * values to changed. eGet, eSet, eIsSet and eUnset turn a feature ID into one of the two feature
 * constants and reuse those setters and getters, leaving other IDs to ModelObjectImpl.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>OAuthServiceProviderInfo</em>: a remote OAuth service provider this server is a consumer of.
 */
public class OAuthServiceProviderInfoImpl extends ModelObjectImpl implements OAuthServiceProviderInfo {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("OAuthServiceProviderInfo"); //$NON-NLS-1$
    private static final EStructuralFeature REALM = RepositoryPackageImpl.feature(ECLASS, "realm"); //$NON-NLS-1$
    private static final EStructuralFeature CONSUMER_KEY = RepositoryPackageImpl.feature(ECLASS, "consumerKey"); //$NON-NLS-1$

    /** Holds the realm. */
    protected String realm;

    /** Holds the consumer key of this server. */
    protected String consumerKey;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected OAuthServiceProviderInfoImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getRealm() { return realm; }

    public void setRealm(String value) {
        checkMutable();
        // The old realm is read as the second argument before the third one assigns the new value,
        // because Java evaluates arguments left to right.
        changed(REALM, realm, realm = value);
    }

    public String getConsumerKey() { return consumerKey; }

    public void setConsumerKey(String value) {
        checkMutable();
        changed(CONSUMER_KEY, consumerKey, consumerKey = value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The ID is resolved against eClass() rather than ECLASS, so the identity checks below
        // also match on an instance of a subclass that inherits these feature objects.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == REALM) return getRealm();
        if (feature == CONSUMER_KEY) return getConsumerKey();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == REALM) { setRealm((String) newValue); return; }
        if (feature == CONSUMER_KEY) { setConsumerKey((String) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // A null string counts as unset, so setting either value to null and calling eUnset leave
        // the same state.
        if (feature == REALM) return realm != null;
        if (feature == CONSUMER_KEY) return consumerKey != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == REALM) { setRealm(null); return; }
        if (feature == CONSUMER_KEY) { setConsumerKey(null); return; }
        super.eUnset(featureID);
    }
}
