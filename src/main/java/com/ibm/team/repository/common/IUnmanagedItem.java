package com.ibm.team.repository.common;

/**
 * An item whose states are created and kept by its owner, not by the repository.
 */
public interface IUnmanagedItem extends IItem, IUnmanagedItemHandle {

}
