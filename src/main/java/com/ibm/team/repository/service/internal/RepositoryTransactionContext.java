/*
 * Tracks the reads, creations, edits and deletions made in one repository transaction and writes
 * them through IRepositoryItemService when save is called. Reads go through fetchLatest, which
 * prefers this transaction's own new item or working copy, then the CurrentStateMap cache, and
 * only then the item service. The cache holds items behind soft references and, when the garbage
 * collector clears one, refetches by the stored state handle. getWorkingCopy, createNewItem,
 * initAndAddNewItem and delete fill three pending maps, and save drains them in a fixed order (new
 * items, working copies, deletions), putting each saved state handle back into the cache. None of
 * this state is guarded by locks.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Context for read/write actions within a single repository transaction.
 * 
 */
public class RepositoryTransactionContext
{
    /**
     * Used only for the duplicate-delete warning and the warning about a missing permission
     * service.
     */
    private static final Logger logger = Logger.getLogger(RepositoryTransactionContext.class);
     
    /**
     * Stamped as modifiedBy on every new item and working copy; assertValid rejects null.
     */
    private final ContributorHandle user;
    private final IRepositoryItemService itemService;

    /**
     * Taken once when the context is built, so every item created or edited in this transaction
     * gets the same modified time, whenever save later runs.
     */
    private final Timestamp txnTimestamp = new Timestamp(System.currentTimeMillis());
    
    /**
     * When true, only save is refused; reads and queuing of pending changes still work.
     */
    private final boolean readOnly;
    
    /**
     * May be null; assertPermission then skips the check, and assertValid logs a warning.
     */
    private final IPermissionService permissionService;

/*
 * ITEM COLLECTIONS
 */
    
    /**
     * Caches the current states of items fetched in this transaction, keyed by item id.
     */
    private final CurrentStateMap currentStates = new CurrentStateMap();

    /**
     * One cache slot: a handle that pins the item id and the state id last known for it, plus a
     * soft reference to the full item that the garbage collector may clear under memory pressure.
     */
    private static class CSMEntry
    {
        private final ItemHandle handle;
        private SoftReference<Item> itemRef;

        public CSMEntry(Item item)
        {
            // The handle is built from the item so it outlives the soft reference and can be used
            // to refetch that exact state.
            this.handle = ItemUtil.newItemHandle(item, true);
            itemRef = new SoftReference<Item>(item);
        }

        public CSMEntry(IItemHandle handle)
        {
            // Copies type, id and state id into a handle of its own, so the entry does not depend
            // on the caller's handle object.
            this.handle = ItemUtil.createItemHandle((ItemType) handle.getItemType(), handle.getItemId(), handle
                    .getStateId());
            // Starts empty, so the first read of this entry goes back to the item service.
            itemRef = new SoftReference<Item>(null); 
        }

        /**
         * Accepts a refetched item only if it has the state id the handle holds; a different state
         * means the item changed since it was cached, so StaleDataException is thrown and the old
         * reference is kept.
         */
        public void reload(Item item) throws StaleDataException
        {
            if (!handle.sameStateId(item))
                throw new StaleDataException(handle, item);
            itemRef = new SoftReference<Item>(item);
        }

        /**
         * Unlike reload, takes any state: the handle's state id is moved to the item's.
         */
        public void update(Item item) throws StaleDataException
        {
            handle.setStateId(item.getStateId());
            itemRef = new SoftReference<Item>(item);
        }

        public ItemHandle getHandle()
        {
            return handle;
        }

        public Item getItem()
        {
            return itemRef.get();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            Item item = itemRef.get();
            if (item == null)
                return handle.toString();
            else
                return item.toString();
        }

        /**
         * Drops only the item; the handle stays so CurrentStateMap.get can refetch the same state
         * later.
         */
        public void flushCache()
        {
            itemRef.clear();
        }
    }

    /**
     * Cache of current item states keyed by item id, so handles that carry different state ids for
     * one item share a single entry.
     */
    private class CurrentStateMap
    {
        private final Map<UUID, CSMEntry> impl;

        public CurrentStateMap()
        {
            this.impl = new HashMap<UUID, CSMEntry>();
        }

