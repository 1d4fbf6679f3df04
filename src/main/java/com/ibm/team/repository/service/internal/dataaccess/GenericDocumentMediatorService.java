/*
 * Routes batch fetches of items and item states to the per-type document mediator services and
 * resolves the requested handles to raw key id strings. fetchItems keys simple items by their item
 * id and auditable items by the current state ids that
 * DocumentMediatorService.fetchMultipleCurrentStateIds looks up. fetchStates keys simple items by
 * item id and all others by state id. Both methods then load the complete items with a single
 * fetchMultipleByKeyId call. The registered item types decide which handles are supported, so
 * addDMS must be called before fetching.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A generic wrapper for the specific document mediator services.
 * This implementation wraps them and allows them to be accessed in a type-independent way.
 * Only item types of the document mediator services added with {@link #addDMS(DocumentMediatorService)}
 * can be serviced.
 *
 */
public class GenericDocumentMediatorService implements IGenericMediatorService {

   /**
    * Registered services keyed by item type. Registering a second service for the same type
    * replaces the first. The concurrent map lets isSupported read the map without taking the lock
    * that addDMS holds.
    */
   private Map<ItemType, DocumentMediatorService> docMediators = new ConcurrentHashMap<ItemType, DocumentMediatorService>();
   private RepositoryQueryRewriter rewriter;
   private IDbProvider provider;
   
   public GenericDocumentMediatorService(IDbProvider provider, RepositoryQueryRewriter rewriter) {
      this.rewriter = rewriter; 
      this.provider = provider; 
   }
   
   public synchronized void addDMS(DocumentMediatorService dms) {
      docMediators.put(dms.itemType, dms);
   }
   
   public List<ItemType> supportedItemTypes() {
      // Returns a copy of the current key set, so later registrations do not change a list that
      // was already returned.
      ArrayList<ItemType> results = new ArrayList<ItemType>(docMediators.keySet());
      return results;
   }
   
   /**
    * Find out if we can support the given type.
    */
   private boolean isSupported(IItemHandle handle) {
      // Support is decided only by whether the handle's item type is a key of docMediators.
      ItemType type = (ItemType) handle.getItemType();
      if (docMediators.containsKey(type)) return true;
      return false;
   }

   public List<Item> fetchItems(Connection conn, List<? extends IItemHandle> handles)
         throws InternalRepositoryException {
      // Both sets drop duplicate ids, so a handle that appears twice produces only one key id.
      Set<UUID> auditableItemIds = new HashSet<UUID>(handles.size()); 
      Set<String> rawKeyIdSet = new HashSet<String>(handles.size());
      for (IItemHandle itemHandle : handles) {
         // Validation is all-or-nothing: the first unmanaged, unsupported or id-less handle aborts
         // the whole call before any query runs.
         if (itemHandle.isUnmanaged()) {
            throw new InternalRepositoryException(NLS.bind("Only Auditables and SimpleItems are supported; handle={0}", itemHandle));
         }
         else if (!isSupported(itemHandle)) {
            throw new InternalRepositoryException(NLS.bind("Not a supported type; handle={0}", itemHandle));
         }
         UUID itemId = itemHandle.getItemId();
         if (itemId == null) {
            throw new InternalRepositoryException(NLS.bind("itemId must be set; handle={0}", itemHandle));
         }
         // Simple items are stored under their own item id. Auditables must first be resolved to
         // their current state id, as in the next block.
         if (itemHandle.isSimple()) {
            rawKeyIdSet.add(itemId.getUuidValue());
         }
         else {
            auditableItemIds.add(itemId);
         }
      }
      // shouldn't be used again; stop leaks and allow GC
      handles = null;
      // if we have simple items, we will be fetching those
      boolean fetchingSimpleItems = rawKeyIdSet.size() > 0;
      if (!auditableItemIds.isEmpty()) {
         UUID[] itemIds = auditableItemIds.toArray(new UUID[auditableItemIds.size()]);
         auditableItemIds = null;
         // For example, a simple handle with item id a and an auditable handle with item id b give
         // rawKeyIdSet {a}. If the lookup for b returns state id s, the set becomes {a, s} and
         // both items are loaded in one call.
         List<String> currentStateIds = DocumentMediatorService.fetchMultipleCurrentStateIds(conn, rewriter, itemIds);
         for (String string : currentStateIds) {
            rawKeyIdSet.add(string);
         }
      }
      String[] rawKeyIds = rawKeyIdSet.toArray(new String[rawKeyIdSet.size()]);
      // shouldn't be used again; stop leaks and allow GC
      rawKeyIdSet = null;
      // The last argument is true only when no simple handle was given, meaning every key id came
      // from the current-state lookup.
      List<Item> states = DocumentMediatorService.fetchMultipleByKeyId(provider, conn, rewriter, rawKeyIds, IMediatorService.COMPLETE, !fetchingSimpleItems);
      return states;
   }

   /**
    * Unlike fetchItems, this method skips handles of unsupported types instead of failing. It
    * still rejects null handles and handles that are missing an item id or a state id.
    */
   public List<Item> fetchStates(Connection conn, List<? extends IItemHandle> stateHandles)
         throws InternalRepositoryException {
      Set<String> rawKeyIdSet = new HashSet<String>(stateHandles.size());
      for (IItemHandle itemHandle : stateHandles) {
         if (itemHandle == null) {
            throw new InternalRepositoryException("handle must not be null");
         }
         UUID itemId = itemHandle.getItemId();
         if (itemId == null) {
            throw new InternalRepositoryException(NLS.bind("itemId must be set; handle={0}", itemHandle));
         }
         UUID stateId = itemHandle.getStateId();
         if (stateId == null) {
            throw new InternalRepositoryException(NLS.bind("stateId must be set; handle={0}", itemHandle));
         }
         // unsupported types are skipped
         if (!isSupported(itemHandle)) continue;
         if (itemHandle.isSimple()) {
            rawKeyIdSet.add(itemId.getUuidValue());
         }
         else {
            // Auditable states are keyed by the state id given in the handle, so no current-state
            // lookup is needed here.
            rawKeyIdSet.add(stateId.getUuidValue());
         }
      }
      String[] rawKeyIds = rawKeyIdSet.toArray(new String[rawKeyIdSet.size()]);
      // shouldn't be used again; stop leaks and allow GC
      rawKeyIdSet = null;
      // The last argument is always false here, even when every handle is auditable.
      List<Item> states = DocumentMediatorService.fetchMultipleByKeyId(provider, conn, rewriter, rawKeyIds, IMediatorService.COMPLETE, false);
      return states;
   }

}
