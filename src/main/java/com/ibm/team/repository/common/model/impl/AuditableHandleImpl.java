package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.AuditableHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>AuditableHandle</em>: a handle to an auditable item.
 */
public abstract class AuditableHandleImpl extends ManagedItemHandleImpl implements AuditableHandle {

    /**
     * The class is looked up by name once, when the class is loaded.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("AuditableHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected AuditableHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Concrete subclasses override this. The value here only applies to subclasses that do
        // not.
        return ECLASS;
    }
}
