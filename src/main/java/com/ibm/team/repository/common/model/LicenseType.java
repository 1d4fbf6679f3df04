package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A license type of an older repository (kept for migration).
 */
public interface LicenseType extends SimpleItem, LicenseTypeHandle {

    /** The item type. */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("LicenseType", RepositoryPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$
}
