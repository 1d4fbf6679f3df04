package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IManagedItem;

/**
 * An auditable or simple item, whose states the repository manages.
 */
public interface ManagedItem extends Item, ManagedItemHandle, IManagedItem {
}
