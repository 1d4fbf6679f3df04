package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.UUID;

/**
 * An item whose every saved state is kept.
 */
public interface Auditable extends ManagedItem, AuditableHandle, IAuditable {

    /** @return the state id of the previous state */
    UUID getPredecessor();

    /** @param value the state id of the previous state */
    void setPredecessor(UUID value);

    /** @return the state id of the merged state */
    UUID getMergePredecessor();

    /** @param value the state id of the merged state */
    void setMergePredecessor(UUID value);

    /** @return the state id this working copy was made from */
    UUID getWorkingCopyPredecessor();

    /** @param value the state id this working copy was made from */
    void setWorkingCopyPredecessor(UUID value);

    /** @return the state id of the state merged into this working copy */
    UUID getWorkingCopyMergePredecessor();

    /** @param value the state id of the state merged into this working copy */
    void setWorkingCopyMergePredecessor(UUID value);
}
