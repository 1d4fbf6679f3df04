package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.UnmanagedItemHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>UnmanagedItemHandle</em>: a handle to an unmanaged item.
 */
public abstract class UnmanagedItemHandleImpl extends ItemHandleImpl implements UnmanagedItemHandle {

    /**
     * The class is looked up by its name in the package, so this string must match the model class
     * name exactly.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("UnmanagedItemHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected UnmanagedItemHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