        /**
         * Returns null both when the id is unknown and when the soft reference was cleared;
         * callers use getStateHandle to tell the two apart.
         */
        public Item getIfCached(IItemHandle handle)
        {
            CSMEntry entry = impl.get(handle.getItemId());
            if (entry == null)
                return null;
            Item item = entry.getItem();
            return item;
        }

        public IItemHandle getStateHandle(IItemHandle handle)
        {
            CSMEntry entry = impl.get(handle.getItemId());
            if (entry == null)
                return null;
            IItemHandle stateHandle = entry.getHandle();
            return stateHandle;
        }

        /**
         * Resolves an item in three steps: a live cached item is returned as is; an entry whose
         * item was collected is refetched and checked with reload against the recorded state id;
         * an unknown id either fails when mustBePresent is true or is fetched fresh from the
         * service and cached.
         */
        Item get(IItemHandle handle, boolean mustBePresent) throws TeamRepositoryException
        {
            CSMEntry entry = impl.get(handle.getItemId());
            if (entry != null)
            {
                Item item = entry.getItem();
                if (item != null)
                    return item;
                // Entry found but its soft reference was cleared
                if (handle.isSimple())
                    item = (Item) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
                else
                {
                    AuditableHandle ah = (AuditableHandle) entry.getHandle();
                    item = (Item) itemService.fetchState(ah, IRepositoryItemService.COMPLETE);
                }
                // A state that no longer exists is reported with the stored handle, not the
                // caller's.
                if (item == null)
                    throw new ItemNotFoundException(entry.getHandle());
                entry.reload(item);
                return item;
            }
            if (mustBePresent)
                throw new TeamRepositoryException(new IllegalStateException(
                        "Required current state is not cached for handle " + handle.toString()));

            Item item = (Item) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
            if (item == null)
                throw new ItemNotFoundException(handle);
            // Caching the fresh item makes later reads in the same transaction return this same
            // object.
            put(item);
            return item;
        }

        /**
         * An unknown id gets a new entry; a known id has its entry moved to the given item's state
         * with no staleness check.
         */
        protected void put(IItem item) throws TeamRepositoryException
        {
            CSMEntry entry = impl.get(item.getItemId());
            if (entry == null)
            {
                entry = new CSMEntry((Item) item);
                impl.put(item.getItemId(), entry);
            } else
            {
                entry.update((Item) item);
            }
        }

        /**
         * Used by the batch fetch for ids that already have an entry; a missing entry is an
         * internal inconsistency, and a state id mismatch raises StaleDataException.
         */
        public void reload(Item item) throws InternalRepositoryException, StaleDataException
        {
            CSMEntry entry = impl.get(item.getItemId());
            if (entry == null)
                throw new InternalRepositoryException("Expected to find entry for item in CSM; item=" + item);

            entry.reload(item);
        }

        /**
         * Replaces any existing entry with one that holds only the saved state handle, so the next
         * read fetches the state just written rather than a pre-save object.
         */
        public void rememberState(IItemHandle stateHandle)
        {
            CSMEntry entry = new CSMEntry(stateHandle);
            impl.put(stateHandle.getItemId(), entry);
        }

        /**
         * Reports whether an entry existed; delete and removeFromCache ignore the result.
         */
        protected boolean removeIfCached(IItemHandle handle)
        {
            CSMEntry entry = impl.remove(handle.getItemId());
            if (entry != null)
                return true;
            return false;
        }

        public void dump()
        {
            for (CSMEntry entry : impl.values())
            {
                // Writes to standard output; each entry prints its item, or its handle if the item
                // was collected.
                System.out.println(entry);
            }
        }

        public void flushCache()
        {
            // Clears every soft reference but keeps all entries and handles, so later reads
            // refetch exactly the cached states.
            Iterator<CSMEntry> itr = impl.values().iterator();
            while (itr.hasNext())
            {
                CSMEntry entry = itr.next();
                entry.flushCache();
            }
        }

    }
    
    /**
     * Maps the current state of a modifiable item to its working copy state.
     * There is only ever 1 working copy state for an item in a single transaction.
     */
    private final Map<IItemHandle, Item> workingCopyStates;
    
