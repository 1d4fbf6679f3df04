package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A license assignment of an older repository (kept for migration).
 */
public interface LicenseAssignment extends SimpleItem, LicenseAssignmentHandle {

    /** The item type. */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("LicenseAssignment", RepositoryPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$
}
