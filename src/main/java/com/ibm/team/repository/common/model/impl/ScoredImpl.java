package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.Scored;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>Scored</em>: a text search result.
 */
public class ScoredImpl extends ModelObjectImpl implements Scored {

    /**
     * The class is looked up by its name in the package; this string must match the model class
     * name.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("Scored"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ScoredImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
