/*
 * Stores a consumer registration's key, secret content, secret kind and TRUSTED flag, and exposes
 * them through typed accessors and through the reflective eGet, eSet, eIsSet and eUnset hooks.
 * Every setter first calls checkMutable, then assigns the field and passes the feature constant
 * with the old and new value to changed. The reflective hooks turn a feature ID into one of the
 * four constants and call the typed accessor, so both routes share one code path. IDs of features
 * not declared here go on to SimpleItemImpl.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.OAuthSecretType;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>OAuthConsumerRegistration</em>: a registered OAuth consumer.
 */
public class OAuthConsumerRegistrationImpl extends SimpleItemImpl implements OAuthConsumerRegistration {

    /**
     * The class and its four features are looked up by name in the package built by
     * RepositoryPackageImpl.createPackageContents, where key, secret, secretType and trusted are
     * declared; renaming a feature there requires the same change here.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("OAuthConsumerRegistration"); //$NON-NLS-1$
    private static final EStructuralFeature KEY = RepositoryPackageImpl.feature(ECLASS, "key"); //$NON-NLS-1$
    private static final EStructuralFeature SECRET = RepositoryPackageImpl.feature(ECLASS, "secret"); //$NON-NLS-1$
    private static final EStructuralFeature SECRET_TYPE = RepositoryPackageImpl.feature(ECLASS, "secretType"); //$NON-NLS-1$
    private static final EStructuralFeature TRUSTED = RepositoryPackageImpl.feature(ECLASS, "trusted"); //$NON-NLS-1$

    /** Holds the consumer key. */
    protected String key;

    /** Holds the consumer secret. */
    protected IContent secret;

    /** Holds the kind of the secret. */
    protected OAuthSecretType secretType = OAuthSecretType.STRING_LITERAL;

    /** Holds whether the consumer is trusted. */
    protected boolean trusted;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected OAuthConsumerRegistrationImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getKey() { return key; }

    public void setKey(String value) {
        checkMutable();
        // Java evaluates arguments left to right, so the second argument still reads the old key
        // before the third one assigns the new value.
        changed(KEY, key, key = value);
    }

    public IContent getSecret() { return secret; }

    public void setSecret(IContent value) {
        checkMutable();
        IContent old = secret;
        // The package declares secret as a containment reference; contain is only called when a
        // different object is supplied, so setting the same Content again skips it while changed
        // is still called.
        if (old != value) {
            contain(SECRET, old, value);
        }
        secret = value;
        changed(SECRET, old, value);
    }

    public OAuthSecretType getSecretType() { return secretType; }

    public void setSecretType(OAuthSecretType value) {
        checkMutable();
        changed(SECRET_TYPE, secretType, secretType = value);
    }

    public boolean isTrusted() { return trusted; }

    public void setTrusted(boolean value) {
        checkMutable();
        changed(TRUSTED, Boolean.valueOf(trusted), Boolean.valueOf(trusted = value));
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == KEY) return getKey();
        if (feature == SECRET) return getSecret();
        if (feature == SECRET_TYPE) return getSecretType();
        if (feature == TRUSTED) return Boolean.valueOf(isTrusted());
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == KEY) { setKey((String) newValue); return; }
        if (feature == SECRET) { setSecret((IContent) newValue); return; }
        if (feature == SECRET_TYPE) { setSecretType((OAuthSecretType) newValue); return; }
        // newValue must be a non-null Boolean, since unboxing null throws NullPointerException.
        if (feature == TRUSTED) { setTrusted(((Boolean) newValue).booleanValue()); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == KEY) return key != null;
        if (feature == SECRET) return secret != null;
        // secretType counts as set only when it differs from STRING_LITERAL, the field's initial
        // value, and eUnset restores exactly that value, so eIsSet gives false right after an
        // unset.
        if (feature == SECRET_TYPE) return secretType != OAuthSecretType.STRING_LITERAL;
        if (feature == TRUSTED) return trusted;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == KEY) { setKey(null); return; }
        if (feature == SECRET) { setSecret(null); return; }
        if (feature == SECRET_TYPE) { setSecretType(OAuthSecretType.STRING_LITERAL); return; }
        if (feature == TRUSTED) { setTrusted(false); return; }
        super.eUnset(featureID);
    }
}
