package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.ServerVersionRecordHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>ServerVersionRecordHandle</em>: a handle to the recorded model version of one component.
 */
public class ServerVersionRecordHandleImpl extends SimpleItemHandleImpl implements ServerVersionRecordHandle {

    /**
     * The class is looked up by its name in the package, so this string must match the model class
     * name exactly.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ServerVersionRecordHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ServerVersionRecordHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
