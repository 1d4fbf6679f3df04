package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ContributorHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>ContributorHandle</em>: a handle to a user of the repository.
 */
public class ContributorHandleImpl extends AuditableHandleImpl implements ContributorHandle {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ContributorHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ContributorHandleImpl() {
        super();
    }

    /**
     * Returns the one class object shared by every instance, so all handles of this kind report
     * the ContributorHandle type.
     */
    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
