package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IUnmanagedItemHandle;

/**
 * A handle to an unmanaged item.
 */
public interface UnmanagedItemHandle extends ItemHandle, IUnmanagedItemHandle {
}
