package com.ibm.team.repository.common;

/**
 * A handle to an unmanaged item.
 */
public interface IUnmanagedItemHandle extends IItemHandle {

}
