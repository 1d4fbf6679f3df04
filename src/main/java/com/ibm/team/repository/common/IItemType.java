package com.ibm.team.repository.common;

import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The type of a repository item. Item types are unique objects: compare them with <code>==</code>.
 */
public interface IItemType extends IType, IAdaptable {

    /**
     * Creates a new item of this type, in its initial (new) state.
     *
     * @return a new item
     */
    IItem createItem();

    /**
     * Creates a handle to an item of this type.
     *
     * @param itemId the item id
     * @param stateId the state id, or <code>null</code> for the current state
     * @return a new handle
     */
    IItemHandle createItemHandle(UUID itemId, UUID stateId);

    /**
     * Tells whether items of this type are auditable (each save keeps the previous state).
     *
     * @return <code>true</code> if auditable
     */
    boolean isAuditable();

    /**
     * Tells whether items of this type are simple items (only the current state is kept).
     *
     * @return <code>true</code> if simple
     */
    boolean isSimple();

    /**
     * Tells whether items of this type are unmanaged (versioned by their owner).
     *
     * @return <code>true</code> if unmanaged
     */
    boolean isUnmanaged();

    /**
     * Tells whether items of this type are saved only by their own application code.
     *
     * @return <code>true</code> if application managed
     */
    boolean isApplicationManaged();

    /**
     * Tells whether the type is internal to the repository.
     *
     * @return <code>true</code> if internal
     */
    boolean isInternal();

    /**
     * Tells whether the type is part of the public API.
     *
     * @return <code>true</code> if public
     */
    boolean isPublic();

    /**
     * Tells whether items of this type are protected against read access by other contexts.
     *
     * @return <code>true</code> if protected
     */
    boolean isProtected();

    /**
     * Tells whether items of this type may carry extension properties added per state.
     *
     * @return <code>true</code> if state extensions are allowed
     */
    boolean allowsStateExtensions();

    /**
     * Returns the query model rooted at this type.
     *
     * @return the query model
     */
    IDynamicItemQueryModel getQueryModel();

    /**
     * The registry of all known item types, by name and namespace URI. Each model registers its
     * item types here when its package is initialized.
     */
    public interface IRegistry {

        /** The single registry. */
        IRegistry INSTANCE = new ItemTypeRegistry();

        /**
         * Returns the item type with the given name in the given namespace.
         *
         * @param name the type name
         * @param namespaceURI the namespace URI
         * @return the item type, or <code>null</code> if none is registered
         */
        IItemType getItemType(String name, String namespaceURI);

        /**
         * Returns all registered item types.
         *
         * @return the item types, in registration order
         */
        IItemType[] getAllItemTypes();

        /**
         * Registers an item type; a type already registered under the same name and namespace
         * is kept.
         *
         * @param itemType the item type
         * @return the registered type with that name and namespace
         */
        IItemType addItemType(IItemType itemType);
    }
}
