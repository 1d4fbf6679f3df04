package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The single root item of a repository.
 */
public interface IRepositoryRoot extends IAuditable {

    /** The item type of RepositoryRoots. */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("RepositoryRoot", RepositoryPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$
}
