package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>UsedLicenseInfoDTO</em>: the usage of the licenses of the server.
 */
public class UsedLicenseInfoDTOImpl extends ModelObjectImpl implements UsedLicenseInfoDTO {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("UsedLicenseInfoDTO"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected UsedLicenseInfoDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }
}
