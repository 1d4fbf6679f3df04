package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.UnmanagedItem;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>UnmanagedItem</em>: an item whose states its owner manages.
 */
public abstract class UnmanagedItemImpl extends ItemImpl implements UnmanagedItem {

    /**
     * The class is looked up by its name in the package; this string must match the model class
     * name.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("UnmanagedItem"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected UnmanagedItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
