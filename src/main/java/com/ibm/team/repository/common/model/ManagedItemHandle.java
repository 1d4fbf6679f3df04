package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IManagedItemHandle;

/**
 * A handle to a managed (auditable or simple) item.
 */
public interface ManagedItemHandle extends ItemHandle, IManagedItemHandle {
}
