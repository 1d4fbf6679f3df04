package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.LicenseAssignment;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>LicenseAssignment</em>: a license assignment of an older repository (kept for migration).
 */
public class LicenseAssignmentImpl extends SimpleItemImpl implements LicenseAssignment {

    /**
     * Resolved once when the class is initialized; every instance reports it from eStaticClass, so
     * the name must match this model class exactly.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("LicenseAssignment"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected LicenseAssignmentImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
