package com.ibm.team.links.internal.links.impl;

import com.ibm.team.links.internal.links.AuditableLinkHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of link handles.
 */
public class AuditableLinkHandleImpl extends AuditableHandleImpl implements AuditableLinkHandle {

    /**
     * Resolved through LinksPackage.eINSTANCE, so loading this class builds and registers the
     * links package first.
     */
    private static final EClass ECLASS = LinksPackageImpl.eclass("AuditableLinkHandle"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected AuditableLinkHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
