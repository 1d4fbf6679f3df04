/*
 * Holds the name, owner and contained member list of a baseline item, on top of the state ids
 * AuditableImpl keeps. The typed setters call checkMutable before each change and report it
 * through changed. The reflective eGet, eSet, eIsSet and eUnset map a feature ID to those same
 * accessors and pass any other ID up to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.AuditableBaseline;
import com.ibm.team.repository.common.model.BaselineMember;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * The implementation of the model object <em>AuditableBaseline</em>: a named set of auditable states.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class AuditableBaselineImpl extends AuditableImpl implements AuditableBaseline {

    // The features are looked up once by name from this class and then compared by identity in the
    // reflective methods below.
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("AuditableBaseline"); //$NON-NLS-1$
    private static final EStructuralFeature NAME = RepositoryPackageImpl.feature(ECLASS, "name"); //$NON-NLS-1$
    private static final EStructuralFeature OWNER = RepositoryPackageImpl.feature(ECLASS, "owner"); //$NON-NLS-1$
    private static final EStructuralFeature MEMBERS = RepositoryPackageImpl.feature(ECLASS, "members"); //$NON-NLS-1$

    /** Holds the name. */
    protected String name;

    /** Holds the owner. */
    protected IContributorHandle owner;

    /** Holds the members, created on first use. */
    protected EList members;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected AuditableBaselineImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getName() { return name; }

    public void setName(String value) {
        checkMutable();
        // Java evaluates arguments left to right, so changed receives the old name before the
        // assignment stores the new one; renaming "a" to "b" passes "a", then "b".
        changed(NAME, name, name = value);
    }

    public IContributorHandle getOwner() { return owner; }

    public void setOwner(IContributorHandle value) {
        checkMutable();
        changed(OWNER, owner, owner = value);
    }

    public List getMembers() {
        if (members == null) {
            // The list is created on first use as a containment list, so each BaselineMember added
            // gets this baseline as its container. The feature ID is taken from eClass() so that
            // it matches the runtime class.
            members = new EObjectContainmentEList(BaselineMember.class, this, eClass().getFeatureID(MEMBERS));
        }
        return members;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) return getName();
        if (feature == OWNER) return getOwner();
        if (feature == MEMBERS) return getMembers();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) { setName((String) newValue); return; }
        if (feature == OWNER) { setOwner((IContributorHandle) newValue); return; }
        if (feature == MEMBERS) {
            getMembers().clear();
            getMembers().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) return name != null;
        if (feature == OWNER) return owner != null;
        // This checks the field directly, so it does not create the list as getMembers would. A
        // list that was never created and an empty list both count as unset.
        if (feature == MEMBERS) return members != null && !members.isEmpty();
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) { setName(null); return; }
        if (feature == OWNER) { setOwner(null); return; }
        // Unsetting empties the list rather than dropping it; eIsSet then reports false because
        // the list is empty.
        if (feature == MEMBERS) { getMembers().clear(); return; }
        super.eUnset(featureID);
    }
}
