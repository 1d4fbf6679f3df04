/*
 * Holds one license type's name, three flags and four counts as EMF features, with typed setters
 * that call checkMutable before storing and then pass the old and new value to changed. The
 * reflective eGet, eSet, eIsSet and eUnset methods find the feature behind an id, compare it with
 * the static constants and call the typed accessors, so reflective and typed changes go through
 * the same checks; ids matching none of them go to LicenseTypeDTOImpl. Primitive values are boxed
 * on the way out of the reflective methods and unboxed on the way in.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>ContributorLicenseTypeDTO</em>: the description of a client access license type, with its counts.
 */
public class ContributorLicenseTypeDTOImpl extends LicenseTypeDTOImpl implements ContributorLicenseTypeDTO {

    /**
     * ECLASS must stay above the feature constants, since static fields initialize in textual
     * order and each lookup needs it.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ContributorLicenseTypeDTO"); //$NON-NLS-1$
    private static final EStructuralFeature NAME = RepositoryPackageImpl.feature(ECLASS, "name"); //$NON-NLS-1$
    private static final EStructuralFeature COUNTED_IN_SERVER_LIMIT = RepositoryPackageImpl.feature(ECLASS, "countedInServerLimit"); //$NON-NLS-1$
    private static final EStructuralFeature FLOATING = RepositoryPackageImpl.feature(ECLASS, "floating"); //$NON-NLS-1$
    private static final EStructuralFeature FUNCTIONAL = RepositoryPackageImpl.feature(ECLASS, "functional"); //$NON-NLS-1$
    private static final EStructuralFeature MAX = RepositoryPackageImpl.feature(ECLASS, "max"); //$NON-NLS-1$
    private static final EStructuralFeature FREE = RepositoryPackageImpl.feature(ECLASS, "free"); //$NON-NLS-1$
    private static final EStructuralFeature USED = RepositoryPackageImpl.feature(ECLASS, "used"); //$NON-NLS-1$
    private static final EStructuralFeature TOTAL = RepositoryPackageImpl.feature(ECLASS, "total"); //$NON-NLS-1$

    /** Holds the name. */
    protected String name;

    /** Holds whether it counts against the server limit. */
    protected boolean countedInServerLimit;

    /** Holds whether it is a floating license. */
    protected boolean floating;

    /** Holds whether it is a functional license. */
    protected boolean functional;

    /** Holds the maximum number of users. */
    protected int max;

    /** Holds the number of free licenses. */
    protected int free;

    /** Holds the number of used licenses. */
    protected int used;

    /** Holds the total number of licenses. */
    protected int total;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ContributorLicenseTypeDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getName() { return name; }

    public void setName(String value) {
        checkMutable();
        changed(NAME, name, name = value);
    }

    public boolean isCountedInServerLimit() { return countedInServerLimit; }

    public void setCountedInServerLimit(boolean value) {
        checkMutable();
        // The old value is boxed before the assignment inside the third argument runs, because
        // arguments evaluate left to right; turning the flag on reports false and then true.
        changed(COUNTED_IN_SERVER_LIMIT, Boolean.valueOf(countedInServerLimit), Boolean.valueOf(countedInServerLimit = value));
    }

    public boolean isFloating() { return floating; }

    public void setFloating(boolean value) {
        checkMutable();
        changed(FLOATING, Boolean.valueOf(floating), Boolean.valueOf(floating = value));
    }

    public boolean isFunctional() { return functional; }

    public void setFunctional(boolean value) {
        checkMutable();
        changed(FUNCTIONAL, Boolean.valueOf(functional), Boolean.valueOf(functional = value));
    }

    public int getMax() { return max; }

    public void setMax(int value) {
        checkMutable();
        // Each count is stored as given: nothing here ties max, free, used and total together or
        // rejects negatives, so setting used to 5 leaves free unchanged.
        changed(MAX, Integer.valueOf(max), Integer.valueOf(max = value));
    }

    public int getFree() { return free; }

    public void setFree(int value) {
        checkMutable();
        changed(FREE, Integer.valueOf(free), Integer.valueOf(free = value));
    }

    public int getUsed() { return used; }

    public void setUsed(int value) {
        checkMutable();
        changed(USED, Integer.valueOf(used), Integer.valueOf(used = value));
    }

    public int getTotal() { return total; }

    public void setTotal(int value) {
        checkMutable();
        changed(TOTAL, Integer.valueOf(total), Integer.valueOf(total = value));
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The id is turned into a feature through this object's EClass and compared by identity
        // with the constants below; the matching branch returns, and anything else goes to the
        // superclass.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) return getName();
        if (feature == COUNTED_IN_SERVER_LIMIT) return Boolean.valueOf(isCountedInServerLimit());
        if (feature == FLOATING) return Boolean.valueOf(isFloating());
        if (feature == FUNCTIONAL) return Boolean.valueOf(isFunctional());
        if (feature == MAX) return Integer.valueOf(getMax());
        if (feature == FREE) return Integer.valueOf(getFree());
        if (feature == USED) return Integer.valueOf(getUsed());
        if (feature == TOTAL) return Integer.valueOf(getTotal());
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) { setName((String) newValue); return; }
        // Unboxing throws NullPointerException when newValue is null, and the cast throws
        // ClassCastException if it is not a Boolean; the integer features below behave the same
        // way with Integer.
        if (feature == COUNTED_IN_SERVER_LIMIT) { setCountedInServerLimit(((Boolean) newValue).booleanValue()); return; }
        if (feature == FLOATING) { setFloating(((Boolean) newValue).booleanValue()); return; }
        if (feature == FUNCTIONAL) { setFunctional(((Boolean) newValue).booleanValue()); return; }
        if (feature == MAX) { setMax(((Integer) newValue).intValue()); return; }
        if (feature == FREE) { setFree(((Integer) newValue).intValue()); return; }
        if (feature == USED) { setUsed(((Integer) newValue).intValue()); return; }
        if (feature == TOTAL) { setTotal(((Integer) newValue).intValue()); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) return name != null;
        // Set means non-default: a false flag reports unset, so setFloating(false) cannot be told
        // apart from eUnset on FLOATING.
        if (feature == COUNTED_IN_SERVER_LIMIT) return countedInServerLimit;
        if (feature == FLOATING) return floating;
        if (feature == FUNCTIONAL) return functional;
        // Counts follow the same rule, so a type with free at 0 reads as unset for that feature,
        // even after an explicit setFree(0).
        if (feature == MAX) return max != 0;
        if (feature == FREE) return free != 0;
        if (feature == USED) return used != 0;
        if (feature == TOTAL) return total != 0;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // name returns to null, after which eIsSet reports it unset.
        if (feature == NAME) { setName(null); return; }
        if (feature == COUNTED_IN_SERVER_LIMIT) { setCountedInServerLimit(false); return; }
        if (feature == FLOATING) { setFloating(false); return; }
        if (feature == FUNCTIONAL) { setFunctional(false); return; }
        // Unsetting writes the default through the typed setter, so it still passes the mutability
        // check and reports the change, for example max going from 10 to 0.
        if (feature == MAX) { setMax(0); return; }
        if (feature == FREE) { setFree(0); return; }
        if (feature == USED) { setUsed(0); return; }
        if (feature == TOTAL) { setTotal(0); return; }
        super.eUnset(featureID);
    }
}
