package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * A handle to a simple item.
 */
public interface SimpleItemHandle extends ManagedItemHandle, ISimpleItemHandle {
}
