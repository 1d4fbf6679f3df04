package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.AuditableBaselineHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>AuditableBaselineHandle</em>: a handle to a named set of auditable states.
 */
public class AuditableBaselineHandleImpl extends AuditableHandleImpl implements AuditableBaselineHandle {

    /**
     * The class is looked up by name once, when the class is loaded. eStaticClass returns it, so
     * every instance reports this model class.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("AuditableBaselineHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected AuditableBaselineHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
