package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IAuditableBaseline;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.List;

/**
 * A named set of auditable states.
 */
public interface AuditableBaseline extends Auditable, AuditableBaselineHandle, IAuditableBaseline {

    /** @return the name */
    String getName();

    /** @param value the name */
    void setName(String value);

    /** @return the owner */
    IContributorHandle getOwner();

    /** @param value the owner */
    void setOwner(IContributorHandle value);

    /** @return the members */
    List getMembers();
}
