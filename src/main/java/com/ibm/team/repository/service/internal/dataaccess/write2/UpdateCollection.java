/*
 * Computes the row changes that bring one multivalued feature's child table from an old parent's
 * contents to a new parent's. Inserts, updates and deletes are sent to a row receiver. update
 * chooses between saving the whole new list, deleting the whole old list, or merging the two by
 * entry id. A merge diffs the entries found in both lists through an UpdateReference and writes
 * new entries with a prebuilt row generator. Both savers are built once in the constructor and
 * reused on every call.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Generates the row changes to update collections in the database.
 * 
 */
public class UpdateCollection 
{
  private MultivaluedFeatureMap mvFeatureMap;
  /**
   * Diffs a single entry's features, removes nested collections of deleted entries, and supplies
   * the feature that identifies entries.
   */
  private UpdateReference entryUpdater;
  private EStructuralFeature parentIdFeature;
  private ISaveCollection collectionSaver;
  private IRowGenerator rowSaver;

  public UpdateCollection(MultivaluedFeatureMap mvFeature,
    EStructuralFeature parentIdFeature) throws InternalRepositoryException
  {
    super();
    this.mvFeatureMap = mvFeature;
    this.entryUpdater = new UpdateReference(mvFeature);
    this.parentIdFeature = parentIdFeature;
    WriterCollector collector = new WriterCollector(mvFeatureMap);
    // collectionSaver writes a whole list when the old list was empty, while rowSaver writes
    // single new entries during a merge.
    collectionSaver = SaveObjectFactory.createSaveCollection(mvFeatureMap, collector);
    collector = new WriterCollector(mvFeatureMap);
    rowSaver = SaveObjectFactory.createSaveCollectionGenerator(mvFeatureMap, collector);
  }
  
  protected MultivaluedFeatureMap getFeatureMap()
  {
    return mvFeatureMap;
  }

  protected IRowGenerator getRowGenerator()
  {
    return rowSaver;
  }

  protected UpdateReference getEntryUpdater()
  {
    return entryUpdater;
  }

  public void update(EObject oldParent, EObject newParent, UUID newRootUUID, IRowReceiver rr)
    throws TeamRepositoryException
  {
    EStructuralFeature mvFeature = mvFeatureMap.getFeature();
    // A null old parent is treated like an empty old list, so the whole new list is inserted.
    List<EObject> oldList = oldParent != null ? (List<EObject>)oldParent.eGet(mvFeature) : null;
    List<EObject> newList = (List<EObject>)newParent.eGet(mvFeature);
    boolean newListEmpty = newList == null || newList.isEmpty();
    // Cases: old empty and new empty does nothing; old empty and new non-empty saves all new rows;
    // old non-empty and new empty deletes; both non-empty merges.
    if (oldList == null || oldList.isEmpty()) {
      if (newListEmpty)
        return;
      UUID parentId = (UUID)newParent.eGet(parentIdFeature);
      collectionSaver.generateSaveRows(newParent, parentId, newRootUUID, rr);
      return;
    }
    if (newListEmpty) {
      delete(oldParent, rr);
      return;
    }
    
    // Match the old and new entries by id: entries only in the old list are
    // deleted, entries in both are diffed, entries only in the new list are saved.
    UUID oldParentId = (UUID)oldParent.eGet(parentIdFeature);
    UUID newParentId = (UUID)newParent.eGet(parentIdFeature);
    mergeLists(oldList, newList, oldParentId, newParentId, newRootUUID, rr);
  }

