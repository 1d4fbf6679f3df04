package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ContributorDetailsHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>ContributorDetailsHandle</em>: a handle to the additional details of a contributor.
 */
public class ContributorDetailsHandleImpl extends SimpleItemHandleImpl implements ContributorDetailsHandle {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ContributorDetailsHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ContributorDetailsHandleImpl() {
        super();
    }

    /**
     * Returns the one class object shared by every instance, so all handles of this kind report
     * the same ContributorDetailsHandle type.
     */
    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
