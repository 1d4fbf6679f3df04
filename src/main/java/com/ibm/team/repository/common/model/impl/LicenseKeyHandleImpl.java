package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.LicenseKeyHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>LicenseKeyHandle</em>: a handle to a stored license key.
 */
public class LicenseKeyHandleImpl extends SimpleItemHandleImpl implements LicenseKeyHandle {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("LicenseKeyHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected LicenseKeyHandleImpl() {
        super();
    }

    /**
     * Reports the class resolved at load time, so an instance is a LicenseKeyHandle unless a
     * subclass overrides this again.
     */
    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