  protected void mergeLists(List<EObject> oldList, List<EObject> newList,
      UUID oldParent, UUID newParent, UUID newRootUUID, IRowReceiver rr)
      throws TeamRepositoryException
  {
    EStructuralFeature idFeature = getEntryIdFeature();
    // Entries are keyed by id; if two new entries share an id, the later one replaces the earlier,
    // so only it is saved.
    Map<UUID, EObject> newObjects = new HashMap<UUID, EObject>(newList.size());
    for (EObject newObj : newList) {
      UUID id = (UUID)newObj.eGet(idFeature);
      if (id == null)
        throw new IllegalArgumentException("The id of one of the new entries was null.");
      newObjects.put(id, newObj);
    }
    for (EObject oldObj : oldList) {
      UUID oldId = (UUID)oldObj.eGet(idFeature);
      if (oldId == null)
        throw new IllegalArgumentException("The id of one of the old entries was null.");
      // Example: old ids {A, B}, new ids {B, C}: A is deleted, B is diffed and removed from the
      // map, and C is left over and saved below.
      EObject newObj = newObjects.get(oldId);
      if (newObj == null) {
        deleteListEntry(oldParent, oldObj, oldId, rr);
        continue;
      }
      updateListEntry(newRootUUID, oldObj, oldId, newObj, rr);
      newObjects.remove(oldId);
    }
    if (!newObjects.isEmpty()) {
      for (EObject newObj : newObjects.values()) {
        // Leftover entries are saved in HashMap iteration order rather than list order, each with
        // -1 as the position argument.
        getRowGenerator().generateSaveRows(newObj, newParent, newRootUUID, -1, rr);        
      }
      return;
    }
  }
  
  protected void updateListEntry(UUID newRootUUID, EObject oldObj, UUID oldId,
    EObject newObj, IRowReceiver rr)
    throws TeamRepositoryException
  {
    EStructuralFeature idFeature = getEntryIdFeature();
    FeatureMap idFeatureMap = mvFeatureMap.getFeatureMap(idFeature); 
    // The change is keyed by the child table and the entry's old id and gathers the columns that
    // differ between the two versions.
    RowChange entryChanges = new RowChange(mvFeatureMap.getChildTableMap(), 
        idFeatureMap, oldId, newObj);
    entryUpdater.update(entryChanges, oldObj, newObj, newRootUUID, rr);
    // An entry whose columns all match produces no update row.
    if (entryChanges.getNumChanged() > 0)
        rr.receiveUpdate(entryChanges);
  }
  
  protected void deleteListEntry(UUID oldParent, EObject oldObj,
      UUID oldId, IRowReceiver rr) throws TeamRepositoryException
  {
    EStructuralFeature idFeature = getEntryIdFeature();
    FeatureMap idFeatureMap = mvFeatureMap.getFeatureMap(idFeature); 
    ChildTableMap childTable = mvFeatureMap.getChildTableMap();
    IRow deleteEntry = new DeleteListEntry(childTable, idFeatureMap, oldId, oldParent, oldObj);
    // The row delete is handed over first; the entry's nested collections are then removed through
    // entryUpdater.
    rr.receiveDelete(deleteEntry, childTable.getDepth(), true);
    entryUpdater.deleteCollections(oldObj, rr);
  }
  
  public void delete(EObject oldObject, IRowReceiver rr)
    throws TeamRepositoryException
  {
    List oldList = (List<EObject>)oldObject.eGet(mvFeatureMap.getFeature());
    if (oldList == null || oldList.isEmpty())
      return;
    UUID parentId = (UUID)oldObject.eGet(parentIdFeature);
    ChildTableMap childTable = mvFeatureMap.getChildTableMap();
    // A single delete keyed by the parent id covers every row of this parent in the child table,
    // rather than one delete per entry.
    DeleteChange change = new DeleteChange(childTable, parentId, oldObject);
    rr.receiveDelete(change, childTable.getDepth(), true);
    List<EObject> entries = (List<EObject>)oldObject.eGet(mvFeatureMap.getFeature());
    // Each entry's own nested collections still need separate deletes, since the parent-keyed
    // delete covers only this child table.
    for (EObject entry : entries) {
      entryUpdater.deleteCollections(entry, rr);
    }
  }
  
  protected EStructuralFeature getEntryIdFeature()
  {
    return entryUpdater.getIdFeature();
  }
}
