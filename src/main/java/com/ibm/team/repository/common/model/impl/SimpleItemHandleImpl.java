package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.SimpleItemHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>SimpleItemHandle</em>: a handle to a simple item.
 */
public abstract class SimpleItemHandleImpl extends ManagedItemHandleImpl implements SimpleItemHandle {

    /**
     * The class is looked up by its name in the package, so this string must match the model class
     * name exactly.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("SimpleItemHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected SimpleItemHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
