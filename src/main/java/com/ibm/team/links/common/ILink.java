package com.ibm.team.links.common;

import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * A link: an auditable item of a link type that joins a source and a target reference.
 */
public interface ILink extends IAuditable, ILinkHandle {

    /** The item type of links. */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("AuditableLink", LinksPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$

    /**
     * @return the id of the link type
     */
    String getLinkTypeId();

    /**
     * @return the source end point
     */
    IReference getSourceRef();

    /**
     * @return the target end point
     */
    IReference getTargetRef();
}
