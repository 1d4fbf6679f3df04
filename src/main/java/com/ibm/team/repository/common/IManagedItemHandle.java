package com.ibm.team.repository.common;

/**
 * A handle to an item whose states are managed by the repository (auditable or simple).
 */
public interface IManagedItemHandle extends IItemHandle {

}
