/*
 * Holds the data of one floating license lease: the lease id, the contributor item id, whether the
 * lease counts, its end time, and the license and user ids and names. Each field has a typed
 * getter and a setter that calls checkMutable and then reports the old and new value through
 * changed. The reflective eGet, eSet, eIsSet and eUnset methods resolve the feature id, match it
 * against the static constants and route to those accessors, passing any other feature to the
 * superclass. No field here is contained, so none of the setters call contain.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.LicenseLeaseDTO;

import java.sql.Timestamp;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>LicenseLeaseDTO</em>: a floating license lease.
 */
public class LicenseLeaseDTOImpl extends ModelObjectImpl implements LicenseLeaseDTO {

    /**
     * Each constant is looked up once, when the class loads, from the package's LicenseLeaseDTO
     * class. Later it is compared by identity with the feature that eClass returns for an id.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("LicenseLeaseDTO"); //$NON-NLS-1$
    private static final EStructuralFeature ID = RepositoryPackageImpl.feature(ECLASS, "id"); //$NON-NLS-1$
    private static final EStructuralFeature CONTRIBUTOR_UUID = RepositoryPackageImpl.feature(ECLASS, "contributorUUID"); //$NON-NLS-1$
    private static final EStructuralFeature COUNTED = RepositoryPackageImpl.feature(ECLASS, "counted"); //$NON-NLS-1$
    private static final EStructuralFeature END_DATE = RepositoryPackageImpl.feature(ECLASS, "endDate"); //$NON-NLS-1$
    private static final EStructuralFeature LICENSE_ID = RepositoryPackageImpl.feature(ECLASS, "licenseId"); //$NON-NLS-1$
    private static final EStructuralFeature LICENSE_NAME = RepositoryPackageImpl.feature(ECLASS, "licenseName"); //$NON-NLS-1$
    private static final EStructuralFeature USER_ID = RepositoryPackageImpl.feature(ECLASS, "userId"); //$NON-NLS-1$
    private static final EStructuralFeature USER_NAME = RepositoryPackageImpl.feature(ECLASS, "userName"); //$NON-NLS-1$

    /** Holds the id (location) of the lease. */
    protected String id;

    /** Holds the item id of the contributor. */
    protected UUID contributorUUID;

    /** Holds whether the lease counts against the server limit. */
    protected boolean counted;

    /** Holds the end of the lease. */
    protected Timestamp endDate;

    /** Holds the license id. */
    protected String licenseId;

    /** Holds the license name. */
    protected String licenseName;

    /** Holds the user id. */
    protected String userId;

    /** Holds the user name. */
    protected String userName;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected LicenseLeaseDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getId() { return id; }

    public void setId(String value) {
        checkMutable();
        // The field reference is evaluated before the assignment, so setting id from "a" to "b"
        // notifies with old "a" and new "b". The notification goes out even when both values are
        // equal.
        changed(ID, id, id = value);
    }

    public UUID getContributorUUID() { return contributorUUID; }

    public void setContributorUUID(UUID value) {
        checkMutable();
        changed(CONTRIBUTOR_UUID, contributorUUID, contributorUUID = value);
    }

    public boolean isCounted() { return counted; }

    public void setCounted(boolean value) {
        checkMutable();
        // The primitive is boxed on both sides so changed can carry it as an Object; setting true
        // on a fresh object sends old Boolean.FALSE and new Boolean.TRUE.
        changed(COUNTED, Boolean.valueOf(counted), Boolean.valueOf(counted = value));
    }

    public Timestamp getEndDate() { return endDate; }

    public void setEndDate(Timestamp value) {
        checkMutable();
        changed(END_DATE, endDate, endDate = value);
    }

    public String getLicenseId() { return licenseId; }

    public void setLicenseId(String value) {
        checkMutable();
        changed(LICENSE_ID, licenseId, licenseId = value);
    }

    public String getLicenseName() { return licenseName; }

    public void setLicenseName(String value) {
        checkMutable();
        changed(LICENSE_NAME, licenseName, licenseName = value);
    }

    public String getUserId() { return userId; }

    public void setUserId(String value) {
        checkMutable();
        changed(USER_ID, userId, userId = value);
    }

    public String getUserName() { return userName; }

    public void setUserName(String value) {
        checkMutable();
        changed(USER_NAME, userName, userName = value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The id is turned into a feature through the instance's class and matched by identity
        // against the constants in order; the first match returns.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ID) return getId();
        if (feature == CONTRIBUTOR_UUID) return getContributorUUID();
        // The boolean is returned boxed, which is the form eSet expects to receive for this
        // feature.
        if (feature == COUNTED) return Boolean.valueOf(isCounted());
        if (feature == END_DATE) return getEndDate();
        if (feature == LICENSE_ID) return getLicenseId();
        if (feature == LICENSE_NAME) return getLicenseName();
        if (feature == USER_ID) return getUserId();
        if (feature == USER_NAME) return getUserName();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ID) { setId((String) newValue); return; }
        if (feature == CONTRIBUTOR_UUID) { setContributorUUID((UUID) newValue); return; }
        // The value must be a Boolean. A null value fails with a NullPointerException on unboxing,
        // and a value of another type fails with a ClassCastException, in both cases before
        // setCounted runs. To clear the flag, use eUnset.
        if (feature == COUNTED) { setCounted(((Boolean) newValue).booleanValue()); return; }
        if (feature == END_DATE) { setEndDate((Timestamp) newValue); return; }
        if (feature == LICENSE_ID) { setLicenseId((String) newValue); return; }
        if (feature == LICENSE_NAME) { setLicenseName((String) newValue); return; }
        if (feature == USER_ID) { setUserId((String) newValue); return; }
        if (feature == USER_NAME) { setUserName((String) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ID) return id != null;
        if (feature == CONTRIBUTOR_UUID) return contributorUUID != null;
        // For counted, unset and false are the same thing. eIsSet reports true only when counted
        // is true, and eUnset below stores false, so a lease with counted false is never reported
        // as set.
        if (feature == COUNTED) return counted;
        if (feature == END_DATE) return endDate != null;
        if (feature == LICENSE_ID) return licenseId != null;
        if (feature == LICENSE_NAME) return licenseName != null;
        if (feature == USER_ID) return userId != null;
        if (feature == USER_NAME) return userName != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unsetting goes through the setters, so checkMutable still runs, and listeners get a SET
        // notification with a null new value rather than an UNSET one.
        if (feature == ID) { setId(null); return; }
        if (feature == CONTRIBUTOR_UUID) { setContributorUUID(null); return; }
        if (feature == COUNTED) { setCounted(false); return; }
        if (feature == END_DATE) { setEndDate(null); return; }
        if (feature == LICENSE_ID) { setLicenseId(null); return; }
        if (feature == LICENSE_NAME) { setLicenseName(null); return; }
        if (feature == USER_ID) { setUserId(null); return; }
        if (feature == USER_NAME) { setUserName(null); return; }
        // Ids not matched above are passed up, so inherited features keep their own unset
        // behavior.
        super.eUnset(featureID);
    }
}
