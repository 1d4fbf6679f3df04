package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.LicenseAssignmentHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>LicenseAssignmentHandle</em>: a handle to a license assignment of an older repository (kept for migration).
 */
public class LicenseAssignmentHandleImpl extends SimpleItemHandleImpl implements LicenseAssignmentHandle {

    /**
     * Resolved once when the class loads and shared by all instances; eStaticClass returns it, so
     * reflective lookups resolve against this model class.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("LicenseAssignmentHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected LicenseAssignmentHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
