package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A named set of auditable item states, kept so that they can be compared later.
 */
public interface IAuditableBaseline extends IAuditable, IAuditableBaselineHandle {

    /** The item type of AuditableBaselines. */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("AuditableBaseline", RepositoryPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$
}