    /**
     * All newly created items that still must be stored in the database.
     */
    private final Map<IItemHandle, Item> newItemsToBeSaved;
    
    /**
     * All the handles for the items in the team server to be deleted
     */
    private final Map<IItemHandle, IItemHandle> itemsToDelete;
    

/*
 * COLLECT STATISTICS 
 */
    private static final RepositoryTransactionContextStatistics statistics = new RepositoryTransactionContextStatistics();
    
    
/*
 * Exception Messages
 */
    private static final String PERMISSION_DENIED_MESSAGE = "Fetched handles include handle that user does not have permission to read";

/*
 * CONSTRUCTORS
 */
    
    public RepositoryTransactionContext(ContributorHandle user,
            IRepositoryItemService itemService,
            IPermissionService permission,
            boolean readOnly)
    {
        // The three pending-change maps come from ItemUtil.createItemIdKeyMap; the code looks them
        // up with handles, current items and working copies alike.
        this.workingCopyStates = ItemUtil.createItemIdKeyMap();
        this.newItemsToBeSaved = ItemUtil.createItemIdKeyMap();
        this.itemsToDelete = ItemUtil.createItemIdKeyMap();

        this.user = user;
        this.itemService = itemService;
        this.permissionService = permission;

        this.readOnly = readOnly;
        
        // Runs last because it reads user, itemService and permissionService.
        assertValid();
    }
    
/*
 * BEGIN Protected methods
 */

    protected Item lookupWorkingCopy(IItemHandle handle)
    {
    	Object o = workingCopyStates.get(handle);
        return (Item) o;
    }

    protected Item lookupNewItem(IItemHandle handle)
    {
        Object o = newItemsToBeSaved.get(handle);
        return (Item) o;
    }

    protected Item lookupModifiedItem(IItemHandle handle)
    {
        // Working copies are checked before unsaved new items; null means the transaction has
        // changed neither for this handle.
        Item item = lookupWorkingCopy(handle);
        if (item != null)
            return item;
        item = lookupNewItem(handle);
        return item;
    }
    
    protected boolean isDeleted(IItemHandle handle)
    {
        return itemsToDelete.containsKey(handle);
    }

    // Hook for subclasses; returns null by default.
    protected Item lookupRemoteItem(IItemHandle handle)
    {
        // Consulted only by the list form of fetchLatest, after modified items and before the
        // deleted check, so a non-null result is returned even for a handle queued for deletion.
        return null;
    }

/*
 * BEGIN Public methods
 */
    
    public Item fetchLatest(IItemHandle handle) throws TeamRepositoryException
    {
        // Unmanaged (versionable) handles are rejected before any lookup.
        assertManaged(handle);

        // Prefer the item as modified in this transaction, otherwise return the shared object.
        Item item = lookupModifiedItem(handle);
        if (item != null)
            return item;
        // Unlike the list form, this path never calls lookupRemoteItem, and fetchCurrent throws
        // ItemNotFoundException for a handle queued for deletion.
        return fetchCurrent(handle);
    }

    public SimpleItem fetchLatest(ISimpleItemHandle handle) throws TeamRepositoryException
    {
        // The result is cast, so a handle whose item is not a SimpleItem fails with
        // ClassCastException.
        return (SimpleItem) fetchLatest((IItemHandle) handle);
    }
    
    public Auditable fetchLatest(IAuditableHandle handle) throws TeamRepositoryException
    {
        return (Auditable) fetchLatest((IItemHandle) handle);
    }

    /**
     * Reads the shared current state only, skipping working copies and new items, so
     * getWorkingCopy can compare a caller's item against it.
     */
    private Item fetchCurrent(IItemHandle handle) throws TeamRepositoryException
    {
        assertManaged(handle);

        // Items deleted in this transaction must not be found.
        if (itemsToDelete.containsKey(handle))
            throw new ItemNotFoundException("Already deleted item " + handle);

        // false lets a cache miss fall through to a fresh fetch from the item service.
        return currentStates.get(handle, false);
    }
    
