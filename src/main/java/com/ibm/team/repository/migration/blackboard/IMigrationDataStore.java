package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Interface to store data migrated from another version of a repository.
 * 
 * You must adhere to the following protocol:
 * <p>
 * {@link #storeUnknownItem(IDynamicItem)} should be called with every current state of all items. If an item has an
 * unknown item type, there is no need to call either storeUnknownProperties or storeDeferredItem as the current state
 * of dynamic items are automatically stored.
 * <p>
 * If you need a historic state of an unknown item, call {@link #fetchUnknownItem(IDynamicItemHandle)} to get the handle
 * for the current state.
 * <p>
 * If an item is fully specified, implements the correspond IItem interface and has no properties to store or deferred
 * references, there is no need to fill temporary storage, facts can be gathered by scanning the imported data.
 * <p>
 * If an item has properties to store, call {@link #storeUnknownProperties(IItemHandle, IUnknownProperties)} for that
 * item. You don't have to call {@link #storeUnknownProperties(IItemHandle, IUnknownProperties)} if you called
 * {@link #storeUnknownItem(IDynamicItem)}. When including a reference to an unknown element, use a wrapping proxy if
 * the role contains additional attributes or properties, else a simple handle can be used.
 * <p>
 * If an item has a reference to an item that hasn't been added yet, e.g. the item has an unknown namespaceURI, or the
 * item is newer than than the referenced item in the old repository, call
 * {@link #storeDeferredItem(IItem, boolean, IUnknownProperties)} in place of the IRepository method of the same name.
 * <p>
 * If you delete an item from the old repository, call {@link #storeReplacement(IDynamicItemHandle, IItemHandle)} to map
 * the handle of the deleted item to some surviving item. If you change the item id of an item from the old repository
 * so that historic states will not be conflated, call
 * {@link #storeReplacement(IDynamicItemHandle, IItemHandle)} to map the handle for some historic state of the old item
 * to the new item. If the ordering of states in a version is significant, call
 * {@link #storeReplacement(IDynamicItemHandle, IItemHandle)} for each state to map it to the appropriate save point
 * from the version.
 * <p>
 * There may be non-item data you need to keep, see {@link #storeArbitraryProperties(String, IArbitraryProperties)}
 */
public interface IMigrationDataStore {
    /**
     * Store all properties specified by {@link IDynamicItem} and {@link IDynamicItemHandle} and other properties that
     * may have been added to dynamic items. Implicitly stores the contents of the item for {@link IDynamicItemHandle},
     * for {@link IUnknownProperties} that are related to the items UUID (not the state id UUID), and for anything else
     * implied by IDynamicItem.
     * <p>
     * Inclusion in this collection is positive evidence that the namespaceURI and type were unknown at the time of
     * import.
     * <p>
     * This call is equivalent to calling {@link #storeUnknownProperties(IItemHandle, IUnknownProperties)} and calling
     * {@link #storeDeferredItem(IItem, boolean, IUnknownProperties)}. This method stores its own deferred item.
     * 
     * @param item
     *            all unknown properties of this item
     * @throws TeamRepositoryException
     *             if the item is fully specified
     */
    public void storeUnknownItem(IDynamicItem item) throws TeamRepositoryException;

    /**
     * This call is equivalent to calling {@link IAuditableCommon#fetchCurrentAuditableHandle()}, except it is allowed
     * to be used on unknown types.
     * 
     * @param item
     *            the historic item to find the current handle for
     * @return the current state of the item
     * @throws TeamRepositoryException
     *             if there are no saved properties for the unknown item
     */
    public IDynamicItem fetchUnknownItem(IDynamicItemHandle item) throws TeamRepositoryException;

    /**
     * Preserve these properties only - the item will be preserved in the ordinary way.
     * <p>
     * Inclusion in this collection is positive evidence that either the namespaceURI or type were unknown to the old
     * repository at the time of import.
     * <p>
     * Generally omit this call in favor of {@link #storeUnknownItem(IDynamicItem)}, especially if this is a state not
     * yet used or for historic states.
     * <p>
     * If a property is not a reference to an item, and is not used or available, use {@link IWrappedElement} to wrap
     * it.
     * <p>
     * If you are storing this item, it may have a reference to an unestablished item, say with a deferred namespaceURI
     * or because the referenced item is newer than this item, use
     * {@link #storeDeferredItem(IItem, boolean, IUnknownProperties)}.
     * 
     * @param item
     *            the mostly specified item
     * @param properties
     *            all properties of the item, including deferred references
     */
    public void storeUnknownProperties(IItemHandle item, IUnknownProperties properties) throws TeamRepositoryException;

    /**
     * After import, retrieve properties saved by {@link #storeUnknownProperties(IItemHandle, IUnknownProperties)} that
     * need to be retrieved without a scan of the import. Not all properties get stored this way, only those that have no
     * IRepository API to update when the property becomes resolvable.
     * 
     * @param itemHandle
     *            the handle of the already imported item
     * @return the properties much like all other properties UnknownProperties behave.
     * @throws TeamRepositoryException only when the unknown item is not stored.
     */
    public IUnknownProperties fetchUnknownProperties(IItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * Call to preserve mapping of item to handle.
     * 
     * Map a state of an item from the old repository to a state from the new repository. This may be used for
     * performance, but lost information will be impacting. Examples where information is lost:
     * <ul>
     * <li>If an item with an unknown type is deleted from the old repository, it may have been referenced by some other
     * state. You need to provide some substitute item in the new repository to fill the hole
     * <li>If you change the item id of an item to avoid conflating two different items that happens to have the same
     * item id, information from the old system would be lost with respect old states of the item that you didn't choose
     * to use the ID for.
     * <li>Similarly if you use an item id that happens to matches an existing item in the new repository, you would
     * merging the unrelated items and conflate the histories and periodically achieve inconsistent results.
     * </ul>
     * All replacements are registered by default, there is no need for such items to call this method.
     * 
     * @param historicState
     *            the historic state of the original item
     * @param replacementHandle
     *            the substitute handle that should replace references to it
     */
    public void storeReplacement(IDynamicItemHandle historicState, IItemHandle replacementHandle) throws TeamRepositoryException;

    /**
     * During a post-rebuild step, recall a state from the old repository and return the handle of the old item,
     * resolving imports if necessary. This may be used during the post-rebuild step, either to gather references to
     * replacements or to generate a scan of the imported items.
     * 
     * @param handle
     *            a state from the old model
     * @return the substitute handle that should replace references to it
     * @throws TeamRepositoryException
     *             if no substitute can be found (e.g. missing rollups in the import set)
     */
    public IItemHandle fetchReplacement(IDynamicItemHandle handle) throws TeamRepositoryException;

    /**
     * Store non-item based properties
     * 
     * @param key
     *            the UUID(or other unique member) of the properties set
     * @param properties
     *            the collection of deferred item properties
     */
    public void storeArbitraryProperties(String key, IArbitraryProperties properties) throws TeamRepositoryException;

    /**
     * After import, retrieve properties saved by {@link #storeArbitraryProperties(String, IArbitraryProperties)} that
     * need to retrieved without a scan of the import.
     * 
     * @param key
     *            the UUID(or other unique member) of the properties set
     * @return a collection of arbitrary properties much like all other properties UnknownProperties behave.
     */
    public IArbitraryProperties fetchArbitraryProperties(String key) throws TeamRepositoryException;

    /**
     * Call to see if the item is marked as deleted in this store.
     * <p>
     * This call does <em>not</em> work on imports, as imported delete markers are ignored during the preliminary
     * transient import.
     * </p>
     * 
     * @param itemId
     *            the id of the item to check
     * @return <code>true</code> if the item is deleted
     */
    public boolean isItemDeleted(UUID itemId) throws TeamRepositoryException;

    /**
     * Identical to {@link #storeDeferredItem(IItem, boolean, IUnknownProperties)} but for an additional, unexpected
     * state of some item.
     * 
     * @see #storeDeferredItem(IItem, boolean, IUnknownProperties)
     * 
     * @param item
     *            the unestablished state of that item
     * @param createdByDeliver
     *            true if a stream is known to this this revision
     * @param properties
     *            optional properties of that item
     */
    public void storeNewDeferredItem(IItem item, boolean createdByDeliver, IUnknownProperties properties) throws TeamRepositoryException;

    /**
     * Identical to {@link #storeReplacement(IDynamicItemHandle, IItemHandle)} but for an additional, unexpected state of
     * the old and new items. This will rarely be needed since {@link #fetchReplacement(IDynamicItemHandle)} usually
     * works; however, it may be useful for better traceability.
     * 
     * @param historicState
     *            one historic state of the old item
     * @param replacementHandle
     *            one historic state of the replacement new item
     */
    public void storeNewReplacement(IDynamicItemHandle historicState, IItemHandle replacementHandle) throws TeamRepositoryException;

    /**
     * Identical to {@link #storeArbitraryProperties(String, IArbitraryProperties)} but for an additional set of
     * IArbitraryProperties. This is useful for non-UUID data.
     * 
     * @param key
     *            the UUID(or other unique member) of the properties set
     * @param properties
     *            the collection to add
     */
    public void storeNewArbitraryProperties(String key, IArbitraryProperties properties) throws TeamRepositoryException;
}
