package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.LicenseType;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>LicenseType</em>: a license type of an older repository (kept for migration).
 */
public class LicenseTypeImpl extends SimpleItemImpl implements LicenseType {

    /**
     * Resolved once at class load; eStaticClass returns it, so reflective feature lookups use this
     * class.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("LicenseType"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected LicenseTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
