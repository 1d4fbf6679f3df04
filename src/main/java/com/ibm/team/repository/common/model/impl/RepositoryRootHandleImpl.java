package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.RepositoryRootHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>RepositoryRootHandle</em>: a handle to the single root item of the repository.
 */
public class RepositoryRootHandleImpl extends AuditableHandleImpl implements RepositoryRootHandle {

    /**
     * The class is looked up by its name in the package, so this string must match the model class
     * name exactly.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("RepositoryRootHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected RepositoryRootHandleImpl() {
        super();
    }

    /**
     * Subclasses return their own class here, so each handle type reports its own model class.
     */
    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
