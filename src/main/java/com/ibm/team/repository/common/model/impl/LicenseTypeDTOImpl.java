/*
 * Holds the description of a license type: its id, its product, edition and variant names, a
 * description text, two URLs, an optional reason for being disabled and an optional expiration
 * time. All nine values are plain fields with no containment. Each setter calls checkMutable and
 * reports the change through changed. The reflective methods turn a feature id into a feature,
 * compare it with the nine static constants in turn and route to the matching accessor, leaving
 * other ids to the superclass. A value counts as set exactly when it is non-null.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.LicenseTypeDTO;

import java.util.Date;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>LicenseTypeDTO</em>: the description of a license type.
 */
public class LicenseTypeDTOImpl extends ModelObjectImpl implements LicenseTypeDTO {

    /**
     * The constants come from the package's LicenseTypeDTO class, looked up by feature name. Each
     * pairs with the field of the same role and is the key that every reflective branch below
     * compares against.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("LicenseTypeDTO"); //$NON-NLS-1$
    private static final EStructuralFeature ID = RepositoryPackageImpl.feature(ECLASS, "id"); //$NON-NLS-1$
    private static final EStructuralFeature PRODUCT_NAME = RepositoryPackageImpl.feature(ECLASS, "productName"); //$NON-NLS-1$
    private static final EStructuralFeature EDITION_NAME = RepositoryPackageImpl.feature(ECLASS, "editionName"); //$NON-NLS-1$
    private static final EStructuralFeature VARIANT_NAME = RepositoryPackageImpl.feature(ECLASS, "variantName"); //$NON-NLS-1$
    private static final EStructuralFeature DESCRIPTION = RepositoryPackageImpl.feature(ECLASS, "description"); //$NON-NLS-1$
    private static final EStructuralFeature INFO_URL = RepositoryPackageImpl.feature(ECLASS, "infoURL"); //$NON-NLS-1$
    private static final EStructuralFeature BUY_URL = RepositoryPackageImpl.feature(ECLASS, "buyURL"); //$NON-NLS-1$
    private static final EStructuralFeature DISABLED_REASON = RepositoryPackageImpl.feature(ECLASS, "disabledReason"); //$NON-NLS-1$
    /**
     * The expiration feature holds a java.util.Date, and eSet below casts incoming values to that
     * type.
     */
    private static final EStructuralFeature EXPIRATION_TIME = RepositoryPackageImpl.feature(ECLASS, "expirationTime"); //$NON-NLS-1$

    /** Holds the id. */
    protected String id;

    /** Holds the product name. */
    protected String productName;

    /** Holds the edition name. */
    protected String editionName;

    /** Holds the variant name. */
    protected String variantName;

    /** Holds the description. */
    protected String description;

    /** Holds the URL of more information. */
    protected String infoURL;

    /** Holds the URL to buy the license. */
    protected String buyURL;

    /** Holds why the license is disabled, or <code>null</code>. */
    protected String disabledReason;

    /** Holds the expiration time, or <code>null</code>. */
    protected Date expirationTime;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected LicenseTypeDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getId() { return id; }

    public void setId(String value) {
        checkMutable();
        // changed receives the field before the assignment and the assigned value after it. For
        // instance, changing id from "x" to "y" notifies old "x" and new "y"; a notification is
        // sent even if the value did not change.
        changed(ID, id, id = value);
    }

    public String getProductName() { return productName; }

    public void setProductName(String value) {
        checkMutable();
        changed(PRODUCT_NAME, productName, productName = value);
    }

    public String getEditionName() { return editionName; }

    public void setEditionName(String value) {
        checkMutable();
        changed(EDITION_NAME, editionName, editionName = value);
    }

    public String getVariantName() { return variantName; }

    public void setVariantName(String value) {
        checkMutable();
        changed(VARIANT_NAME, variantName, variantName = value);
    }

    public String getDescription() { return description; }