    /**
     * Resolves many handles with at most three service calls. Each handle is first served from
     * this transaction's changes, lookupRemoteItem or a live cache entry; the rest go into one
     * batch of never-cached ids and two batches of cached-but-collected states, auditable and
     * simple. Results are returned in input order, so a duplicate handle yields the same object
     * twice, and any denied, missing or deleted item aborts the whole call.
     */
    @SuppressWarnings("unchecked")
    public <T extends Item> List<T> fetchLatest(List<? extends IItemHandle> handles) throws TeamRepositoryException
    {
        // Keyed by item id so results can be matched back to the input handles whatever order the
        // service returns them in.
        Map<UUID, Item> states = new HashMap<UUID, Item>(handles.size());
        List<ISimpleItemHandle> needToFetchSimpleState = new ArrayList<ISimpleItemHandle>();
        List<IAuditableHandle> needToFetchState = new ArrayList<IAuditableHandle>();
        List<IItemHandle> needToFetchCurrent = new ArrayList<IItemHandle>();
        for (IItemHandle handle : handles)
        {
            assertManaged(handle);
            
            Item item = lookupModifiedItem(handle);
            if (item != null)
            {
                states.put(item.getItemId(), item);
                continue;
            }

            item = lookupRemoteItem(handle);
            if (item != null)
            {
                states.put(item.getItemId(), item);
                continue;
            }

            // A deleted handle aborts the batch before any fetching.
            if (itemsToDelete.containsKey(handle))
                throw new ItemNotFoundException("Already deleted item " + handle);

            item = currentStates.getIfCached(handle);
            if (item != null)
            {
                states.put(item.getItemId(), item);
                continue;
            }

            // A cleared entry still records which state was cached, so that state is refetched and
            // checked rather than the latest one taken as is.
            IItemHandle stateHandle = currentStates.getStateHandle(handle);
            if (stateHandle != null)
            {
                if (stateHandle.isAuditable())
                    needToFetchState.add((IAuditableHandle) stateHandle);
                else 
                    needToFetchSimpleState.add((ISimpleItemHandle) stateHandle);
                continue;
            }
            
            needToFetchCurrent.add(handle);
        }
        
        // Fetch Current
        if (! needToFetchCurrent.isEmpty())
        {
            IItemHandle[] handleArray = needToFetchCurrent.toArray(new IItemHandle[0]);
            // Permission denials are checked before missing items, so a batch with both reports
            // PermissionDeniedException.
            IFetchResult fetched = itemService.fetchItemsPermissionAware(handleArray, IRepositoryItemService.COMPLETE);
            if (fetched.getPermissionDeniedItems().size() > 0)
            {
                throw new PermissionDeniedException(PERMISSION_DENIED_MESSAGE);
            } 
            if (fetched.getNotFoundItems().size() > 0)
            {
                throw new ItemNotFoundException((IItemHandle) fetched.getNotFoundItems().get(0));
            } 
            
            int i = 0;
            for (IItem retrieved : fetched.getRetrievedItems())
            {
                Item item = (Item) retrieved;
                states.put(item.getItemId(), item); 
                // Fresh items are cached with put, which creates or updates entries without a
                // staleness check.
                currentStates.put(item);
                i++;
            }
        }
        
        if (! needToFetchState.isEmpty())
        {
            IAuditableHandle[] handleArray = needToFetchState.toArray(new IAuditableHandle[0]);
            // Refetches the exact cached auditable states; reload throws StaleDataException if any
            // returned state id differs from the cached one.
            IFetchResult fetched = itemService.fetchStatesPermissionAware(handleArray, IRepositoryItemService.COMPLETE);
            if (fetched.getPermissionDeniedItems().size() > 0)
            {
                throw new PermissionDeniedException(PERMISSION_DENIED_MESSAGE);
            } 
            if (fetched.getNotFoundItems().size() > 0)
            {
                throw new ItemNotFoundException((IItemHandle) fetched.getNotFoundItems().get(0));
            } 
            
            for (IAuditable retrieved : fetched.<IAuditable>getRetrievedItems())
            {
                Auditable item = (Auditable) retrieved;
                states.put(item.getItemId(), item); 
                currentStates.reload(item);
            }
        }

        if (! needToFetchSimpleState.isEmpty())
        {
            IItemHandle[] handleArray = needToFetchSimpleState.toArray(new IItemHandle[0]);
            // Simple item states go through fetchItemsPermissionAware rather than
            // fetchStatesPermissionAware; reload then compares each result's state id with the
            // cached one.
            IFetchResult fetched = itemService.fetchItemsPermissionAware(handleArray, IRepositoryItemService.COMPLETE);
            if (fetched.getPermissionDeniedItems().size() > 0)
            {
                throw new PermissionDeniedException(PERMISSION_DENIED_MESSAGE);
            } 
            if (fetched.getNotFoundItems().size() > 0)
            {
                throw new ItemNotFoundException((IItemHandle) fetched.getNotFoundItems().get(0));
            } 
            
            for (IItem retrieved : fetched.getRetrievedItems())
            {
                SimpleItem item = (SimpleItem) retrieved;
                states.put(item.getItemId(), item); 
                currentStates.reload(item);
            }
        }
        
        List<T> results = new ArrayList<T>(handles.size());
        // Rebuilds the list in input order; an id the service returned nothing for, without
        // listing it as not found, still raises ItemNotFoundException.
        for (IItemHandle handle : handles)
        {
            Item item = states.get(handle.getItemId());
            if (item == null)
            {
                throw new ItemNotFoundException(handle);
            }
            T t = (T) item;
            results.add(t);
        }
        
        return results;
    }
    
