package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.OAuthConsumerRegistrationHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>OAuthConsumerRegistrationHandle</em>: a handle to a registered OAuth consumer.
 */
public class OAuthConsumerRegistrationHandleImpl extends SimpleItemHandleImpl implements OAuthConsumerRegistrationHandle {

    /**
     * The name must match the one passed to cls when the package is built. Loading this class
     * needs that package to exist, because eclass goes through RepositoryPackage.eINSTANCE.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("OAuthConsumerRegistrationHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected OAuthConsumerRegistrationHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
