package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

import java.sql.Timestamp;

/**
 * A record of something that happened in the repository, shown in feeds.
 */
public interface IChangeEvent extends ISimpleItem, IChangeEventHandle, IExtensibleItem {

    /** The item type of ChangeEvents. */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ChangeEvent", RepositoryPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$

    /** Creates change events. */
    IFactory FACTORY = new IFactory() {
        // FACTORY is one shared constant, but each call makes a fresh event. The item may be null.
        // Only the item is set here, so title, time, category and the rest are left to the caller.
        public IChangeEvent newInstance(IItemHandle item) {
            // The cast holds only while ITEM_TYPE names the ChangeEvent type, whose items are
            // IChangeEvents.
            IChangeEvent event = (IChangeEvent) ITEM_TYPE.createItem();
            event.setItem(item);
            return event;
        }
    };

    /**
     * Creates new change events.
     */
    interface IFactory {

        /**
         * Creates a new change event about the given item.
         *
         * @param item the item the event is about, may be <code>null</code>
         * @return a new change event
         */
        IChangeEvent newInstance(IItemHandle item);
    }

    /**
     * Returns the item the event is about.
     *
     * @return the item handle, or <code>null</code>
     */
    IItemHandle getItem();

    /**
     * Sets the item the event is about.
     *
     * @param item the item handle, or <code>null</code>
     */
    void setItem(IItemHandle item);

    /**
     * Returns the title.
     *
     * @return the title
     */
    String getTitle();

    /**
     * Sets the title.
     *
     * @param title the title
     */
    void setTitle(String title);

    /**
     * Returns the description.
     *
     * @return the description
     */
    String getDescription();

    /**
     * Sets the description.
     *
     * @param description the description
     */
    void setDescription(String description);

    /**
     * Returns the category, used to filter feeds.
     *
     * @return the category
     */
    String getCategory();

    /**
     * Sets the category.
     *
     * @param category the category
     */
    void setCategory(String category);

    /**
     * Returns the namespace of the component that owns the event.
     *
     * @return the owner namespace
     */
    String getOwnerNamespace();

    /**
     * Sets the namespace of the component that owns the event.
     *
     * @param ownerNamespace the owner namespace
     */
    void setOwnerNamespace(String ownerNamespace);

    /**
     * Returns the time the event happened.
     *
     * @return the time
     */
    Timestamp getTime();

    /**
     * Sets the time the event happened.
     *
     * @param time the time
     */
    void setTime(Timestamp time);

    /**
     * Returns the time after which the event may be deleted.
     *
     * @return the expiration time, or <code>null</code>
     */
    Timestamp getExpiration();

    /**
     * Sets the time after which the event may be deleted.
     *
     * @param expiration the expiration time
     */
    void setExpiration(Timestamp expiration);

    /**
     * Sets the contributor who caused the event.
     *
     * @param author the author
     */
    void setAuthor(IContributorHandle author);
}