    /**
     * Returns the one editable copy of an item for this transaction. A working copy passed in is
     * accepted only if this context holds it, as a working copy or as a new item. A shared item
     * must carry the current state id, or editing it would overwrite a newer state; for example,
     * an item read at state A while the cache holds state B is refused. The first valid call
     * creates the copy and later ones return it.
     */
    public Item getWorkingCopy(Item orig) throws TeamRepositoryException
    {
        assertManaged(orig);
        
        if (orig.isWorkingCopy())
        {
            // Does this WorkingCopy belong to this transaction ?
            Item item = lookupWorkingCopy(orig);

            // Identity comparison: an equal working copy held by another context is not adopted.
            if (item == orig)
                return orig;
            if (item == null) {
                item = lookupNewItem(orig);
                if (item == orig)
                    return orig;
            }
            throw new TeamRepositoryException("WorkingCopy not created by this transaction context");
        }
        // Get the latest state for this shared object if we don't have a local copy.
        Item current = fetchCurrent(orig);

        // Does the caller really want to modify this item?
        if (!current.sameStateId(orig))
        {
            // No, the original item is not the current state.
            //
            // Note, we don't need to check identity and use that as a shortcut
            // because the previous check of orig.isWorkingCopy() is a bit faster.
            throw new TeamRepositoryException("Original Item to be edited is not the current state");
        }

        // Has a working copy been created in this transaction already ?
        Item workingCopy = workingCopyStates.get(current);
        // Repeated calls return this same object, so all edits in the transaction collect on one
        // copy.
        if (workingCopy != null)
            return workingCopy;

        workingCopy = createWorkingCopy(current);
        
        return workingCopy;
    }

    /**
     * Creates a working copy of the given item and 
     * tracks it so that it can be saved during commit.  
     */
    private Item createWorkingCopy(Item current)
    {
        // The copy gets a new state id at once, so it never matches the state it came from;
        // modified and modifiedBy are stamped now, not at save.
        Item workingCopy = (Item) current.getWorkingCopy();
        workingCopy.setStateId(UUID.generate());
        workingCopy.setModified(txnTimestamp);
        workingCopy.setModifiedBy(getLoggedInContributorHandle());

        // Stored with itself as the key; save later removes it and hands the value to the item
        // service.
        workingCopyStates.put(workingCopy, workingCopy);
        return workingCopy;
    }
    
