package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ManagedItem;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>ManagedItem</em>: an auditable or simple item, whose states the repository manages.
 */
public abstract class ManagedItemImpl extends ItemImpl implements ManagedItem {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ManagedItem"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ManagedItemImpl() {
        // Abstract; concrete items extend it and report their own class from eStaticClass.
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