    public void setDescription(String value) {
        checkMutable();
        changed(DESCRIPTION, description, description = value);
    }

    public String getInfoURL() { return infoURL; }

    public void setInfoURL(String value) {
        checkMutable();
        changed(INFO_URL, infoURL, infoURL = value);
    }

    public String getBuyURL() { return buyURL; }

    public void setBuyURL(String value) {
        checkMutable();
        changed(BUY_URL, buyURL, buyURL = value);
    }

    public String getDisabledReason() { return disabledReason; }

    public void setDisabledReason(String value) {
        checkMutable();
        // A null reason is allowed, as the field comment says; setting null sends a SET
        // notification with the previous reason as the old value.
        changed(DISABLED_REASON, disabledReason, disabledReason = value);
    }

    public Date getExpirationTime() { return expirationTime; }

    public void setExpirationTime(Date value) {
        checkMutable();
        // The Date reference is stored as given, with no copy, so later changes made to that Date
        // object alter this value without any notification.
        changed(EXPIRATION_TIME, expirationTime, expirationTime = value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Each constant is tested in declaration order until one matches by identity. The first
        // match returns, so the order affects only how many comparisons run.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ID) return getId();
        if (feature == PRODUCT_NAME) return getProductName();
        if (feature == EDITION_NAME) return getEditionName();
        if (feature == VARIANT_NAME) return getVariantName();
        if (feature == DESCRIPTION) return getDescription();
        if (feature == INFO_URL) return getInfoURL();
        if (feature == BUY_URL) return getBuyURL();
        if (feature == DISABLED_REASON) return getDisabledReason();
        if (feature == EXPIRATION_TIME) return getExpirationTime();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Each cast fails with a ClassCastException on a value of another type, before the setter
        // runs. A null value passes every cast and clears the field.
        if (feature == ID) { setId((String) newValue); return; }
        if (feature == PRODUCT_NAME) { setProductName((String) newValue); return; }
        if (feature == EDITION_NAME) { setEditionName((String) newValue); return; }
        if (feature == VARIANT_NAME) { setVariantName((String) newValue); return; }
        if (feature == DESCRIPTION) { setDescription((String) newValue); return; }
        if (feature == INFO_URL) { setInfoURL((String) newValue); return; }
        if (feature == BUY_URL) { setBuyURL((String) newValue); return; }
        if (feature == DISABLED_REASON) { setDisabledReason((String) newValue); return; }
        if (feature == EXPIRATION_TIME) { setExpirationTime((Date) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Because every feature here is a reference type, eIsSet is simply a null test; an empty
        // string still counts as set.
        if (feature == ID) return id != null;
        if (feature == PRODUCT_NAME) return productName != null;
        if (feature == EDITION_NAME) return editionName != null;
        if (feature == VARIANT_NAME) return variantName != null;
        if (feature == DESCRIPTION) return description != null;
        if (feature == INFO_URL) return infoURL != null;
        if (feature == BUY_URL) return buyURL != null;
        if (feature == DISABLED_REASON) return disabledReason != null;
        if (feature == EXPIRATION_TIME) return expirationTime != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unset stores null through the setter, so checkMutable applies and listeners see a SET to
        // null. Afterwards, eIsSet for the same feature returns false.
        if (feature == ID) { setId(null); return; }
        if (feature == PRODUCT_NAME) { setProductName(null); return; }
        if (feature == EDITION_NAME) { setEditionName(null); return; }
        if (feature == VARIANT_NAME) { setVariantName(null); return; }
        if (feature == DESCRIPTION) { setDescription(null); return; }
        if (feature == INFO_URL) { setInfoURL(null); return; }
        if (feature == BUY_URL) { setBuyURL(null); return; }
        if (feature == DISABLED_REASON) { setDisabledReason(null); return; }
        if (feature == EXPIRATION_TIME) { setExpirationTime(null); return; }
        // Ids not matched above are passed up, so inherited features keep their own unset
        // behavior.
        super.eUnset(featureID);
    }
}