    /**
     * This is used by the factory and the "new" logic to register
     * a complete item to be saved at the end of the transaction.
     * 
     * @param item
     */
    protected void addNewInitializedItem(ManagedItem item)
    {
        // Rejects null, incomplete, id-less or already-persisted items; the message is the item's
        // toString, or "null item".
        if (item == null || !item.isComplete() || item.getItemId() == null || !item.isNewItem())
            throw new IllegalArgumentException(item == null ? "null item" : item.toString());

        assertManaged(item);
        // A preset state id is kept and only reported as a stack trace on standard error;
        // otherwise a new one is generated.
        if (item.getStateId() != null)
        {
            new Exception("Surprised to find the stateId is already set!").printStackTrace();
        }
        else
        { 
            item.setStateId(UUID.generate());
        }
        item.setModified(txnTimestamp);
        item.setModifiedBy(getLoggedInContributorHandle());

        // Queued until save; forgetNewItem or delete can still withdraw it.
        newItemsToBeSaved.put(item, item);
    }
    
    /**
     * This is used to submit an uninitialized instance of an item that was
     * explicitly constructed. It works with the ManagedItem.initNew() method
     * so that the item can prepare objects, such as child items, to be saved
     * as well.
     * 
     * @param item
     */
    public void initAndAddNewItem(ManagedItem item) throws TeamRepositoryException
    {
        assertManaged(item);
        // Only items without an id are accepted; initNew must then give the item an id and make it
        // complete, or addNewInitializedItem throws IllegalArgumentException.
        if (item.getItemId() != null)
            throw new TeamRepositoryException("Requires an uninitialized Item", new IllegalArgumentException());
        item.initNew();
        addNewInitializedItem(item);
    }
    
    @SuppressWarnings("unchecked")
    public Item createNewItem(IItemType type)
    {
        if (type.isUnmanaged())
            throw new IllegalArgumentException("Type must not be unmanaged: " + ItemUtil.itemType2String(type));
        
        // The created item goes straight to addNewInitializedItem, so the type's createItem must
        // return a complete new item with an id.
        ManagedItem item = (ManagedItem) type.createItem();
        addNewInitializedItem(item);
        return item;
    }
    
    public void forgetNewItem(Item item) throws TeamRepositoryException
    {
        // Only withdraws items still queued as new; working copies and items already written by
        // save are refused.
        if (newItemsToBeSaved.remove(item) != null)
            return;

        throw new TeamRepositoryException("Can not forget a new item that hasn't been added");
    }

    /**
     * Deleting an unsaved new item just drops it, so nothing reaches the service. For a shared
     * item, any working copy and cache entry are discarded and the handle is queued; later fetches
     * of it throw ItemNotFoundException, and a second delete only logs a warning.
     */
    public void delete(IItemHandle handle)
    {
        assertManaged(handle);
        
        if(newItemsToBeSaved.remove(handle) != null)
            return;
        
        /*
         * If already marked as deleted, just return.
         */
        if ( itemsToDelete.containsKey(handle))
        {
            logger.warn("Duplicate deletes of item: "+handle);
            return; 
        }
        
        /*
         * If it didn't exist in workingCopy or newlyInitializedItems
         * maps it is a shared object that a transaction is trying to 
         * delete. Add it to the delete list.
         */
        workingCopyStates.remove(handle);
        currentStates.removeIfCached(handle);
        itemsToDelete.put(handle, handle);     
    }
    
    public ContributorHandle getLoggedInContributorHandle()
    {
        return user;
    }
    
    public Contributor getLoggedInContributor() throws TeamRepositoryException
    {
        ContributorHandle handle = getLoggedInContributorHandle();
        // Read through fetchLatest, so a working copy of the contributor edited in this
        // transaction is returned instead of the stored state.
        Contributor contributor = (Contributor) fetchLatest(handle);
        return contributor;
    }
    
    public boolean isReadOnly()
    {
        return this.readOnly;
    }
    
