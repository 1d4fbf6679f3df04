package com.ibm.team.repository.common;

/**
 * Read access contexts. Every item belongs to a context; a user reads an item only if the user
 * is a member of the item's context.
 */
public interface IContext {

    /** The context every user is a member of: items in it are readable by all. */
    UUID PUBLIC = UUID.valueOf("_PUBLICCONTEXT00000000A"); //$NON-NLS-1$

    /**
     * The context of items whose read access is decided by the application that owns them
     * rather than by context membership.
     */
    UUID APPLICATION_MANAGED = UUID.valueOf("_APPLICATIONMANAGED000A"); //$NON-NLS-1$
}
