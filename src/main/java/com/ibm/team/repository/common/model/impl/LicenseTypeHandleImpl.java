package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.LicenseTypeHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>LicenseTypeHandle</em>: a handle to a license type of an older repository (kept for migration).
 */
public class LicenseTypeHandleImpl extends SimpleItemHandleImpl implements LicenseTypeHandle {

    /**
     * Resolved once at class load and returned by eStaticClass for every instance of this handle.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("LicenseTypeHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected LicenseTypeHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