    /**
     * Writes pending changes in a fixed order: new items, then working copies, then deletions.
     * Each entry is removed from its map before its service call, so if a call throws, that entry
     * and those already written are gone from the context while later ones stay queued.
     */
    public void save() throws TeamRepositoryException
    {
        assertWriteTransaction();

        // Runs before the maps are drained, while every pending change is still in them.
        collectStatistics();

        Iterator<Map.Entry<IItemHandle,Item>> itr = newItemsToBeSaved.entrySet().iterator();
        while (itr.hasNext()) 
        {
            Map.Entry<IItemHandle,Item> entry = itr.next();
            Item item = entry.getValue();
            itr.remove();
            if (doCreateNew(item))
            {
                IItemHandle handle = itemService.saveItemInTxn(item);
                // The returned handle replaces the cache entry, so the next read in this
                // transaction fetches the stored state rather than the in-memory object.
                currentStates.rememberState(handle);
            }
		}
        itr = workingCopyStates.entrySet().iterator();
        while (itr.hasNext()) 
        {
            Map.Entry<IItemHandle,Item> entry = itr.next();
            Item item = entry.getValue();
            itr.remove();
            if (doSaveModified(item))
            {
                IItemHandle handle = itemService.saveItemInTxn(item);
                currentStates.rememberState(handle);
            }
		}
        Iterator<Map.Entry<IItemHandle,IItemHandle>> deleteItr = 
                        itemsToDelete.entrySet().iterator();
        while (deleteItr.hasNext())
        {
            Map.Entry<IItemHandle,IItemHandle> entry = deleteItr.next();
            IItemHandle handle = entry.getKey();
            deleteItr.remove();
            // Deletions run after all creates and updates in this save.
            itemService.deleteItemInTxn(handle);
        }
    }

    private IPermissionService getPermissionService() {
        return permissionService;
    }
    
    protected Timestamp getTransactionTime()
    {
        return this.txnTimestamp;
    }

    /**
     * Called once for every newly initialized item during commit.
     * Return false if this item should not be saved.
     */
    protected boolean doCreateNew(Item item) throws TeamRepositoryException
    {
        // A false result still removes the item from the pending map, so it is discarded, not
        // retried.
        return true;
    }
    
    /**
     * Called once for every item that has been modified during commit.
     * Return false if this item should not be saved.
     */
    protected boolean doSaveModified(Item item) throws TeamRepositoryException
    {
        // As with doCreateNew, a false result drops the working copy for good.
        return true;
    }

    /**
     * Empty here; save calls it once per call, before any write.
     */
    protected void collectStatistics()
    {
    }
    
    /**
     * Print the working copy states and the fetched current states.
     * @category Debugging support
     */
    public void dump()
    {
        // Prints to standard output rather than the logger.
        System.out.println("Working copy states:");
        for (Map.Entry<IItemHandle,Item> entry : workingCopyStates.entrySet())
            System.out.println(entry);

        System.out.println("Fetched current states:");
        currentStates.dump();
    }
    
    /**
     * Method used to check the current user for a permission.
     * 
     * @param roleName Name of the role containing the permission.
     * @throws PermissionDeniedException Throws if the current user 
     * does not have the specified permission.
     */
    protected void assertPermission(String roleName) throws PermissionDeniedException
    {
        IPermissionService permissionService = getPermissionService();
        // With no permission service, every permission check passes.
        if (permissionService != null)
            permissionService.assertPermission(roleName);
    }

    /**
     * Make sure this context is valid and can be operated on.
     */
    private void assertValid()
    {
        if (user == null)
            throw new IllegalStateException("User must be set for transaction context.");
        if (itemService == null)
            throw new IllegalStateException("IRepositoryItemService instance must be set for transaction context.");
        if (permissionService == null)
            logger.warn("Permission checking disabled for transaction context.");
    }
    
    /**
     * Make sure this context is writable.
     */
    private void assertWriteTransaction()
    {
        if(readOnly)
            throw new IllegalStateException("Can't save items in a read only transaction context.");
    }
    
    private static void assertManaged(IItemHandle handle)
    {
        // Items are handles too, so this check covers items passed in directly.
        if (handle.isUnmanaged())
            throw new IllegalArgumentException("RepositoryTransactionContext does not support versionable items.");
    }
    
    /**
     * Clear the soft cache references in the currentStates map.
     */
    public void flushCache()
    {
        // Keeps all entries and handles, so reads after a flush refetch exactly the cached states
        // and can still detect stale data.
        currentStates.flushCache();
    }
    
    protected void removeFromCache(IItemHandle handle) {
        
        // Evicts only when the transaction has no new item, working copy or pending deletion for
        // the handle.
        if(null != lookupModifiedItem(handle))
          return;
      if (this.itemsToDelete.containsKey(handle))
          return;
     
      currentStates.removeIfCached(handle);
    }
}
