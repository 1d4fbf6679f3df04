package com.ibm.team.links.internal.links;

import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.model.Auditable;

/**
 * A link item. Its name is the id of its link type; its source and target end points are
 * contained {@link Reference}s.
 */
public interface AuditableLink extends Auditable, AuditableLinkHandle, ILink {

    /**
     * @return the name, which is the link type id
     */
    String getName();

    /**
     * @param value the name, which is the link type id
     */
    void setName(String value);

    /**
     * @return the source end point
     */
    Reference getSourceRef();

    /**
     * @param value the source end point; it is moved into this link
     */
    void setSourceRef(Reference value);

    /**
     * @return the target end point
     */
    Reference getTargetRef();

    /**
     * @param value the target end point; it is moved into this link
     */
    void setTargetRef(Reference value);
}
