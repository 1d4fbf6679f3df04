package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ChangeEventHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>ChangeEventHandle</em>: a handle to a record of a change, shown in feeds.
 */
public class ChangeEventHandleImpl extends SimpleItemHandleImpl implements ChangeEventHandle {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ChangeEventHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ChangeEventHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Declares no features of its own, so every reflective access is handled by the inherited
        // SimpleItemHandleImpl methods.
        return ECLASS;
    }
}
