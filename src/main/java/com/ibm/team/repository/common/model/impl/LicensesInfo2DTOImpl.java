/*
 * Gathers the license picture of a server: two contained lists of contributor license types, a
 * floating setup status string and a contained server license object. The lists are created on
 * first read as containment lists bound to their feature. The server license goes through contain,
 * so each list element and the server license get this object as their container and leave any
 * previous one. Reflective access resolves the feature id and routes to the same accessors, and
 * list features are replaced or cleared in place rather than reassigned.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.model.LicensesInfo2DTO;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * The implementation of the model object <em>LicensesInfo2DTO</em>: the license types of the server.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class LicensesInfo2DTOImpl extends ModelObjectImpl implements LicensesInfo2DTO {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("LicensesInfo2DTO"); //$NON-NLS-1$
    // The accessors below treat TYPES and FLOATING_LICENSE_TYPES as list containments,
    // SERVER_LICENSE as a single contained object and FLOATING_SETUP_STATUS as a plain value.
    private static final EStructuralFeature TYPES = RepositoryPackageImpl.feature(ECLASS, "types"); //$NON-NLS-1$
    private static final EStructuralFeature FLOATING_LICENSE_TYPES = RepositoryPackageImpl.feature(ECLASS, "floatingLicenseTypes"); //$NON-NLS-1$
    private static final EStructuralFeature FLOATING_SETUP_STATUS = RepositoryPackageImpl.feature(ECLASS, "floatingSetupStatus"); //$NON-NLS-1$
    private static final EStructuralFeature SERVER_LICENSE = RepositoryPackageImpl.feature(ECLASS, "serverLicense"); //$NON-NLS-1$

    /** Holds the client access license types, created on first use. */
    protected EList types;

    /** Holds the floating license types, created on first use. */
    protected EList floatingLicenseTypes;

    /** Holds the floating license setup status. */
    protected String floatingSetupStatus;

    /** Holds the server license. */
    protected ServerLicenseTypeDTO serverLicense;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected LicensesInfo2DTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public List getTypes() {
        if (types == null) {
            // The list is built lazily with the element class, this owner and the feature id. That
            // lets it set this object as the container of each added element, and lets the
            // inherited eInverseRemove find the list by feature when an element moves elsewhere.
            // Callers change the contents through the returned live list.
            types = new EObjectContainmentEList(IContributorLicenseType.class, this, eClass().getFeatureID(TYPES));
        }
        return types;
    }

    public List getFloatingLicenseTypes() {
        if (floatingLicenseTypes == null) {
            // Built the same lazy way as the list in getTypes, but bound to the floating feature,
            // so the two lists keep separate containment.
            floatingLicenseTypes = new EObjectContainmentEList(IContributorLicenseType.class, this, eClass().getFeatureID(FLOATING_LICENSE_TYPES));
        }
        return floatingLicenseTypes;
    }

    public String getFloatingSetupStatus() { return floatingSetupStatus; }

    public void setFloatingSetupStatus(String value) {
        checkMutable();
        changed(FLOATING_SETUP_STATUS, floatingSetupStatus, floatingSetupStatus = value);
    }

    public ServerLicenseTypeDTO getServerLicense() { return serverLicense; }

    // checkMutable runs first, so a refused change leaves both the field and the containment
    // untouched.
    public void setServerLicense(ServerLicenseTypeDTO value) {
        checkMutable();
        ServerLicenseTypeDTO old = serverLicense;
        // Setting the same instance again skips contain, so the child is not detached and
        // re-attached, though changed still notifies. A different value detaches the old child and
        // takes the new one from any earlier container, after which the field is assigned.
        if (old != value) {
            contain(SERVER_LICENSE, old, value);
        }
        serverLicense = value;
        changed(SERVER_LICENSE, old, value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Lists are returned live, and reading them through eGet creates them if they were never
        // read before.
        if (feature == TYPES) return getTypes();
        if (feature == FLOATING_LICENSE_TYPES) return getFloatingLicenseTypes();
        if (feature == FLOATING_SETUP_STATUS) return getFloatingSetupStatus();
        if (feature == SERVER_LICENSE) return getServerLicense();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == TYPES) {
            // The list is cleared and refilled rather than replaced, which keeps the one list
            // instance bound to this owner. newValue must be a Collection. For example, setting
            // [A, B] over [C] first removes C, which loses this container, and then adds A and B.
            getTypes().clear();
            getTypes().addAll((Collection) newValue);
            return;
        }
        if (feature == FLOATING_LICENSE_TYPES) {
            getFloatingLicenseTypes().clear();
            getFloatingLicenseTypes().addAll((Collection) newValue);
            return;
        }
        if (feature == FLOATING_SETUP_STATUS) { setFloatingSetupStatus((String) newValue); return; }
        if (feature == SERVER_LICENSE) { setServerLicense((ServerLicenseTypeDTO) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // An empty list counts as unset, so reading getTypes, which creates an empty list, does
        // not change what eIsSet reports.
        if (feature == TYPES) return types != null && !types.isEmpty();
        if (feature == FLOATING_LICENSE_TYPES) return floatingLicenseTypes != null && !floatingLicenseTypes.isEmpty();
        if (feature == FLOATING_SETUP_STATUS) return floatingSetupStatus != null;
        if (feature == SERVER_LICENSE) return serverLicense != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unset clears the list in place, creating it first if it was never read; after that,
        // eIsSet returns false.
        if (feature == TYPES) { getTypes().clear(); return; }
        if (feature == FLOATING_LICENSE_TYPES) { getFloatingLicenseTypes().clear(); return; }
        if (feature == FLOATING_SETUP_STATUS) { setFloatingSetupStatus(null); return; }
        // Passing null through setServerLicense detaches the current server license from this
        // container before the field is cleared.
        if (feature == SERVER_LICENSE) { setServerLicense(null); return; }
        super.eUnset(featureID);
    }
}
