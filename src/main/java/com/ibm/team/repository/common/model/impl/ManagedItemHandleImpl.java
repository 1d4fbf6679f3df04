package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ManagedItemHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>ManagedItemHandle</em>: a handle to a managed (auditable or simple) item.
 */
public abstract class ManagedItemHandleImpl extends ItemHandleImpl implements ManagedItemHandle {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ManagedItemHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ManagedItemHandleImpl() {
        // Abstract; only the concrete handle subclasses are created, and each overrides
        // eStaticClass with its own class.
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
